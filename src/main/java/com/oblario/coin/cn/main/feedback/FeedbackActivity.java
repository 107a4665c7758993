/*
 * Shows a feedback form with email and content fields and sends both as a string map through
 * FeedbackManager on submit. Each time the window gains focus, a delayed message is queued, and
 * FeedbackHandler then focuses the content field and opens the keyboard. When the screen finishes,
 * onPause either drops that pending message or hides the keyboard. After the first layout, the
 * scroll view is given the content field so touches on it are left to the field.
 */
package com.oblario.coin.cn.main.feedback;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.collection.ArrayMap;

import com.oblario.coin.cn.BaseActivity;
import com.ixvirel.coin.cn.R;
import com.selvivo.util.Fonts;
import com.selvivo.util.Toasts;

import java.util.Map;

public class FeedbackActivity extends BaseActivity implements View.OnClickListener {

    /**
     * A what-code shared by the delayed post in onWindowFocusChanged, the check in handleMessage
     * and the removal in onPause.
     */
    private static final int MSG_UPDATE_KEYBOAD = 1021;

    private TextView submitButton;

    private EditText emailInput;
    private EditText feedbackContent;
    private TextView backButton;

    private final FeedbackHandler messageHandler = new FeedbackHandler();

    // 延迟弹出软键盘并聚焦到反馈内容
    @SuppressLint("HandlerLeak")
    private class FeedbackHandler extends Handler {
        FeedbackHandler() {
            // Bound to the main looper, so handleMessage runs on the UI thread, where views and
            // the window may be touched.
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_UPDATE_KEYBOAD) {
                feedbackContent.requestFocus();
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                showKeyboard(FeedbackActivity.this);
            }
        }
    }


    private void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = activity.getCurrentFocus();
        // With no focused view, the token comes from a newly built view that is not attached to
        // any window.
        IBinder windowToken = (view == null) ? (new View(activity)).getWindowToken() : view.getWindowToken();
        imm.hideSoftInputFromWindow(windowToken, 0);
    }

    private void showKeyboard(Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    @Override
    public void onClick(View v) {
        if (v == submitButton) {
            // Only the email is trimmed. Content is checked and sent exactly as typed, so
            // whitespace-only content passes the empty check, and an empty email is accepted.
            String email = emailInput.getText().toString().trim();
            String content = feedbackContent.getText().toString();
            if (content.isEmpty()) {
                Toasts.showToast(R.string.feedback_toast_empty_content);
                return;
            }
            Map<String, String> extraData = new ArrayMap<>();
            extraData.put("email", email);
            extraData.put("content", content);
            FeedbackManager.sendFeedback(extraData);

            // The success toast and finish follow the call directly, without waiting on any result
            // from sendFeedback.
            Toasts.showToast(R.string.feedback_toast_send_success);
            finish();
        } else if (v == backButton){
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);

        final InsideScrollableScrollView scrollView = findViewById(com.vioet.leo.coin.cn.R.id.feedback_scroll_view);
        feedbackContent = findViewById(com.vioet.leo.coin.cn.R.id.feedback_content);
        emailInput = findViewById(com.vioet.leo.coin.cn.R.id.feedback_email);
        submitButton = findViewById(com.vioet.leo.coin.cn.R.id.feedback_submit_btn);
        backButton = findViewById(com.vioet.leo.coin.cn.R.id.feedback_back);

        submitButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        Typeface typeface = Fonts.getTypeface(Fonts.Font.CUSTOM_FONT_REGULAR);
        feedbackContent.setTypeface(typeface);
        emailInput.setTypeface(typeface);

        // The descendant rectangle needs laid-out positions, so it is computed on the first global
        // layout. The listener then removes itself, so later layouts, such as keyboard resizes,
        // keep that first rectangle.
        scrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                scrollView.setScrollableDescendant(feedbackContent);
                scrollView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only when the screen is leaving for good. A still-pending message means the keyboard was
        // not opened yet, so the message is cancelled; otherwise the open keyboard is hidden.
        if (isFinishing()) {
            if (messageHandler.hasMessages(MSG_UPDATE_KEYBOAD)) {
                messageHandler.removeMessages(MSG_UPDATE_KEYBOAD);
            } else {
                hideKeyboard(this);
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // This fires on every focus gain, so regaining focus queues another keyboard request
            // 500 ms later.
            messageHandler.sendEmptyMessageDelayed(MSG_UPDATE_KEYBOAD, 500);
        }
    }
}
