/*
 * Tests for the feedback form. One test starts a local StandInServer and writes its address into
 * the shared Config map under the Feedback module. It then submits the form and reads the JSON
 * that the server saved to disk. The other tests check the empty-content hint and that the scroll
 * view leaves a drag on the content field to that field. The fill helper builds the activity,
 * types into both fields and submits.
 */
package com.oblario.coin.cn.main.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MotionEvent;
import android.widget.EditText;

import com.ixvirel.coin.cn.R;
import com.ixvirel.standin.StandInServer;
import com.tormerio.commons.config.Config;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private StandInServer server;

    /**
     * Only the submit test starts a server, so the server is stopped only when one exists.
     */
    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    private static FeedbackActivity fill(String email, String content) {
        FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.feedback_email)).setText(email);
        ((EditText) activity.findViewById(R.id.feedback_content)).setText(content);
        activity.findViewById(R.id.feedback_submit_btn).performClick();
        return activity;
    }

    @SuppressWarnings("unchecked")
    @Test
    public void submitSendsTheFormToTheFeedbackAddress() throws Exception {
        // Port 0 lets the system pick a free port, and the data and received folders are removed
        // by the TemporaryFolder rule.
        server = StandInServer.start(0, folder.newFolder("data"), folder.newFolder("received"));
        ((Map<String, Object>) Config.get(new String[]{"Application", "Config", "Modules", "Feedback"}))
                .put("Url", "http://127.0.0.1:" + server.getPort() + "/feedback");

        // The spaces around the email are there to check that the sent value is trimmed, as the
        // later check expects.
        FeedbackActivity activity = fill(" me@example.com ", "花开不了");
        assertEquals(activity.getString(R.string.feedback_toast_send_success), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());

        File received = new File(server.getReceivedDir(), "feedback");
        // The request arrives on its own schedule, so the loop polls up to 100 times at 50 ms,
        // about 5 seconds, until a file appears.
        for (int i = 0; i < 100 && (received.listFiles() == null || received.listFiles().length == 0); i++) {
            Thread.sleep(50);
        }
        // Idling runs any main-thread work that the request's reply posted before the test ends.
        shadowOf(Looper.getMainLooper()).idle();
        JSONObject body = new JSONObject(new String(Files.readAllBytes(received.listFiles()[0].toPath()), StandardCharsets.UTF_8));
        assertEquals("me@example.com", body.getString("email"));
        assertEquals("花开不了", body.getString("content"));
    }

    @Test
    public void emptyContentShowsTheHint() {
        FeedbackActivity activity = fill("me@example.com", "");
        assertEquals(activity.getString(R.string.feedback_toast_empty_content), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "h240dp")
    public void aDragOnTheContentFieldIsLeftToIt() {
        FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        InsideScrollableScrollView scrollView = activity.findViewById(R.id.feedback_scroll_view);
        // an upward drag near the field's top, in the scroll view's own coordinates
        int top = activity.findViewById(R.id.feedback_content).getTop();
        // The result of the DOWN event is ignored; it is sent only so the view records where the
        // drag started.
        scrollView.onInterceptTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, top + 40, 0));
        // False means the scroll view does not take the move, so it reaches the content field.
        assertFalse(scrollView.onInterceptTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 100, top + 2, 0)));
    }
}
