/*
 * Delegates to Navigations.startActivity, which builds an explicit intent for the class.
 */
package com.selvivo.util;

import android.app.Activity;

public class Navigator {

    public static void startActivity(Activity activity, Class<?> activityClass) {
        Navigations.startActivity(activity, activityClass);
    }
}
