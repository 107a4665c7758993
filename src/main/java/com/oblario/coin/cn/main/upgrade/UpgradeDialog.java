/*
 * Shows the upgrade prompt in two modes. A forced prompt cannot be closed: back finishes the host
 * activity and the button starts the upgrade. A normal prompt first passes a rate limit built from
 * config values and per-version counters, then records this showing in those counters and offers
 * an update button and an optional dismiss icon, both of which close it. Both modes log viewed and
 * clicked analytics events and call UpgradeManager.startUpgrade to download or install.
 */
package com.oblario.coin.cn.main.upgrade;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;

import com.brinotor.dataanalytics.DataAnalytics;
import com.oblario.coin.cn.common.utils.DateUtils;
import com.oblario.coin.cn.common.utils.ViewUtils;
import com.tormerio.commons.config.Config;
import com.tormerio.commons.storage.PreferenceStorage;
import com.ixvirel.coin.cn.R;

public class UpgradeDialog {

    public  static void show( boolean forceUpdate,  Activity activity,  DialogInterface.OnDismissListener onDismissListener) {
        View view = LayoutInflater.from(activity).inflate(R.layout.upgrade_alert, null);

        ViewUtils.applyPressEffect(view.findViewById(com.vioet.leo.coin.cn.R.id.button));
        Dialog dialog = new Dialog(activity, R.style.UpgradeDialogTheme);
        dialog.setContentView(view);
        // Not cancelable, so back and outside touches never dismiss it on their own; the force
        // mode's key listener is the only back handling.
        dialog.setCancelable(false);
        dialog.setOnDismissListener(onDismissListener);
                if (forceUpdate) {
            // INVISIBLE rather than GONE keeps the layout space of the close icon.
            view.findViewById(com.vioet.leo.coin.cn.R.id.close).setVisibility(View.INVISIBLE);
            DataAnalytics.logEventWithParams("Upgrade_Alert_Viewed", "type", "Force");
            // Back finishes the activity instead of closing the dialog, so the app cannot be used
            // past a forced update.
            dialog.setOnKeyListener((dialogInterface, keyCode, event) -> onKey(activity, dialogInterface, keyCode, event));
            // This handler does not dismiss, so the forced dialog stays on screen while the
            // download runs.
            view.findViewById(com.vioet.leo.coin.cn.R.id.button).setOnClickListener(UpgradeDialog::onForceUpdateClicked);
        } else {
            int displayCountLimit = Config.getInt(2, new String[]{"Application", "Modules", "Upgrade", "UpgradeAlert", "DisplayCountLimit"});
            int maxTime = Config.getInt(4, new String[]{"Application", "Modules", "Upgrade", "UpgradeAlert", "MaxTime"});
            // With the default 3 hours the gap is 3 * 60 * 60 * 1000 = 10,800,000 ms. A
            // never-shown version has a last time of 0, so the gap check passes.
            long timeInterval = Config.getInt(3, new String[]{"Application", "Modules", "Upgrade", "UpgradeAlert", "TimeIntervalInHour"}) * 60 * 60 * 1000;

            PreferenceStorage prefs = PreferenceStorage.open("optimizer_upgrade_alert");
            // This is the version code UpgradeManager saved from the last fetched upgrade config,
            // or 0 if none was fetched.
            int latestVersionCode = UpgradeManager.getLastVersionCode();
            // Counters are keyed by the latest configured version code, so a new version resets
            // every limit. Checks use ">", so MaxTime 4 allows 5 showings and DisplayCountLimit 2
            // allows 3 per day; the daily count only holds on the day of the last display.
            if (prefs.getInt("PREF_KEY_NAME_DISPLAY_COUNT" + latestVersionCode, 0) > maxTime
                    || (DateUtils.isToday(prefs.getLong("PREF_KEY_NAME_LAST_DISPLAY_TIME" + latestVersionCode, 0L))
                    && prefs.getInt("PREF_KEY_NAME_DISPLAY_ONE_DAY_COUNT" + latestVersionCode, 0) > displayCountLimit)
                    || (System.currentTimeMillis() - prefs.getLong("PREF_KEY_NAME_LAST_DISPLAY_TIME" + latestVersionCode, 0L) < timeInterval)) {
                return;
            }
            DataAnalytics.logEventWithParams("Upgrade_Alert_Viewed", "type", "Normal");

            // When false, the close view keeps the visibility the layout gives it and gets no
            // click handler.
            boolean showDismissButton = Config.getBoolean(true, new String[]{"Application", "Modules", "Upgrade", "ShowDismissIcon"});
            if (showDismissButton) {
                view.findViewById(com.vioet.leo.coin.cn.R.id.close).setVisibility(View.VISIBLE);
                view.findViewById(com.vioet.leo.coin.cn.R.id.close).setOnClickListener((v) -> onDismissClicked(dialog, v));
            }
            view.findViewById(com.vioet.leo.coin.cn.R.id.button).setOnClickListener((v) -> onUpdateClicked(dialog, v));

            PreferenceStorage preferenceStorage = PreferenceStorage.open("optimizer_upgrade_alert");
            int lastVersionCode = UpgradeManager.getLastVersionCode();
            // Total showings for this version, compared against MaxTime on the next call.
            int count = preferenceStorage.getInt("PREF_KEY_NAME_DISPLAY_COUNT" + lastVersionCode, 0);
            preferenceStorage.putInt("PREF_KEY_NAME_DISPLAY_COUNT" + lastVersionCode, count + 1);

            int displayOneDayCount = preferenceStorage.getInt("PREF_KEY_NAME_DISPLAY_ONE_DAY_COUNT" + lastVersionCode, 0);
            // Read before the timestamp is overwritten below, so isToday still sees the previous
            // showing.
            long lastDisplayTime = preferenceStorage.getLong("PREF_KEY_NAME_LAST_DISPLAY_TIME" + lastVersionCode, 0L);
            if (DateUtils.isToday(lastDisplayTime)) {
                preferenceStorage.putInt("PREF_KEY_NAME_DISPLAY_ONE_DAY_COUNT" + lastVersionCode, displayOneDayCount + 1);
            } else {
                // The first showing on a new day restarts the daily count at 1.
                preferenceStorage.putInt("PREF_KEY_NAME_DISPLAY_ONE_DAY_COUNT" + lastVersionCode, 1);
            }

            preferenceStorage.putLong("PREF_KEY_NAME_LAST_DISPLAY_TIME" + lastVersionCode, System.currentTimeMillis());
        }
        // Shown only after the rate limit above let it through.
        dialog.show();
    }

    private  static boolean onKey( Activity activity,  DialogInterface dialogInterface,  int keyCode,  KeyEvent event) {
            // Only back is consumed; other keys go to the dialog's default handling.
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                activity.finish();
                return true;
            }
            return false;
        }


    /**
     * Dismissing here also runs the listener passed to show.
     */
    private static void onUpdateClicked( Dialog dialog,  View v) {
            DataAnalytics.logEventWithParams("Upgrade_Alert_Clicked", "type", "Normal", "button", "Update");
            UpgradeManager.startUpgrade();
            dialog.dismiss();
    }

    private static void onDismissClicked( Dialog dialog,  View v) {
            DataAnalytics.logEventWithParams("Upgrade_Alert_Clicked", "type", "Normal", "button", "Dissmiss");
            dialog.dismiss();
    }

    /**
     * Unlike the normal path, the upgrade starts before the event is logged, and the dialog stays
     * open.
     */
    private static void onForceUpdateClicked( View v) {
        UpgradeManager.startUpgrade();
        DataAnalytics.logEventWithParams("Upgrade_Alert_Clicked", "type", "Force", "button", "Update");
    }
}
