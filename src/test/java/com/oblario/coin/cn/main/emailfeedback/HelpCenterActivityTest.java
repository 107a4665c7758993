/*
 * Verifies that the help center activity opens its page as a POST form and not as a plain URL
 * load. A custom WebView shadow, installed for the whole class, catches postUrl and keeps the URL
 * and the decoded body, and the test then checks both.
 */
package com.oblario.coin.cn.main.emailfeedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = HelpCenterActivityTest.ShadowPostWebView.class)
public class HelpCenterActivityTest {

    /** Keeps what the page posts; Robolectric's WebView keeps only loaded urls. */
    @Implements(WebView.class)
    public static class ShadowPostWebView extends ShadowWebView {
        /**
         * The fields are static so the test can read them without reaching the activity's WebView;
         * they hold the last post only.
         */
        static String postedUrl;
        static String postedBody;

        @Implementation
        protected void postUrl(String url, byte[] postData) {
            postedUrl = url;
            // The body is decoded as UTF-8 so the test can search it as text.
            postedBody = new String(postData, StandardCharsets.UTF_8);
        }
    }

    @Test
    public void postsTheHelpPageFormToTheConfiguredAddress() {
        HelpCenterActivity activity = Robolectric.buildActivity(HelpCenterActivity.class).setup().get();

        assertFalse(activity.isFinishing());
        assertEquals("http://127.0.0.1:18931/help-center", ShadowPostWebView.postedUrl);
        // The body is passed as the assertion message, so a failure prints what was posted.
        assertTrue(ShadowPostWebView.postedBody, ShadowPostWebView.postedBody.contains("&os=android"));
        assertTrue(ShadowPostWebView.postedBody.contains("&customInfo={"));
    }
}
