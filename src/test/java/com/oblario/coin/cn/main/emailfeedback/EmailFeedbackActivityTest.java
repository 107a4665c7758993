/*
 * Tests for the email feedback screen. They check the support contact text and the copy button,
 * and they cover how a submit turns out. The submit helper fills both fields and clicks commit,
 * and each result is read from the latest toast and from whether the activity is finishing. The
 * length warning is tested by typing alone, with no submit.
 */
package com.oblario.coin.cn.main.emailfeedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.ixvirel.coin.cn.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class EmailFeedbackActivityTest {
    private EmailFeedbackActivity activity;

    @Before
    public void setUp() {
        // Using setup() takes the activity through create, start and resume, so its views and
        // listeners are in place.
        activity = Robolectric.buildActivity(EmailFeedbackActivity.class).setup().get();
    }

    /**
     * Fills content and address in that order, then commits; later calls overwrite the fields that
     * earlier calls set.
     */
    private void submit(String content, String address) {
        ((EditText) activity.findViewById(R.id.et_emailfeedback_content)).setText(content);
        ((EditText) activity.findViewById(R.id.et_emailfeedback_address)).setText(address);
        activity.findViewById(R.id.btn_commit).performClick();
    }

    @Test
    public void showsTheWechatIdAndCopiesIt() {
        assertEquals("客服微信：flower-local-service", ((TextView) activity.findViewById(R.id.wechat)).getText().toString());
        assertEquals("添加客服微信，反馈问题更快得到回复", ((TextView) activity.findViewById(R.id.tip)).getText().toString());

        activity.findViewById(R.id.copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copy button puts only the ID on the clipboard, without the label text shown beside
        // it.
        assertEquals("flower-local-service", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void submitWithBothFieldsSucceedsAndCloses() {
        submit("花开不了", "me@example.com");
        assertEquals(activity.getString(R.string.email_feedback_send_success), ShadowToast.getTextOfLatestToast());
        // Advancing the looper clock by two seconds runs a finish that the success path posted
        // with a delay of up to that long.
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void eachEmptyFieldGivesItsOwnHint() {
        // An address made of a single space counts as empty, so the address is checked for blanks,
        // not only for zero length.
        submit("花开不了", " ");
        assertEquals(activity.getString(R.string.email_feedback_address_null_tip), ShadowToast.getTextOfLatestToast());
        submit("", "me@example.com");
        assertEquals(activity.getString(R.string.email_feedback_content_null_tip), ShadowToast.getTextOfLatestToast());
        // Neither failed submit closes the screen.
        assertFalse(activity.isFinishing());
    }

    /**
     * With 199 characters no toast is shown at all, and with 200 the warning appears while typing,
     * so the limit trips at 200.
     */
    @Test
    public void longTextGivesTheLengthWarning() {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < 200; i++) {
            text.append('字');
        }
        ((EditText) activity.findViewById(R.id.et_emailfeedback_content)).setText(text.substring(1));
        assertEquals(0, ShadowToast.shownToastCount());
        ((EditText) activity.findViewById(R.id.et_emailfeedback_content)).setText(text);
        assertEquals(activity.getString(R.string.email_feedback_word_limit_tip), ShadowToast.getTextOfLatestToast());
    }
}
