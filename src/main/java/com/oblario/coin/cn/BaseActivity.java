/*
 * Base activity that caches view lookups and serves resources adapted to a width of 360 through
 * DisplayMetricsHelper. At creation it lets the window draw into the display cutout and hides the
 * system bars. Pause and resume are reported to MobclickAgent.
 */
package com.oblario.coin.cn;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.oblario.coin.cn.display.DisplayMetricsHelper;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Field;
import java.util.HashMap;

import kotlin.jvm.internal.Intrinsics;

public class BaseActivity extends AppCompatActivity {
    /**
     * Maps Integer view ids to views. It is created on the first lookup.
     */
    private HashMap viewCache;

    public View findCachedViewById(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(Integer.valueOf(id));
        if (view != null) {
            return view;
        }
        View found = findViewById(id);
        // A null result is stored too, but a cached null reads as a miss, so a missing view is
        // looked up again on each call.
        this.viewCache.put(Integer.valueOf(id), found);
        return found;
    }

    @Override
    public Resources getResources() {
        // Each call adapts the resources again, with 360 passed as the width.
        Resources resources = DisplayMetricsHelper.adaptWidth(super.getResources(), 360);
        Intrinsics.checkExpressionValueIsNotNull(resources, "AdaptScreenUtils.adaptWi\u2026uper.getResources(), 360)");
        return resources;
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Window window = getWindow();
        Intrinsics.checkExpressionValueIsNotNull(window, "window");
        WindowManager.LayoutParams attributes = window.getAttributes();
        // Lay out into the display cutout and hide the system bars, via reflection
        try {
            // The fields are read by reflection. If any of them is missing, NoSuchFieldException
            // is caught and every step after that point is skipped.
            Field field = attributes.getClass().getField("layoutInDisplayCutoutMode");
            Intrinsics.checkExpressionValueIsNotNull(field, "lp.javaClass.getField(\"layoutInDisplayCutoutMode\")");
            Field declaredField = attributes.getClass().getDeclaredField("LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES");
            Intrinsics.checkExpressionValueIsNotNull(declaredField, "lp.javaClass.getDeclared\u2026CUTOUT_MODE_SHORT_EDGES\")");
            field.setInt(attributes, declaredField.getInt(null));
            // 1792 combines the platform flags LAYOUT_STABLE, LAYOUT_HIDE_NAVIGATION and
            // LAYOUT_FULLSCREEN, and 6 combines HIDE_NAVIGATION and FULLSCREEN. These are added to
            // the sticky immersive flag.
            int i = View.class.getDeclaredField("SYSTEM_UI_FLAG_IMMERSIVE_STICKY").getInt(null) | 1792 | 6;
            Window currentWindow = getWindow();
            Intrinsics.checkExpressionValueIsNotNull(currentWindow, "window");
            View decorView = currentWindow.getDecorView();
            Intrinsics.checkExpressionValueIsNotNull(decorView, "window.decorView");
            decorView.setSystemUiVisibility(i);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e2) {
            e2.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Matches the onResume call below so that the analytics library can time the page.
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
}
