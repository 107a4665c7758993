/*
 * Converts dp with the app context's density, e.g. 10 dp at density 2.0 gives 20 px, and reads the
 * screen width.
 */
package com.selvivo.util;

import android.content.Context;

import com.tormerio.app.framework.AppFramework;

public class DisplayUtils {

    public static int dpToPx(float dp) {
        return Math.round(dp * AppFramework.getContext().getResources().getDisplayMetrics().density);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
