/*
 * Records user properties for analytics. recordFontSize reads the system font scale once, sends it
 * to Autopilot and DataAnalytics, and sets a flag in the "pref_file_user_property" preferences so
 * later calls only log. The ECPM value lives in the same preferences and is read through getEcpm.
 */
package com.oblario.coin.cn.stats;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.brinotor.dataanalytics.DataAnalytics;
import com.tormerio.app.framework.AppFramework;
import com.tormerio.commons.utils.Logger;
import com.selvivo.util.Preferences;

import net.vallara.autopilot.Autopilot;

public final class UserPropertyRecorder {
    private static final String tag;

    private final Preferences prefs;
    public static final Companion Companion;

    static {
        tag = UserPropertyRecorder.class.getSimpleName();
        Companion = new Companion();
    }

    public UserPropertyRecorder() {
        this.prefs = Preferences.get("pref_file_user_property");
    }

    public final void recordFontSize() {

        Logger.debug(tag, "start recordFontSize()");
        // The flag is set only after both writes, so if either write throws, the next call records
        // again.
        if (prefs.getBoolean("PREF_KEY_FONT", false)) {
            Logger.debug(tag, "fontsize recorded");
        } else {

            Context appContext = AppFramework.getContext();
            Resources resources = appContext.getResources();
            Configuration configuration = resources.getConfiguration();
            // Font scale truncated to two decimals
            float fontSize = ((float) ((int) (configuration.fontScale * 100))) / (float) 100;
            Logger.debug(tag, "recordFontSize() fontSize=" + fontSize);

            Autopilot.getInstance().getUserProperties().edit().put("font_size", fontSize).apply();
            DataAnalytics.setCustomProperty("font_size", fontSize);
            prefs.putBoolean("PREF_KEY_FONT", true);
        }
    }

    public final void recordEcpm() {

        Logger.debug(tag, "start recordEcpm()");
        // Any stored positive value counts as recorded; getEcpm returns 0 when nothing is stored.
        if (getEcpm() > 0) {
            Logger.debug(tag, "ecpm recorded");
            return;
        }

    }

    public final int getEcpm() {
        return prefs.getInt("PREF_KEY_ECPM", 0);
    }

    public static final class Companion {

        private Companion() {
        }

    }

}
