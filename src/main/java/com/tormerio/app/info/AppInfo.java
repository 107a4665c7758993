/*
 * Exposes the installed app's version name by delegating to AppStatus.
 */
package com.tormerio.app.info;

import com.tormerio.app.status.AppStatus;

public class AppInfo {

    public static String getVersionName() {
        return AppStatus.getVersionName();
    }
}
