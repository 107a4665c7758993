/*
 * Launches activities from an Activity through ActivityLauncher; since the context is an Activity,
 * no new-task flag is added.
 */
package com.selvivo.util;

import android.app.Activity;
import android.content.Intent;

public class Navigations {

    public static void startIntent(Activity activity, Intent intent) {
        ActivityLauncher.start(activity, intent);
    }

    public static void startActivity(Activity activity, Class<?> activityClass) {
        ActivityLauncher.start(activity, new Intent(activity, activityClass));
    }
}
