/*
 * Exercises two lottery widgets on their own with the application context: CounterTimeTextView's
 * countdown text and end callback as the main looper clock advances, and BladeFlashImage's
 * starting visibility and flash progress field.
 */
package com.oblario.coin.cn.main.lottery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class LotteryWidgetsTest {
    private final Context context = ApplicationProvider.getApplicationContext();

    @Test
    public void countdownShowsHoursMinutesSecondsAndEnds() {
        CounterTimeTextView counter = new CounterTimeTextView(context);
        boolean[] ended = new boolean[1];
        // 3725000 ms is 1 h 2 min 5 s, so the first text is 01:02:05. After 5 s of looper time it
        // reads 01:02:00. The one-element array lets the lambda set the flag.
        counter.startCountdown(3725000L, () -> ended[0] = true);
        assertEquals("01:02:05", counter.getText().toString());

        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertEquals("01:02:00", counter.getText().toString());

        // Advancing 3725 s more goes past zero: the end callback has run and the text is cleared
        // to empty.
        ShadowLooper.idleMainLooper(3725, TimeUnit.SECONDS);
        assertTrue(ended[0]);
        assertEquals("", counter.getText().toString());
    }

    @Test
    public void flashImageStartsHidden() {
        BladeFlashImage image = new BladeFlashImage(context, Robolectric.buildAttributeSet().build());
        assertEquals(View.INVISIBLE, image.getVisibility());
        image.setFlashLightTranslate(0.5f);
        // setFlashLightTranslate stores its value in flashProgress unchanged, which is checked
        // with zero tolerance.
        assertEquals(0.5f, image.flashProgress, 0f);
    }
}
