/*
 * Sets the window's cutout mode to short edges, so content can lay out into the cutout area along
 * the display's short edges.
 */
package com.oblario.coin.cn.common.utils;

import android.app.Activity;
import android.view.WindowManager;

public final class WindowUtils {

    private WindowUtils() {
    }

    /**
     * Lets the window reach into the display cutout.
     */
    public static void setup(Activity activity) {
        WindowManager.LayoutParams attributes = activity.getWindow().getAttributes();
        attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        // The attributes object is changed in place, and setAttributes applies it to the window.
        activity.getWindow().setAttributes(attributes);
    }
}
