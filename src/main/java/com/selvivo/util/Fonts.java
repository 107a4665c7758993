package com.selvivo.util;

import android.graphics.Typeface;

import com.selvivo.R;
import com.tormerio.app.framework.AppFramework;

/**
 * Typefaces by the font family names held in the string resources.
 */
public class Fonts {

    public enum Font {
        CUSTOM_FONT_REGULAR(R.string.custom_font_regular);

        final int nameRes;

        Font(int nameRes) {
            this.nameRes = nameRes;
        }
    }

    public static Typeface getTypeface(Font font) {
        return Typeface.create(AppFramework.getContext().getString(font.nameRes), Typeface.NORMAL);
    }
}
