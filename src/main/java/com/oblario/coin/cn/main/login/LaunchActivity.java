/*
 * Runs the launch screen: after a fixed delay it asks for permissions on first launch, then checks
 * for a stored login token and either hands off to LoginActivity or logs in, loads remote config
 * and opens the game activity. onCreate records open analytics and posts permissionTask five
 * seconds later. ensurePermissions either requests permissions, whose result callback continues
 * with checkLogin, or goes straight to checkLogin. With a token, loadConfig chains the login and
 * ConfigManager.load callbacks, and goToMain starts AppActivity only when both succeed and the
 * game is switched on. Each path that moves on to another screen also calls finish.
 */
package com.oblario.coin.cn.main.login;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.brinotor.dataanalytics.DataAnalytics;
import com.oblario.coin.cn.BaseActivity;
import com.oblario.coin.cn.common.analytics.AppAnalytics;
import com.oblario.coin.cn.common.config.ConfigManager;
import com.oblario.coin.cn.common.utils.ActivityUtils;
import com.oblario.coin.cn.common.utils.AppPrefs;
import com.oblario.coin.cn.common.utils.PermissionUtils;
import com.oblario.coin.cn.common.utils.TimeUtils;
import com.oblario.coin.cn.common.utils.WindowUtils;
import com.oblario.coin.cn.main.profile.FlowerUserManager;
import com.tormerio.commons.identifier.DeviceIdentifier;
import com.tormerio.commons.utils.Logger;
import com.ixvirel.coin.cn.R;
import com.selvivo.util.Navigations;
import com.selvivo.util.PermissionRequester;
import com.selvivo.util.Preferences;
import com.selvivo.util.Threads;
import com.selvivo.util.Toasts;

import net.vallara.autopilot.Autopilot;

import org.cocos2dx.javascript.AppActivity;

public class LaunchActivity extends BaseActivity {
    private static final String TAG = LaunchActivity.class.getSimpleName() + ".TAG";

