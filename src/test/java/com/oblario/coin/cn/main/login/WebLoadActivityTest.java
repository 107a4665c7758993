/*
 * Tests WebLoadActivity, which loads the URL from WEB_LOAD_URL into a WebView and titles its
 * toolbar from the WEB_LOAD_TITLE string resource. The first test calls the WebViewClient
 * callbacks by hand to follow the switches between the loading, content and error views. The
 * second test checks the WebView's mixed-content setting.
 */
package com.oblario.coin.cn.main.login;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.widget.Toolbar;

import com.vioet.leo.coin.cn.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WebLoadActivityTest {

    @Test
    public void showsLoadingThenContentOrError() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebLoadActivity.class)
                .putExtra("WEB_LOAD_URL", "http://127.0.0.1/rules/privacy.html")
                .putExtra("WEB_LOAD_TITLE", com.ixvirel.coin.cn.R.string.settings_privacy_policy);
        WebLoadActivity activity = Robolectric.buildActivity(WebLoadActivity.class, intent).setup().get();
        WebView webView = activity.findViewById(R.id.web_content_view);
        View loading = activity.findViewById(R.id.web_loading_view);
        View error = activity.findViewById(R.id.web_error_view);

        // Robolectric's WebView shadow records the URL without fetching it, so the page state
        // changes only through the client callbacks called below.
        assertEquals("http://127.0.0.1/rules/privacy.html", shadowOf(webView).getLastLoadedUrl());
        assertEquals(activity.getString(com.ixvirel.coin.cn.R.string.settings_privacy_policy), ((Toolbar) activity.findViewById(R.id.tool_bar)).getTitle());
        // Until a page finishes, the loading view is shown and the WebView is gone.
        assertEquals(View.VISIBLE, loading.getVisibility());
        assertEquals(View.GONE, webView.getVisibility());

        WebViewClient client = shadowOf(webView).getWebViewClient();
        // The error for a URL arrives before its onPageFinished. The later finish must not hide
        // the error, so the error view stays visible. The value -2 is WebViewClient's host-lookup
        // error code.
        client.onReceivedError(webView, -2, "host lookup", "http://127.0.0.1/rules/privacy.html");
        client.onPageFinished(webView, "http://127.0.0.1/rules/privacy.html");
        assertEquals(View.VISIBLE, error.getVisibility());

        // a later page that loads shows its content again
        client.onPageStarted(webView, "http://127.0.0.1/rules/terms.html", null);
        // Starting a new page brings the loading view back, even while the error view is up.
        assertEquals(View.VISIBLE, loading.getVisibility());
        client.onPageFinished(webView, "http://127.0.0.1/rules/terms.html");
        // A page that finishes with no error shows the WebView and hides the error view, so the
        // error state is cleared page by page.
        assertEquals(View.VISIBLE, webView.getVisibility());
        assertEquals(View.GONE, error.getVisibility());
    }

    @Test
    public void securePageNeverLoadsPlainHttpContent() {
        // Only an https URL is given here; there is no title extra.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebLoadActivity.class)
                .putExtra("WEB_LOAD_URL", "https://127.0.0.1/rules/privacy.html");
        WebLoadActivity activity = Robolectric.buildActivity(WebLoadActivity.class, intent).setup().get();
        WebView webView = activity.findViewById(R.id.web_content_view);
        // With MIXED_CONTENT_NEVER_ALLOW, the https page may not pull in http subresources.
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, webView.getSettings().getMixedContentMode());
    }
}
