/*
 * Passes straight to BitmapFactory.decodeResource, which returns null when the resource cannot be
 * decoded.
 */
package com.selvivo.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class Bitmaps {

    public static Bitmap decodeResource(Resources resources, int resId) {
        return BitmapFactory.decodeResource(resources, resId);
    }
}