    private boolean hasStarted = false;
    /**
     * Held in a field so that onDestroy can remove the same instance that onCreate posted.
     */
    private final Runnable permissionTask = this::ensurePermissions;
    private final Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            // no-op
        }
    };
    /**
     * Static, so the Autopilot app_open event is sent at most once per process, even when the
     * activity is recreated or launched again.
     */
    private static boolean appOpenReported;

    @Override
    public void onAttachedToWindow() {
        /*
         *  Make sure that the status bar is transparent and the navigation bar is transparent.
         */
        Window window = getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.systemUiVisibility |= (View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
        // Translucent flags must be cleared and FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS added, or the
        // transparent colors set below are not applied to the bars.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
        window.setNavigationBarColor(Color.TRANSPARENT);
    }

    /**
     * Empty and without a super call, so pressing back does nothing while this screen is shown.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The finally block runs window setup and open tracking even if super.onCreate or
        // setContentView throws; the exception still propagates, and the delayed permission task
        // is then never posted.
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_addiction);
        } finally {
            WindowUtils.setup(this);
            findViewById(android.R.id.content).setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                            View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
            ActivityUtils.init(this);
            trackAppOpen(savedInstanceState);
        }
        // Posted once per onCreate; onDestroy removes it if it has not run yet.
        Threads.postOnMainThreadDelayed(permissionTask, 5000L);
    }

    private void trackAppOpen(Bundle savedInstanceState) {
        // Logged on every onCreate, including recreations after a configuration change.
        DataAnalytics.logEventWithParams("App_Open");
        // Only fresh launches from the launcher are counted
        if (savedInstanceState == null && Intent.ACTION_MAIN.equals(getIntent().getAction())) {
            if (!appOpenReported) {
                Autopilot.getInstance().getEventLogger().logEvent("app_open");
                appOpenReported = true;
            }
            // The counter persists across launches: with a stored value of 2, this launch writes 3
            // and the check below fires, and every later qualifying launch (4, 5, ...) fires it
            // again.
            Preferences.getDefault().putInt("pref_open_app_times", Preferences.getDefault().getInt("pref_open_app_times", 0) + 1);

            if (Preferences.getDefault().getInt("pref_open_app_times", 0) >= 3) {
                DataAnalytics.logEventWithParams("app_open_3");
            }
        }
    }

    /**
     * Reports the device-id fetch duration only once a non-empty id is available; runOnce under
     * the TOKEN_FETCH_IMEI key guards against repeat reports.
     */
    private void fetchImei() {
        if (!TextUtils.isEmpty(DeviceIdentifier.getDeviceId())) {
            Preferences.getDefault().runOnce(LaunchActivity::reportImeiFetchDuration, "TOKEN_FETCH_IMEI");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the pending permission step if the activity is destroyed within the five-second
        // delay, so ensurePermissions never runs on a destroyed activity.
        Threads.removeOnMainThread(permissionTask);

        ViewGroup viewGroup = (ViewGroup) getWindow().getDecorView();
        viewGroup.removeAllViews();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Runs for any request code and whatever the user chose, so login checking continues even
        // when permissions are denied.
        AppAnalytics.trackWindow("Authorization", PermissionUtils.allGranted() ? "Succeed" : "Failed");
        checkLogin();
        fetchImei();
    }

    /**
     * Without a token, hands off to LoginActivity and finishes; after a successful login,
     * LoginActivity starts this activity again, and it then takes the else branch.
     */
    private void checkLogin() {
        if (!FlowerUserManager.INSTANCE.hasToken()) {
            Logger.debug(TAG, "processLogin");
            Navigations.startActivity(this, LoginActivity.class);
            finish();
        } else {
            continueLaunch();
        }
    }

    private void continueLaunch() {
        loadConfig();
    }

    private void requestPermissions() {
        DataAnalytics.logEventWithParams("PermissionAlert_Click");
        // Shows the system prompt when permissions were never requested or at least one is still
        // missing. The flag is then set regardless, so ensurePermissions takes the checkLogin
        // branch next time.
        if (!Preferences.getDefault().getBoolean("pref_request_permission", false) || !PermissionUtils.hasPermissions(LaunchActivity.this)) {
            AppAnalytics.trackWindow("Authorization", "Show");
            PermissionRequester.request(LaunchActivity.this, PermissionUtils.PERMISSIONS, 1002);
            DataAnalytics.logEventWithParams("PermissionAlert_Start");
        }
        Preferences.getDefault().putBoolean("pref_request_permission", true);
    }

    /**
     * Entry point of the delayed permissionTask; the stored flag separates the first launch from
     * later ones.
     */
    private void ensurePermissions() {
        if (!Preferences.getDefault().getBoolean("pref_request_permission", false)) {
            // 首次安装
            AppPrefs.getInstance().onFirstLaunch();
            requestPermissions();
        } else {
            checkLogin();
        }
    }

    private void loadConfig() {
        Logger.debug(TAG, "processConfig");
        // Called with a null code and device id after checkLogin has found a token. On a login or
        // config failure a toast is shown and the activity stays open, with nothing here retrying.
        // If the config says the game is off, the activity just finishes.
        FlowerUserManager.INSTANCE.login(null, null, false, (success, token) -> {
            if (!success) {
                AppAnalytics.trackPage("LoadingPage", "LoadFail");
                Toasts.showToast(R.string.tips_network_error);
                return null;
            } else {
                ConfigManager.instance.load(loaded -> {
                    if (!loaded) {
                        AppAnalytics.trackPage("LoadingPage", "LoadFail");
                        Toasts.showToast(R.string.tips_network_error);
                        return null;
                    }
                    if (!ConfigManager.instance.isGameOn()) {
                        finish();
                        return null;
                    }
                    FlowerUserManager.INSTANCE.syncDiamonds();

                    AppAnalytics.trackPage("LoadingPage", "LoadSuccess");
                    // Config loaded, go to main page.
                    goToMain();
                    return null;
                });
            }
            return null;
        });
    }

    private void goToMain() {
        Logger.debug(TAG, "toMain");

        Navigations.startActivity(this, AppActivity.class);
        // Zero animations, so the switch to AppActivity has no transition.
        overridePendingTransition(0, 0);
        finish();
    }

    private static void reportImeiFetchDuration() {
        // Whole seconds since TimeUtils.getStartTime, truncated: 12,345 ms gives 12.
        DataAnalytics.logEvent("FETCH_IMEI_SESSION", "duration_secs", (System.currentTimeMillis() - TimeUtils.getStartTime()) / 1000);
    }
}
