package com.google.android.material.c;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;

import androidx.core.graphics.ColorUtils;

import com.google.android.material.resources.MaterialAttributes;

public class a_2 {

    // Scales the color's own alpha by alpha / 255.
    public static int b(int color, int alpha) {
        // Integer math truncates: alpha 200 scaled by 128 gives 200 * 128 / 255 = 100.
        return ColorUtils.setAlphaComponent(color, (Color.alpha(color) * alpha) / 255);
    }

    // Composites overlayColor on top of backgroundColor.
    public static int a(int backgroundColor, int overlayColor) {
        // ColorUtils.compositeColors takes the foreground first, so the arguments are swapped
        // here.
        return ColorUtils.compositeColors(overlayColor, backgroundColor);
    }

    public static int a(
            int backgroundColor, int overlayColor, float overlayAlphaFactor) {
        // The factor scales the overlay's own alpha: 255 * 0.1 rounds to 26. The result must stay
        // within 0 to 255 for setAlphaComponent.
        int overlayAlpha = Math.round(Color.alpha(overlayColor) * overlayAlphaFactor);
        overlayColor = ColorUtils.setAlphaComponent(overlayColor, overlayAlpha);
        return a(backgroundColor, overlayColor);
    }

    public static int a(Context context, int attr, int defaultColor) {
        TypedValue value = MaterialAttributes.resolve(context, attr);
        // Returns defaultColor when the lookup yields null.
        return value != null ? value.data : defaultColor;
    }

    public static int a(Context context, int attr, String errorMessageSuffix) {
        return MaterialAttributes.resolveOrThrow(context, attr, errorMessageSuffix);
    }

    public static int a(View view, int attr) {
        return MaterialAttributes.resolveOrThrow(view, attr);
    }

    public static int a(View view, int attr, int defaultColor) {
        return a(view.getContext(), attr, defaultColor);
    }

    public static int a(View view, int backgroundColorAttr, int overlayColorAttr, float overlayAlphaFactor) {
        // Both attributes are resolved from the view's context, then blended.
        return a(a(view, backgroundColorAttr), a(view, overlayColorAttr), overlayAlphaFactor);
    }

    // Whether the color is non-transparent and has a luminance above 0.5.
    public static boolean a(int color) {
        return color != Color.TRANSPARENT && ColorUtils.calculateLuminance(color) > 0.5;
    }
}
