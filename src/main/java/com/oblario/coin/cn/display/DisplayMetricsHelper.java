/*
 * Sets a new xdpi on DisplayMetrics so that points scale with screen width. adaptWidth derives
 * xdpi from the width in pixels and a design width. setXdpi writes it to the given Resources, to
 * the application Resources and, through reflection, to DisplayMetrics fields found on the
 * Resources class chain. The first call stores those fields in the static list, and later calls
 * only rewrite xdpi through that list.
 */
package com.oblario.coin.cn.display;

import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.tormerio.app.framework.AppFramework;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public final class DisplayMetricsHelper {

    // DisplayMetrics fields found on the Resources class hierarchy
    private static List<Field> cachedFields = null;

    /**
     * Android converts a point to xdpi / 72 pixels, so this xdpi makes designDp points span the
     * full width. With widthPixels 1080 and designDp 360, xdpi = 1080 * 72 / 360 = 216, so one
     * point is 3 pixels.
     */
    public static Resources adaptWidth(Resources resources, int designDp) {
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        setXdpi(resources, ((float) (displayMetrics.widthPixels * 72)) / ((float) designDp));
        return resources;
    }

    /**
     * Returns null on any failure, including a value that is not a DisplayMetrics, so callers just
     * skip that field.
     */
    private static DisplayMetrics readMetrics(Resources r, Field reflectField) {
        try {
            return (DisplayMetrics) reflectField.get(r);
        } catch (Exception e) {
            return null;
        }
    }

    private static void setXdpi(Resources resources, float xdpi) {
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        displayMetrics.xdpi = xdpi;
        Resources appResources = AppFramework.getContext().getResources();
        DisplayMetrics appMetrics = appResources.getDisplayMetrics();
        appMetrics.xdpi = xdpi;
        hookMetrics(resources, xdpi);
    }

    private static void hookMetrics(Resources resources, float xdpi) {
        if (cachedFields == null) {
            cachedFields = new ArrayList<>();
            Class clazz = resources.getClass();
            // Walks from the runtime class up through its superclasses, ending after Object or
            // early at a class with no declared fields.
            do {
                Field[] declaredFields = clazz.getDeclaredFields();
                if (declaredFields == null || declaredFields.length <= 0) {
                    break;
                }
                int fieldCount = declaredFields.length;
                for (int index = 0; index < fieldCount; ++index) {
                    Field field = declaredFields[index];
                    // This also passes for fields of a wider type such as Object; readMetrics then
                    // yields null for values that are not DisplayMetrics, and those fields are not
                    // cached.
                    if (field.getType().isAssignableFrom(DisplayMetrics.class)) {
                        field.setAccessible(true);
                        DisplayMetrics displayMetrics = readMetrics(resources, field);
                        if (displayMetrics != null) {
                            cachedFields.add(field);
                            displayMetrics.xdpi = xdpi;
                        }
                    }
                }
                    clazz = clazz.getSuperclass();

            } while (clazz != null);
        } else {
            // Fields are looked up only once, on the first Resources seen; a cached field that
            // cannot be read on this instance is logged and skipped.
            updateCachedMetrics(resources, xdpi);
        }
    }

    private static void updateCachedMetrics(Resources resources, float xdpi) {
        for (Field field : cachedFields) {
            try {
                DisplayMetrics displayMetrics = (DisplayMetrics) field.get(resources);
                if (displayMetrics != null) {
                    displayMetrics.xdpi = xdpi;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
}
