package com.google.android.material.f;

import android.content.Context;
import android.graphics.Color;

import androidx.core.graphics.ColorUtils;

import com.google.android.material.R;
import com.google.android.material.resources.MaterialAttributes;

/**
 * Component providing methods to calculate elevation overlays based on theme attributes.
 */
public class a_2 {

    private final boolean a;

    private final int b_3;

    private final int c;

    private final float d;

    public a_2(Context context) {
        a = MaterialAttributes.resolveBoolean(context, R.attr.elevationOverlayEnabled, false);
        // Both colors fall back to 0 when the theme lookup returns null.
        b_3 = com.google.android.material.c.a_2.a(context, R.attr.elevationOverlayColor, 0);
        c = com.google.android.material.c.a_2.a(context, R.attr.colorSurface, 0);

        // Used to scale elevationDp in b(float).
        d = context.getResources().getDisplayMetrics().density;
    }

    private boolean a(int color) {
        // Alpha is forced to 255 before comparing, so a translucent surface color still matches.
        return ColorUtils.setAlphaComponent(color, 255) == c;
    }

    /**
     * Calculates an elevation overlay using {@code colorSurface} to repaint the surface based on the
     * current theme and the given {@code elevationDp}.
     *
     * <p>Calling this method is the same as calling {@link #a(int, float)}
     * passing in {@code colorSurface} as the {@code backgroundColor} and {@code elevationDp} as the
     * {@code elevationDp}.
     */
    public int a(float elevationDp) {
        return a(c, elevationDp);
    }

    /**
     * Calculates an elevation overlay if necessary based on the given {@code backgroundColor}, the
     * current theme (surface color used in an overlay) and the given {@code elevationDp}.
     */
    public int a(
            int backgroundColor, float elevationDp) {
        // The overlay applies only when the theme enables it and the background is the surface
        // color. Any other color is returned unchanged.
        if (a && a(backgroundColor)) {
            return b(backgroundColor, elevationDp);
        }
        return backgroundColor;
    }

    /**
     * Returns whether or not elevation overlays are enabled.
     */
    public boolean a() {
        return a;
    }

    /**
     * Calculates the alpha of the color of the overlay for a given {@code elevationDp} of the surface.
     */
    public float b(float elevationDp) {
        // A non-positive density or elevation means no overlay.
        if (this.d <= 0 || elevationDp <= 0) {
            return 0;
        }
        float elevation = elevationDp / this.d;
        // With density 2 and 8 dp, elevation is 4, giving 4.5 * ln(5) + 2 ≈ 9.24%, so 0.0924. The
        // result is capped at 1.0.
        float alphaPercent = 4.5f * (float) Math.log1p(elevation) + 2;
        return Math.min(alphaPercent / 100f, 1.0f);
    }

    /**
     * Calculates the color to be used for an elevation overlay given a {@code backgroundColor} and a
     * {@code elevationDp} to apply on the surface.
     */
    public int b(int backgroundColor, float elevationDp) {
        float overlayAlphaFraction = b(elevationDp);
        int backgroundAlpha = Color.alpha(backgroundColor);
        // The overlay is blended over an opaque copy, then the original alpha is restored, so
        // translucent backgrounds keep their transparency.
        int compositeBackgroundColor = ColorUtils.setAlphaComponent(backgroundColor, 255);
        int overlayColor =
                com.google.android.material.c.a_2.a(compositeBackgroundColor, this.b_3, overlayAlphaFraction);

        return ColorUtils.setAlphaComponent(overlayColor, backgroundAlpha);
    }
}
