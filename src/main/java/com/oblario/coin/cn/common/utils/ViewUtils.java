/*
 * Small view effects: a scale-down while the view is pressed, an endless pulse, and a larger touch
 * target set up through the parent.
 */
package com.oblario.coin.cn.common.utils;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.TouchDelegate;
import android.view.View;

/**
 * 按钮按压反馈、呼吸动画、扩大点击区域
 */
public final class ViewUtils {

    private ViewUtils() {
    }

    /**
     * The view shrinks a little while pressed; the click itself still goes through.
     */
    public static void applyPressEffect(View view) {
        // Replaces any touch listener already set on the view.
        view.setOnTouchListener((v, event) -> {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    v.animate().scaleX(0.92f).scaleY(0.92f).setDuration(80).start();
                    break;
                case MotionEvent.ACTION_UP:
                // CANCEL also restores the scale, for example when a parent takes the gesture to
                // scroll.
                case MotionEvent.ACTION_CANCEL:
                    v.animate().scaleX(1f).scaleY(1f).setDuration(80).start();
                    break;
                default:
                    break;
            }
            // Returning false leaves the event unconsumed, so the view's own click handling still
            // runs.
            return false;
        });
    }

    /**
     * Scales the view up and down without end.
     */
    public static void bounce(View view) {
        // Each cycle goes from scale 1 to 1.08 and back to 1 over 800 ms.
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(view,
                PropertyValuesHolder.ofFloat(View.SCALE_X, 1f, 1.08f, 1f),
                PropertyValuesHolder.ofFloat(View.SCALE_Y, 1f, 1.08f, 1f));
        animator.setDuration(800);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.start();
    }

    /**
     * Grows the view's touch area by px on every side, through its parent's TouchDelegate.
     */
    public static void expandTouchArea(View view, int px) {
        View parent = (View) view.getParent();
        // Posted so it runs after layout, when getHitRect returns real bounds.
        parent.post(() -> {
            Rect rect = new Rect();
            view.getHitRect(rect);
            // A negative inset enlarges the rectangle: a 100x40 hit rect with px 10 becomes
            // 120x60.
            rect.inset(-px, -px);
            // A parent holds only one TouchDelegate, so expanding a second child of the same
            // parent replaces the first.
            parent.setTouchDelegate(new TouchDelegate(rect, view));
        });
    }
}
