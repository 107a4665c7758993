/*
 * Holds LiveData flags for an email feedback form. updateSubmitState trims both fields and enables
 * submit only when email and content are both non-blank. Otherwise it writes false to the error
 * flag of the first blank field, checking email first.
 */
package com.oblario.coin.cn.main.emailfeedback;

import android.text.TextUtils;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import kotlin.text.StringsKt;

public final class EmailFeedbackViewModel extends ViewModel {
    private final MutableLiveData<Boolean> contentError = new MutableLiveData<>();
    private final MutableLiveData<Boolean> emailError = new MutableLiveData<>();
    private MutableLiveData<Boolean> loading = new MutableLiveData<>();
    private MutableLiveData<Boolean> submitEnabled = new MutableLiveData<>();

    public EmailFeedbackViewModel() {
    }

    /**
     * Null counts as blank. Example: email "  " with content "hi" writes false to emailError and
     * leaves submitEnabled at whatever it held before; no branch here writes false to it.
     */
    public final void updateSubmitState(String content, String email) {
        if (email != null && !TextUtils.isEmpty(StringsKt.trim((CharSequence) email).toString()) ) {
            if (content != null && !TextUtils.isEmpty(StringsKt.trim((CharSequence) content).toString())) {
                this.getSubmitEnabled().setValue(true);
            } else {
                this.getContentError().setValue(false);
            }
        } else {
            this.getEmailError().setValue(false);
        }
    }

    public final MutableLiveData<Boolean> getContentError() {
        return this.contentError;
    }

    public final MutableLiveData<Boolean> getEmailError() {
        return this.emailError;
    }

    public final MutableLiveData<Boolean> getLoading() {
        return this.loading;
    }

    public final MutableLiveData<Boolean> getSubmitEnabled() {
        return this.submitEnabled;
    }
}
