/*
 * Settings screen that wires each row to a destination: profile-edit and account-binding
 * activities, web pages for the user agreement and privacy policy, and dialogs for unregistering
 * and signing out, most of them also logging an analytics event. Two labels show the version name.
 * In debug builds the current-version row also counts taps toward a test switch kept in the test
 * preferences.
 */
package com.oblario.coin.cn.main.profile;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.brinotor.dataanalytics.DataAnalytics;
import com.oblario.coin.cn.BaseActivity;
import com.oblario.coin.cn.common.utils.ActivityUtils;
import com.oblario.coin.cn.main.emailfeedback.EmailFeedbackActivity;
import com.oblario.coin.cn.main.login.LogoutDialog;
import com.oblario.coin.cn.main.login.UnregisterDialog;
import com.oblario.coin.cn.main.login.WebLoadActivity;
import com.tormerio.app.framework.AppFramework;
import com.tormerio.app.info.AppInfo;
import com.tormerio.commons.config.Config;
import com.ixvirel.coin.cn.R;
import com.selvivo.util.Preferences;
import com.selvivo.util.Toasts;

public class SettingsActivity extends BaseActivity {

    private void onBackClick(View v) {
        finish();
    }

    private void onModifyInfoClick(View v) {
        startActivity(new Intent(this, SettingsModifyInfoActivity.class));
        DataAnalytics.logEventWithParams("Settings_InfoChange_Click");
    }

    private void onBindClick(View v) {
        startActivity(new Intent(this, SettingsBindAccountActivity.class));
        DataAnalytics.logEventWithParams("Settings_Bind_Click");
    }

    private void onFeedbackClick(View v) {
        startActivity(new Intent(this, EmailFeedbackActivity.class));
    }

    private void onUserAgreementClick(View v) {
        // The agreement URL comes from Config under Application, Rules, UserTermsUrl;
        // ProfileActivity reads the same path but opens it with a different title string.
        WebLoadActivity.start(SettingsActivity.this, Config.getString("", new String[] { "Application", "Rules", "UserTermsUrl" }), R.string.settings_user_agreement);
        DataAnalytics.logEventWithParams("Settings_UserAgreement_Click");
    }

    private void onPrivacyClick(View v) {
        WebLoadActivity.start(SettingsActivity.this, Config.getString("", new String[] { "Application", "Rules", "PrivacyUrl" }), R.string.settings_privacy_policy);
        DataAnalytics.logEventWithParams("Settings_PrivacyPolicy_Click");
    }

    private static void onCheckVersionClick(View v) {

    }

    private void onUnregisterClick(View v) {
        new UnregisterDialog(this).show();
        // The unregister dialog reports under Settings_Logout_Click, while sign-out reports under
        // Settings_Signout_Click.
        DataAnalytics.logEventWithParams("Settings_Logout_Click");
    }

    private void onSignoutClick(View v) {
        new LogoutDialog(this).show();
        DataAnalytics.logEventWithParams("Settings_Signout_Click");
    }

    // Debug builds: tapping the version 20 times turns on the roas event test switch
    private static void onVersionTapped(View view) {
        // The count is stored under ecpm_count in the test preferences, so it carries across
        // visits; once it reaches 20 it stops growing and every later tap shows the toast again.
        // Example: stored 19, the tap stores 20 and shows the toast.
        int count = Preferences.get("test").getInt("ecpm_count", 0);
        if (count >= 20) {
            Toasts.show("roas事件测试开关已打开");
            return;
        }
        count++;
        Preferences.get("test").putInt("ecpm_count", count);
        if (count >= 20) {
            Toasts.show("roas事件测试开关已打开");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityUtils.setupStatusBar(this);
        setContentView(R.layout.activity_settings);
        findViewById(com.vioet.leo.coin.cn.R.id.iv_back).setOnClickListener(v -> onBackClick(v));
        TextView tvVersionName = findViewById(com.vioet.leo.coin.cn.R.id.tv_version_name);
        tvVersionName.setText("V" + AppInfo.getVersionName());
        findViewById(com.vioet.leo.coin.cn.R.id.modify_info).setOnClickListener(v -> onModifyInfoClick(v));
        findViewById(com.vioet.leo.coin.cn.R.id.bind_account).setOnClickListener(v -> onBindClick(v));
        // The feedback row is hidden; the listener bound next only takes effect if the row is made
        // visible again.
        findViewById(com.vioet.leo.coin.cn.R.id.email_feedback).setVisibility(View.GONE);
        findViewById(com.vioet.leo.coin.cn.R.id.email_feedback).setOnClickListener(v -> onFeedbackClick(v));
        findViewById(com.vioet.leo.coin.cn.R.id.user_agreement).setOnClickListener(v -> onUserAgreementClick(v));
        findViewById(com.vioet.leo.coin.cn.R.id.privacy_policy).setOnClickListener(v -> onPrivacyClick(v));
        findViewById(com.vioet.leo.coin.cn.R.id.check_version).setOnClickListener(v -> onCheckVersionClick(v));
        findViewById(com.vioet.leo.coin.cn.R.id.unregister_account).setOnClickListener(v -> onUnregisterClick(v));
        findViewById(com.vioet.leo.coin.cn.R.id.logout).setOnClickListener(v -> onSignoutClick(v));
        ((TextView) findViewById(com.vioet.leo.coin.cn.R.id.tv_current_version)).setText("V" + AppInfo.getVersionName());
        // The tap counter is bound only when AppFramework.isDebug is set; otherwise the row gets
        // no listener.
        if (AppFramework.isDebug) {
            findViewById(com.vioet.leo.coin.cn.R.id.current_version).setOnClickListener(v -> onVersionTapped(v));
        }
    }
}
