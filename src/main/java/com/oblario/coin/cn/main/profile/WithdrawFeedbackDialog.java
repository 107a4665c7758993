/*
 * Shows a dialog with a caller-supplied title, body and button label, laid out by
 * dialog_withdraw_feedback. onShow looks up the views each time the dialog appears and wires two
 * buttons. Close only dismisses the dialog. Confirm either dismisses it or, when a toast message
 * was given, finishes the host activity and shows that message 200 ms later on the main thread.
 */
package com.oblario.coin.cn.main.profile;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.oblario.coin.cn.common.base.BaseDialog;
import com.selvivo.util.Threads;
import com.selvivo.util.Toasts;
import com.vioet.leo.coin.cn.R;

public final class WithdrawFeedbackDialog extends BaseDialog {
    private final String title;
    private final String body;
    private final String buttonText;
    private final String toastMsg;

    public WithdrawFeedbackDialog(Activity aty, String title, String body, String button, String toastMsg) {
        super(aty);
        this.title = title;
        this.body = body;
        this.buttonText = button;
        this.toastMsg = toastMsg;
    }

    @Override
    public String getDialogType() {
        return "";
    }

    @Override
    public int getLayoutId() {
        return com.ixvirel.coin.cn.R.layout.dialog_withdraw_feedback;
    }

    @Override
    protected void onShow() {
        super.onShow();
        // Views are looked up through R classes from several packages, and any view that is not
        // found is skipped rather than set.
        TextView title_text_view = findView(R.id.title_text_view);
        final TextView content_text_view = findView(R.id.content_text_view);
        TextView confirm_button = findView(com.ia.anti_addiction.R.id.confirm_button);
        final View close_button = findView(R.id.close_button);
        if (title_text_view != null) {
            title_text_view.setText(this.title);
        }
        if (content_text_view != null) {
            content_text_view.setText(this.body);
        }
        if (confirm_button != null) {
            confirm_button.setText(this.buttonText);
        }
        if (confirm_button != null) {
            confirm_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    // An empty toast message means confirm just dismisses the dialog and leaves
                    // the activity open.
                    if (getToastMsg().length() == 0) {
                        startDisappear();
                        return;
                    }
                    // The toast is posted with a delay while the activity is finished right away,
                    // so the message appears after the finish call; this branch does not dismiss
                    // the dialog itself.
                    Threads.postOnMainThreadDelayed(new Runnable() {
                        @Override
                        public final void run() {
                            Toasts.showToast(getToastMsg());
                        }
                    }, 200L);
                    Activity it = getActivity();
                    if (it != null) {
                        it.finish();
                    }
                }
            });
        }
        if (close_button != null) {
            close_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View it) {
                    startDisappear();
                }
            });
        }
    }

    public String getToastMsg() {
        return toastMsg;
    }
}
