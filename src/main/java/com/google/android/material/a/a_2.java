package com.google.android.material.a;

import android.animation.TimeInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

public class a_2 {

    public a_2() {
    }

    // Linear interpolation between startValue and endValue.
    public static float a(float startValue, float endValue, float fraction) {
        // Fraction 0 gives startValue and 1 gives endValue; values outside 0 to 1 extrapolate. For
        // example, a(10, 20, 0.25) = 12.5.
        return startValue + fraction * (endValue - startValue);
    }

    // Maps value from [inputMin, inputMax] onto [outputMin, outputMax], clamping outside the input range.
    public static float a(float outputMin, float outputMax,
                          float inputMin, float inputMax, float value) {
        if(value < inputMin) {
            return outputMin;
        } else if(value > inputMax) {
            return outputMax;
        } else {
            // If inputMin equals inputMax and value equals both, the fraction is 0/0, which is
            // NaN.
            return a(outputMin, outputMax,
                    (value - inputMin) / (inputMax - inputMin));
        }
    }

    // Linear interpolation between two ints, rounded.
    public static int a(final int startValue, final int endValue, final float fraction){
        // Only the offset is rounded, so a(0, 10, 0.25) = 0 + round(2.5) = 3.
        return startValue + Math.round(fraction * (endValue - startValue));
    }

    public static final TimeInterpolator a = new LinearInterpolator();
    public static final TimeInterpolator b = new androidx.interpolator.view.animation.FastOutSlowInInterpolator();
    public static final TimeInterpolator c = new androidx.interpolator.view.animation.FastOutLinearInInterpolator();
    public static final TimeInterpolator d = new androidx.interpolator.view.animation.LinearOutSlowInInterpolator();
    public static final TimeInterpolator e = new DecelerateInterpolator();
}
