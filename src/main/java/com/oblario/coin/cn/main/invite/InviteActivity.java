/*
 * Invite screen that shows the user's invite code and lets them copy it or share an invite message
 * through WeChat, logging analytics for showing, sharing and copying. onCreate logs the show event
 * with the invite_from extra, sets the layout, wires the back and share buttons and fills the
 * highlighted limit text. setupViews then shows the code and binds the copy button.
 */
package com.oblario.coin.cn.main.invite;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.brinotor.dataanalytics.DataAnalytics;
import com.oblario.coin.cn.BaseActivity;
import com.oblario.coin.cn.common.utils.ActivityUtils;
import com.oblario.coin.cn.main.profile.FlowerUserManager;
import com.oblario.coin.cn.share.WeChatSharer;
import com.ixvirel.coin.cn.R;

import java.util.HashMap;
import java.util.Map;

public class InviteActivity extends BaseActivity {

    private void onShareClick(View view) {
        // The message template is filled with the invite code and the app name, in that order.
        String text = getString(R.string.invite_message,
                FlowerUserManager.INSTANCE.getInviteCode(),
                getString(com.umeng.umzid.R.string.app_name));
        WeChatSharer.getInstance().shareText(text);

        DataAnalytics.logEventWithParams("InvitePage_Click");
    }

    private void copyInviteCode(String inviteCode, View view) {
        ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip is labelled InviteCode, and the toast then confirms the copy.
        cm.setPrimaryClip(ClipData.newPlainText("InviteCode", inviteCode));
        Toast.makeText(this, R.string.profile_invite_code_copy_succ, Toast.LENGTH_SHORT).show();

        DataAnalytics.logEventWithParams("InvitePage_Code_Copy");
    }

    private void onBackClick(View view) {
        finish();
    }

    @SuppressLint("SetTextI18n")
    private void setupViews() {
        TextView tvMyInvitationCode = findViewById(com.vioet.leo.coin.cn.R.id.tv_my_invitation_code);
        TextView mInviteCopy = findViewById(com.vioet.leo.coin.cn.R.id.invite_copy);

        // Read once here; the copy listener captures this value, so a later change in
        // FlowerUserManager is not picked up unless setupViews runs again.
        String inviteCode = FlowerUserManager.INSTANCE.getInviteCode();
        tvMyInvitationCode.setText(getString(R.string.invite_my_invitation_code) + inviteCode);
        mInviteCopy.setOnClickListener((v) -> copyInviteCode(inviteCode, v));
    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Null when the extra is absent; it is still logged as is under the from key.
        String inviteFrom = getIntent().getStringExtra("invite_from");

        ActivityUtils.initActivity(this);

        Map<String, Object> params = new HashMap(1);
        params.put("from", inviteFrom);
        DataAnalytics.logEventWithMap("InvitePage_Show", params);

        setContentView(R.layout.activity_invite);

        findViewById(com.vioet.leo.coin.cn.R.id.iv_back).setOnClickListener((v) -> onBackClick(v));

        // The %s placeholder becomes a red 10, which Html.fromHtml then renders as styled text.
        String format = getString(R.string.invite_most_times).replace("%s", "<font color='#e42f0c'>10</font>");
        TextView textView = findViewById(com.vioet.leo.coin.cn.R.id.tv_invite_most_times);
        textView.setText(Html.fromHtml(format));

        findViewById(com.vioet.leo.coin.cn.R.id.invite_by_wechat).setOnClickListener((v) -> onShareClick(v));

        // Must follow setContentView, because it looks up views in the inflated layout.
        setupViews();
    }
}
