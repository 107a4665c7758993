/*
 * Static helpers that set window flags on an activity. init and setupWindow both just call
 * setFullScreen, and initActivity calls setupStatusBar. Both of those set the decor view's system
 * UI visibility, so whichever is called last decides which flags apply.
 */
package com.oblario.coin.cn.common.utils;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * 窗口设置：全屏沉浸、透明状态栏
 */
public final class ActivityUtils {

    private ActivityUtils() {
    }

    /**
     * Hides both system bars; a swipe shows them for a moment (immersive sticky).
     */
    public static void setFullScreen(Window window) {
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // setSystemUiVisibility replaces the whole flag set, so a later setupStatusBar call drops
        // the hide flags set here, and the reverse is also true.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    public static void init(Activity activity) {
        setFullScreen(activity.getWindow());
    }

    public static void initActivity(Activity activity) {
        setupStatusBar(activity);
    }

    /**
     * Content runs under a transparent status bar.
     */
    public static void setupStatusBar(Activity activity) {
        Window window = activity.getWindow();
        // setStatusBarColor takes effect only with the translucent flag cleared and
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
        // No hide flags here: the status bar stays visible, but the content lays out beneath it.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    }

    public static void setupWindow(Activity activity) {
        setFullScreen(activity.getWindow());
    }

    /**
     * Keeps the layout clear of the system bars that setupWindow lets it run under.
     */
    public static void setupWindowInsets(Activity activity) {
        activity.getWindow().getDecorView().setFitsSystemWindows(true);
    }
}
