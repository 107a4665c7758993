package com.tormerio.app.framework;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Process;

import com.tormerio.commons.config.Config;
import com.tormerio.commons.identifier.DeviceIdentifier;
import com.tormerio.commons.storage.StorageBase;

/**
 * Application base of the framework. attachBaseContext sets the static context, initialises
 * storage, loads the config file named by getConfigName() and initialises the device id, so
 * content providers (created before onCreate) can use all of them.
 */
public class AppFramework extends Application {

    /**
     * One debug flag under the names the code reads; true only for a debuggable build.
     */
    public static boolean debug;
    public static boolean debugging;
    public static boolean debugMode;
    public static boolean isDebug;

    private static Application application;
    private static String processName;

    public static Context getContext() {
        return application;
    }

    public static Application getApplication() {
        return application;
    }

    public static String getProcessName() {
        if (processName == null && application != null) {
            int pid = Process.myPid();
            ActivityManager am = (ActivityManager) application.getSystemService(Context.ACTIVITY_SERVICE);
            if (am != null && am.getRunningAppProcesses() != null) {
                for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
                    if (info.pid == pid) {
                        processName = info.processName;
                    }
                }
            }
            if (processName == null) {
                processName = application.getPackageName();
            }
        }
        return processName;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        application = this;
        debug = debugging = debugMode = isDebug = (base.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        StorageBase.init(this);
        Config.load(this, getConfigName());
        DeviceIdentifier.initDefault();
    }

    /**
     * Name of the config file in assets, read through Config, AppConfig, HSConfig and RemoteConfig.
     */
    public String getConfigName() {
        return "config.ya";
    }

    /**
     * The app's setup runs in its main process only.
     */
    protected boolean shouldInitialize() {
        return getPackageName().equals(getProcessName());
    }

    protected void prepareOnAttach() {
    }

    protected void completeOnAttach() {
    }

    protected void prepareOnCreate() {
    }

    protected void setUpOnCreate() {
    }

    protected void completeOnCreate() {
    }
}
