package net.vallara.autopilot.core.serviceManager.service.internal.config;

import android.content.Context;
import android.content.SharedPreferences;

import net.vallara.autopilot.core.serviceManager.ManagedModule;

/**
 * What the bundled config update has done: the app version code it last ran for and whether the
 * local cases must be generated again.
 */
public class ConfigStore extends ManagedModule {

    private SharedPreferences prefs;

    @Override
    protected boolean initialize() {
        prefs = context.getSharedPreferences("PREFS_AUTO_PILOT_CONFIG_STORE", Context.MODE_PRIVATE);
        return true;
    }

    /**
     * -1 before the first update.
     */
    public int getSavedVersionCode() {
        return prefs.getInt("version_code", -1);
    }

    /**
     * Saves the version code the topics were updated for; the local cases then follow once.
     */
    public void saveVersionCode(int versionCode) {
        prefs.edit().putInt("version_code", versionCode).putBoolean("regenerate_local_cases", true).apply();
    }

    public boolean shouldRegenerateLocalCases() {
        return prefs.getBoolean("regenerate_local_cases", true);
    }

    public void markLocalCasesGenerated() {
        prefs.edit().putBoolean("regenerate_local_cases", false).apply();
    }

    public int getLocalTestSetsOrderVersion() {
        return prefs.getInt("local_testsets_order_version", 0);
    }
}
