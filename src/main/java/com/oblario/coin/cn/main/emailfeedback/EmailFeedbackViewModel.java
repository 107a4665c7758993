package com.oblario.coin.cn.main.emailfeedback;

import a.k.e;

import android.text.TextUtils;

import androidx.lifecycle.s;
import androidx.lifecycle.z;

public final class EmailFeedbackViewModel extends z {
    private final s<Boolean> contentError = new s<>();
    private final s<Boolean> emailError = new s<>();
    private s<Boolean> loading = new s<>();
    private s<Boolean> submitEnabled = new s<>();

    public EmailFeedbackViewModel() {
    }

    /**
     * Email is checked before content, so with both empty only emailError is set. submitEnabled is
     * only ever set to true here, never back to false.
     */
    public final void updateSubmitState(String content, String email) {
        if (email != null && !TextUtils.isEmpty(e.a((CharSequence) email).toString()) ) {
            if (content != null && !TextUtils.isEmpty(e.a((CharSequence) content).toString())) {
                this.getSubmitEnabled().a(true);
            } else {
                this.getContentError().a(false);
            }
        } else {
            this.getEmailError().a(false);
        }
    }

    public final s<Boolean> getContentError() {
        return this.contentError;
    }

    public final s<Boolean> getEmailError() {
        return this.emailError;
    }

    public final s<Boolean> getLoading() {
        return this.loading;
    }

    public final s<Boolean> getSubmitEnabled() {
        return this.submitEnabled;
    }
}
