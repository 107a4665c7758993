/*
 * Four entry points that forward to Toasts.showToast, two taking a string resource id and two
 * taking text.
 */
package com.selvivo.util;

public class ToastUtils {

    public static void show(int resId) {
        Toasts.showToast(resId);
    }

    public static void show(String text) {
        Toasts.showToast(text);
    }

    public static void showText(String text) {
        Toasts.showToast(text);
    }

    public static void showTextRes(int resId) {
        Toasts.showToast(resId);
    }
}
