/*
 * Resource ids are resolved to text first; off the main thread the call reposts itself through
 * Threads and returns, so the toast appears later.
 */
package com.selvivo.util;

import android.os.Looper;
import android.widget.Toast;

import com.tormerio.app.framework.AppFramework;

/**
 * Short toasts from any thread.
 */
public class Toasts {

    public static void showToast(int resId) {
        showToast(AppFramework.getContext().getString(resId));
    }

    public static void showToast(final String text) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            // The repost runs this method again on the main thread, where the check passes.
            Threads.postOnMainThread(() -> showToast(text));
            return;
        }
        Toast.makeText(AppFramework.getContext(), text, Toast.LENGTH_SHORT).show();
    }

    public static void show(String text) {
        showToast(text);
    }

    public static void showMessage(String text) {
        showToast(text);
    }
}
