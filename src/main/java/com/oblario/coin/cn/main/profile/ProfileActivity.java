/*
 * Profile screen showing the user name and app version, with toggles for background music and game
 * sound, links to the privacy policy and user terms, and a logout dialog. Both toggles read and
 * flip state held in SoundManager and then redraw their icons from it, so the icons follow
 * SoundManager rather than any local flag.
 */
package com.oblario.coin.cn.main.profile;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.oblario.coin.cn.BaseActivity;
import com.oblario.coin.cn.common.analytics.AppAnalytics;
import com.oblario.coin.cn.common.utils.ActivityUtils;
import com.oblario.coin.cn.common.utils.ViewUtils;
import com.oblario.coin.cn.main.feedback2.SoundManager;
import com.oblario.coin.cn.main.login.LogoutDialog;
import com.oblario.coin.cn.main.login.WebLoadActivity;
import com.tormerio.app.info.AppInfo;
import com.tormerio.commons.config.Config;
import com.ixvirel.coin.cn.R;

public class ProfileActivity extends BaseActivity {

    private void onCloseClick(View view) {
        finish();
    }

    /**
     * 跳转到隐私协议页
     */
    public void clickPrivacy(View view) {
        // The page URL is read from Config under Application, Rules, PrivacyUrl and opened in
        // WebLoadActivity with the given title.
        WebLoadActivity.start(this, Config.getString("", new String[] { "Application", "Rules", "PrivacyUrl" }), R.string.settings_privacy_policy);
    }

    public void clickUserTerms(View view) {
        WebLoadActivity.start(this, Config.getString("", new String[] { "Application", "Rules", "UserTermsUrl" }), R.string.settings_optimized_user_agreement);
    }

    /**
     * 退出用户
     */
    public void clickLogout(View view) {
        new LogoutDialog(this).show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityUtils.setupStatusBar(this);
        setContentView(R.layout.activity_profile);
        findViewById(com.vioet.leo.coin.cn.R.id.close).setOnClickListener(v -> onCloseClick(v));
        TextView userName = findViewById(com.vioet.leo.coin.cn.R.id.name);
        userName.setText(FlowerUserManager.INSTANCE.getUserName());
        TextView userVersion = findViewById(com.vioet.leo.coin.cn.R.id.version);
        userVersion.setText("V" + AppInfo.getVersionName());
        ViewUtils.applyPressEffect(findViewById(com.vioet.leo.coin.cn.R.id.iv_bgm));
        ViewUtils.applyPressEffect(findViewById(com.vioet.leo.coin.cn.R.id.iv_sound));
        findViewById(com.vioet.leo.coin.cn.R.id.iv_bgm).setOnClickListener(v -> toggleBgm(v));
        findViewById(com.vioet.leo.coin.cn.R.id.iv_sound).setOnClickListener(v -> toggleSound(v));
        refreshToggleIcons();

    }

    private void toggleSound(View v) {
        // The analytics label is taken from the state before the flip: if sound is muted now, the
        // tap turns it on and reports TurnOn_Audio. Logging must precede setGamingSoundMute for
        // the label to match.
        AppAnalytics.trackPage("Settings", SoundManager.getInstance().isGamingSoundMuted() ? "TurnOn_Audio" : "TurnOff_Audio");
        SoundManager.getInstance().setGamingSoundMute(!SoundManager.getInstance().isGamingSoundMuted());
        refreshToggleIcons();
    }

    private void toggleBgm(View v) {
        // Same order as toggleSound: label from the current state, then flip, then redraw.
        AppAnalytics.trackPage("Settings", SoundManager.getInstance().isBackgroundMuted() ? "TurnOn_BGM" : "TurnOff_BGM");
        SoundManager.getInstance().setBackgroundMute(!SoundManager.getInstance().isBackgroundMuted());
        refreshToggleIcons();
    }

    private void refreshToggleIcons() {
        // Each icon picks its off or on drawable from the current SoundManager mute flag; onCreate
        // calls this so the first frame matches that state.
        findViewById(com.vioet.leo.coin.cn.R.id.iv_bgm).setBackgroundResource(SoundManager.getInstance().isBackgroundMuted() ? R.drawable.ic_bgm_off : R.drawable
                .ic_bgm_on);
        findViewById(com.vioet.leo.coin.cn.R.id.iv_sound).setBackgroundResource(SoundManager.getInstance().isGamingSoundMuted() ? R.drawable.ic_sound_off : R
                .drawable.ic_sound_on);
    }
}
