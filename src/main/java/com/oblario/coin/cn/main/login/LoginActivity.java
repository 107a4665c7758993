/*
 * Shows the login screen and turns an external login result into an app session. setupViews builds
 * a privacy sentence with two links, wires the sign-in and sign-up buttons, and registers this
 * activity for the login-result notification; onDestroy unregisters it. When that notification
 * carries a code, the device's unique id is requested, and once it arrives the code and id are
 * passed to FlowerUserManager.login. A successful login starts LaunchActivity again with
 * extra_from_login and finishes this screen; a failure only shows a toast so the user can try
 * again. The sign-in and sign-up dialogs open only while the privacy checkbox is ticked.
 */
package com.oblario.coin.cn.main.login;

import android.Manifest;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.brinotor.dataanalytics.DataAnalytics;
import com.oblario.coin.cn.BaseActivity;
import com.oblario.coin.cn.common.analytics.AppAnalytics;
import com.oblario.coin.cn.common.utils.ViewUtils;
import com.oblario.coin.cn.main.profile.FlowerUserManager;
import com.tormerio.commons.config.RemoteConfig;
import com.tormerio.commons.identifier.DeviceIdentifier;
import com.tormerio.commons.notification.NotificationCenter;
import com.tormerio.commons.notification.NotificationListener;
import com.tormerio.commons.utils.HSBundle;
import com.ixvirel.coin.cn.R;
import com.selvivo.util.Permissions;
import com.selvivo.util.Toasts;

import java.util.HashMap;
import java.util.Map;

public class LoginActivity extends BaseActivity implements NotificationListener {
    /**
     * Set while a login request is in flight. performLogin drops any further request until the
     * callback clears it, so duplicate notifications do not start parallel logins.
     */
    private boolean isLoggingIn = false;
    private int loginCount = 0;

    /**
     * Empty handler: clicking the age icon does nothing.
     */
    private static void onAgeIconClick(View view) {
    }

    private void loginWithCode(String code) {
        // The id arrives through a callback, possibly after this activity is gone, hence the
        // isDestroyed check in performLoginIfAlive.
        DeviceIdentifier.requestUniqueId((deviceId, source) -> performLoginIfAlive(code, deviceId, source));
    }

    private void performLogin(String code, String deviceId) {
        if (isLoggingIn) {
            return;
        }

        isLoggingIn = true;
        FlowerUserManager.INSTANCE.login(code, deviceId, false, (success, token) -> {
            // Cleared first, so that after a failed attempt the next login result can try again.
            isLoggingIn = false;

            if (success) {
                AppAnalytics.trackWindow("WechatLogIn", "LogInSuccess");
                // The session token becomes the analytics user id.
                DataAnalytics.setUserId(FlowerUserManager.INSTANCE.getToken());
                Map<String, Object> values = new HashMap<>(2);
                values.put("mode", "wechat");
                DataAnalytics.logEventWithMap("LoginPage_Login_Success", values);
                // Goes back through LaunchActivity, where checkLogin now finds the token and
                // continues to config loading.
                Intent intent = new Intent(LoginActivity.this, LaunchActivity.class);
                intent.putExtra("extra_from_login", true);
                startActivity(intent);
                finish();
            } else {
                AppAnalytics.trackWindow("WechatLogIn", "LogInFail");
                Toasts.showToast(R.string.network_error_reload_msg);
                DataAnalytics.logEventWithParams("LoadingPage_Fail");
            }
            return null;
        });
    }

    private void performLoginIfAlive(String code, String deviceId, int source) {
        if (isDestroyed()) {
            return;
        }

        performLogin(code, deviceId);
    }

    private void onSignInClick(View view) {
        // Both buttons are gated by the same checkbox; while it is unticked, only a prompt is
        // shown.
        if (!isPrivacyChecked()) {
            Toasts.showMessage("请先同意隐私政策和服务条款");
            return;
        }

        SignInDialog signInDialog = new SignInDialog(this);
        signInDialog.show();
    }

    private void onSignUpClick(View view) {
        if (!isPrivacyChecked()) {
            Toasts.showMessage("请先同意隐私政策和服务条款");
            return;
        }

        SignUpDialog signUpDialog = new SignUpDialog(this);
        signUpDialog.show();
    }

    private boolean isPrivacyChecked() {
        return ((CheckBox) findViewById(com.vioet.leo.coin.cn.R.id.cb)).isChecked();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        setupViews();
        initPlaceholder();
        AppAnalytics.trackWindow("WechatLogIn", "Show");
    }

    private void initPlaceholder() {
    }

