/*
 * Shows one web page in a WebView with a toolbar title and three screen states: loading, content
 * or error. start packs a URL and a title resource id into the Intent; onCreate binds the views,
 * reads those extras, configures the WebView and begins loading. The WebViewClient callbacks drive
 * the state: onPageStarted clears the shared hasError flag and shows loading, error callbacks set
 * the flag, and onPageFinished reads it to choose between content and error.
 */
package com.oblario.coin.cn.main.login;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.oblario.coin.cn.BaseActivity;
import com.tormerio.commons.utils.Logger;
import com.vioet.leo.coin.cn.R;

import java.util.concurrent.atomic.AtomicBoolean;

public class WebLoadActivity extends BaseActivity {
    public static final String TAG = WebLoadActivity.class.getSimpleName() + ".TAG";

    private WebView webView;
    private ProgressBar progressBar;
    private TextView errorView;
    /**
     * Shared by the WebViewClient callbacks; stays true from the first error until the next page
     * starts.
     */
    private final AtomicBoolean hasError = new AtomicBoolean(false);
    private String url;
    private int titleResId;

    /**
     * Static entry point used by the login screens and dialogs; readIntentExtras reads back the
     * same two extra keys.
     */
    public static void start(Context context, String url, int titleResId) {
        Intent intent = new Intent(context, WebLoadActivity.class);
        intent.putExtra("WEB_LOAD_URL", url);
        intent.putExtra("WEB_LOAD_TITLE", titleResId);
        context.startActivity(intent);
    }

    private void readIntentExtras() {
        url = getIntent().getStringExtra("WEB_LOAD_URL");
        // 0 is returned when no title was passed.
        titleResId = getIntent().getIntExtra("WEB_LOAD_TITLE", 0);
        Logger.info(TAG, "originalTitleId=" + titleResId);
        Logger.info(TAG, "originalUrl=" + url);
    }

    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.tool_bar);
        // Only positive ids are set, so the default 0 leaves the toolbar title unchanged.
        if (titleResId > 0) {
            toolbar.setTitle(titleResId);
        }
        toolbar.setNavigationIcon(com.ixvirel.coin.cn.R.drawable.ic_arrow_back_white);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void loadPage() {
        // The loading state is shown before the request, so the WebView stays hidden until a
        // callback decides what to show.
        showLoading();
        try {
            webView.loadUrl(url);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(com.ixvirel.coin.cn.R.layout.activity_web_load);

        webView = findViewById(R.id.web_content_view);
        progressBar = findViewById(R.id.web_loading_view);
        errorView = findViewById(R.id.web_error_view);

        // Extras must be read before setupToolbar and loadPage, which use titleResId and url.
        readIntentExtras();
        setupToolbar();
        configureWebView();
        loadPage();
    }

    /**
     * Each state shows exactly one of the three views and hides the other two.
     */
    private void showLoading() {
        webView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        errorView.setVisibility(View.GONE);
    }

    private void showContent() {
        webView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
    }

    private void showError() {
        webView.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);
    }

    private void configureWebView() {
        // JavaScript and DOM storage are on for the page; file access and password saving are off.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.getSettings().setAllowFileAccess(false);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setSavePassword(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On API 21 and above, HTTP resources inside an HTTPS page are blocked.
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // An error reported during this load wins over a normal finish, so a failed page
                // ends on the error view.
                if (hasError.get()) {
                    showError();
                    return;
                }
                showContent();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Reset here so an error from a previous load does not hide a new page.
                hasError.set(false);
                showLoading();
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String
                    description, String failingUrl) {
                hasError.compareAndSet(false, true);
                // Shown at once; the later onPageFinished keeps it because the flag is set.
                showError();

            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler,
                                           SslError error) {
                // Cancelling the handler aborts the load rather than going on past the certificate
                // error; the flag makes onPageFinished show the error view.
                hasError.compareAndSet(false, true);
                if (handler != null) {
                    try {
                        handler.cancel();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The default returns false, so links load inside this WebView.
                return super.shouldOverrideUrlLoading(view, url);
            }

        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
