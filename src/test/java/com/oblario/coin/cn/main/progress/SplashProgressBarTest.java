/*
 * Robolectric tests cover two views. The splash progress bar runs on the virtual clock and calls
 * its listener once it completes. The banner layout attaches only to a ViewGroup host, and its ad
 * container is emptied when the banner is removed.
 */
package com.oblario.coin.cn.main.progress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import com.ixvirel.coin.cn.R;
import com.oblario.coin.cn.common.views.OutlineTextView;
import com.oblario.coin.cn.main.flowergame.ad.MainBannerLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SplashProgressBarTest {

    @Test
    public void progressReaches99PercentThenCompletes() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        SplashProgressBar bar = new SplashProgressBar(activity);
        activity.setContentView(bar);
        boolean[] completed = new boolean[1];
        // The listener writes into a one-element array because a lambda can only capture
        // effectively final locals.
        bar.setIProgressListener(() -> completed[0] = true);

        // After 2.5 s of virtual time the bar stops at 990 and reads "99%", so the text shows a
        // tenth of the progress value; the listener must not have fired yet.
        ShadowLooper.idleMainLooper(2500, TimeUnit.MILLISECONDS);
        ProgressBar progress = bar.findViewById(R.id.progressBarLaunch);
        OutlineTextView text = bar.findViewById(R.id.tvProgress);
        assertEquals(990, progress.getProgress());
        assertEquals("99%", text.getText().toString());
        assertFalse(completed[0]);

        // One more second lets the bar complete and call the listener.
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        assertTrue(completed[0]);
    }

    @Test
    public void bannerIsAttachedAndEmptiedOnDetach() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        FrameLayout host = new FrameLayout(activity);
        activity.setContentView(host);
        MainBannerLayout banner = MainBannerLayout.attachTo(activity, host);
        assertSame(host, banner.getParent());
        // A plain View cannot hold the banner, so attachTo answers null for it.
        assertNull(MainBannerLayout.attachTo(activity, new View(activity)));

        FrameLayout container = banner.findViewById(R.id.express_ad_container);
        container.addView(new View(activity));
        // removeFromParent must also clear any views added to the ad container.
        banner.removeFromParent();
        assertEquals(0, container.getChildCount());
    }
}