    private void setupViews() {
        TextView view = findViewById(com.vioet.leo.coin.cn.R.id.login_privacy_text_with_link);
        view.setText(buildPrivacyText());
        // LinkMovementMethod is needed for the ClickableSpans to receive taps.
        view.setMovementMethod(LinkMovementMethod.getInstance());

        // Registered here and removed in onDestroy; matching notifications arrive at
        // onNotificationReceived.
        NotificationCenter.addObserver("notification_we_chat_login_result", this);
        ViewUtils.applyPressEffect(findViewById(com.vioet.leo.coin.cn.R.id.button_signin));
        ViewUtils.applyPressEffect(findViewById(com.vioet.leo.coin.cn.R.id.button_signup));
        findViewById(com.vioet.leo.coin.cn.R.id.button_signup).setOnClickListener(this::onSignUpClick);
        findViewById(com.vioet.leo.coin.cn.R.id.button_signin).setOnClickListener(this::onSignInClick);
        findViewById(com.vioet.leo.coin.cn.R.id.iv_age).setOnClickListener(LoginActivity::onAgeIconClick);
        Map<String, Object> values = new HashMap<>();
        // Reported as a plus-joined list of granted permissions.
        values.put("permission", buildPermissionSummary());
        DataAnalytics.logEventWithMap("LoginPage_Show", values);
    }

    /**
     * Joins granted permissions in a fixed order, with '+' only between entries: phone state and
     * location granted gives read_phone_state+location, and none granted gives an empty string.
     */
    private String buildPermissionSummary() {
        StringBuilder permissionSb = new StringBuilder();
        if (Permissions.hasPermission(Manifest.permission.READ_PHONE_STATE)) {
            permissionSb.append("read_phone_state");
        }
        if (Permissions.hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            if (!TextUtils.isEmpty(permissionSb)) {
                permissionSb.append("+");
            }
            permissionSb.append("storage");
        }
        if (Permissions.hasPermission(Manifest.permission.ACCESS_FINE_LOCATION)) {
            if (!TextUtils.isEmpty(permissionSb)) {
                permissionSb.append("+");
            }
            permissionSb.append("location");
        }
        return String.valueOf(permissionSb);
    }

    private SpannableString buildPrivacyText() {
        String str = getString(R.string.login_privacy_optimized_text);
        final SpannableString spannableString = new SpannableString(str);
        // The string must contain two 《...》 pairs; a missing mark gives -1 here, and setSpan then
        // throws. Each end index is one past the closing mark, so the marks belong to the link:
        // for A《X》B《Y》 the spans are 1-4 and 5-8.
        int firstBracketAIndex = str.indexOf("《");
        int firstBracketBIndex = str.indexOf("》") + 1;
        int secondeBracketAIndex = str.indexOf("《", firstBracketBIndex);
        int secondeBracketBIndex = str.indexOf("》", firstBracketBIndex) + 1;

        int webColor = Color.BLUE;
        spannableString.setSpan(new ForegroundColorSpan(webColor),
                firstBracketAIndex, firstBracketBIndex,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The first pair opens the user agreement from remote config path
        // Application/Rules/UserTermsUrl; both links log the same click event.
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                DataAnalytics.logEventWithParams("LoginPage_Privacy_Click");
                WebLoadActivity.start(LoginActivity.this,
                        RemoteConfig.getString("", new String[]{"Application", "Rules", "UserTermsUrl"}),
                        R.string.settings_optimized_user_agreement);
            }
        }, firstBracketAIndex, firstBracketBIndex,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        spannableString.setSpan(new ForegroundColorSpan(webColor),
                secondeBracketAIndex, secondeBracketBIndex,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // The second pair opens the privacy policy URL under Application/Rules/PrivacyUrl.
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                DataAnalytics.logEventWithParams("LoginPage_Privacy_Click");
                WebLoadActivity.start(LoginActivity.this,
                        RemoteConfig.getString("", new String[]{"Application", "Rules", "PrivacyUrl"}),
                        R.string.settings_privacy_policy);
            }
        }, secondeBracketAIndex, secondeBracketBIndex,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        NotificationCenter.removeObserver(this);
    }

    @Override
    public void onNotificationReceived(final String name, HSBundle bundle) {
        // The observer is registered for one name only, but this check keeps any other
        // notification from being treated as a login result.
        if (!"notification_we_chat_login_result".equals(name)) {
            return;
        }

        String code = bundle.getString("bundle_login_result_code");
        // A missing or empty code counts as a failed login, and no request is sent.
        if (TextUtils.isEmpty(code)) {
            Toasts.showToast(R.string.network_error_reload_msg);
            AppAnalytics.trackWindow("WechatLogIn", "LogInFail");
        } else {
            loginWithCode(code);
        }
    }
}
