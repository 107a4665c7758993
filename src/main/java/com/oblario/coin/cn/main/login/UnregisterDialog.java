/*
 * Shows an account-deregistration notice with a refuse button and an agreement line whose
 * bracketed title links to a remote-config URL. Everything is wired in onShow: the refuse button
 * only dismisses, the message is formatted with the app name, and the link is added when both
 * book-title marks are found.
 */
package com.oblario.coin.cn.main.login;

import android.app.Activity;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.oblario.coin.cn.common.base.BaseDialog;
import com.tormerio.app.framework.AppFramework;
import com.tormerio.commons.config.RemoteConfig;
import com.vioet.leo.coin.cn.R;

public class UnregisterDialog extends BaseDialog{

    private static final String TAG = "d";

    public UnregisterDialog(Activity activity) {
        super(activity);
    }

    private void onRefuseClick(View view) {
        dismiss();
    }

    @Override
    protected void onShow() {
        super.onShow();
        this.findView(R.id.refuse).setOnClickListener(this::onRefuseClick);
        TextView tv = this.findView(R.id.tv_content);
        // The app name fills both placeholders of the message.
        String name= AppFramework.getContext().getString(com.umeng.umzid.R.string.app_name);
        tv.setText(AppFramework.getContext().getString(com.ixvirel.coin.cn.R.string.settings_unregister_message, name, name));
        TextView tvAgreement = this.findView(R.id.tv_agreement);
        String agreement = AppFramework.getContext().getString(com.ixvirel.coin.cn.R.string.settings_unregister_agreement);
        // The agreement title between the book-title marks becomes a link
        int s = agreement.indexOf("《");
        int e = agreement.indexOf("》");
        SpannableString spannableString = new SpannableString(agreement);
        // Both marks must sit past index 0; a mark at position 0 or a missing one (-1) leaves the
        // text view with its layout text and no link. For "Read 《Terms》", s is 5 and e is 11, so
        // the span covers 5 to 12, marks included.
        if (s > 0 && e > 0) {
            spannableString.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    // The URL comes from remote config path Application/Rules/UserCancel.
                    WebLoadActivity.start(getActivity(),
                            RemoteConfig.getString("", new String[]{"Application", "Rules", "UserCancel"}),
                            com.ixvirel.coin.cn.R.string.settings_unregister_title);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    // A fixed opaque color and no underline replace the default link styling.
                    ds.setColor(0xff4586f2);
                    ds.setUnderlineText(false);
                }
            }, s, e + 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            tvAgreement.setText(spannableString);
            tvAgreement.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    @Override
    public String getDialogType() {
        return null;
    }

    @Override
    public int getLayoutId() {
        return com.ixvirel.coin.cn.R.layout.unregister_dialogfragment;
    }
}
