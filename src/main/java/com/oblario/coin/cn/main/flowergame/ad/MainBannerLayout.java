/*
 * Banner view that inflates layout_main_banner into itself and can be added to an activity's
 * container view through the Companion. Child views are found through a lazily created id-to-view
 * cache. onDetachedFromWindow uses that cache to empty the express ad container when the banner
 * leaves the window. removeFromParent takes the banner out of its ViewGroup parent.
 */
package com.oblario.coin.cn.main.flowergame.ad;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.ixvirel.coin.cn.R;

import java.util.HashMap;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class MainBannerLayout extends ConstraintLayout {
    public static final MainBannerLayout.Companion Companion = new MainBannerLayout.Companion(null);
    /**
     * Created on first use in findCachedView and keyed by the boxed view id.
     */
    private HashMap viewCache;

    public View findCachedView(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View view = (View) this.viewCache.get(id);
        // A null from findViewById is stored too, but get still returns null for it, so a missing
        // id is searched again on every call.
        if (view == null) {
            view = this.findViewById(id);
            this.viewCache.put(id, view);
        }

        return view;
    }

    public final void removeFromParent() {
        ViewParent parent = this.getParent();
        if (parent != null) {
            // A parent that is not a ViewGroup is left alone, and an unattached banner does
            // nothing.
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(this);
            }
        }

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The cast expects express_ad_container to be a FrameLayout; when the id is not found the
        // container is null and nothing is cleared.
        FrameLayout container = (FrameLayout) this.findCachedView(R.id.express_ad_container);
        if (container != null) {
            container.removeAllViews();
        }

    }

    public static final MainBannerLayout attachTo(Activity aty, View view) {
        return Companion.attachTo(aty, view);
    }

    public MainBannerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Intrinsics.checkParameterIsNotNull(context, "context");
        inflate(context, R.layout.layout_main_banner, (ViewGroup) this);
    }

    public MainBannerLayout(Context context, AttributeSet attrs, int defStyleAttr, int mask, DefaultConstructorMarker marker) {
        // Kotlin default-argument constructor: mask bit 2 replaces attrs with null and bit 4
        // replaces defStyleAttr with 0.
        this(context, (mask & 2) != 0 ? null : attrs, (mask & 4) != 0 ? 0 : defStyleAttr);
    }

    public MainBannerLayout(Context context, AttributeSet attrs) {
        // Mask 4 defaults only defStyleAttr, so the three-argument constructor receives 0.
        this(context, attrs, 0, 4, null);
    }

    public static final class Companion {
        private Companion() {
        }

        /**
         * Only a ViewGroup view gets a new banner, added to fill it.
         * Otherwise null is returned and nothing is added.
         */
        public final MainBannerLayout attachTo(Activity aty, View view) {
            Intrinsics.checkParameterIsNotNull(aty, "aty");
            if (view != null && view instanceof ViewGroup) {
                // Mask 6 sets both bits, so attrs becomes null and defStyleAttr 0.
                MainBannerLayout banner = new MainBannerLayout(aty, null, 0, 6, null);
                ((ViewGroup) view).addView(banner, new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT));
                return banner;
            }
            return null;
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
