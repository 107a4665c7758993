/*
 * Shows a dialog by adding a full-size FrameLayout to the activity's content view and inflating
 * the subclass's layout into it; dismissing removes that frame again. Subclasses choose the layout
 * and can return animator resources, which are played on the inflated content when the dialog
 * appears or disappears. The frame is created in show, so findView, setBackgroundColor and
 * showLoading depend on show having run first. The disappearing flag makes startDisappear run once
 * per instance.
 */
package com.oblario.coin.cn.common.base;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.vioet.leo.coin.cn.R;

/**
 * 弹窗基类：布局加在 Activity 的内容区之上，根视图 id 为 global_dialog
 */
public abstract class BaseDialog {

    private final Activity activity;
    /**
     * Created by show and null before it; setBackgroundColor and showLoading use it without a null
     * check.
     */
    private FrameLayout rootView;
    private View contentView;
    /**
     * Created on the first showLoading and reused after that.
     */
    private View loadingView;
    /**
     * Set when startDisappear begins and never cleared, so a second call, such as a double tap on
     * a bound view, is ignored.
     */
    private boolean disappearing;

    public BaseDialog(Activity activity) {
        this.activity = activity;
    }

    public abstract String getDialogType();

    /**
     * Layout resource that is inflated into the frame on every show.
     */
    public abstract int getLayoutId();

    public Activity getActivity() {
        return activity;
    }

    public void show() {
        // The activity's content frame; the dialog is added as its last child, so it draws above
        // the screen's own views.
        ViewGroup parent = activity.findViewById(android.R.id.content);
        rootView = new FrameLayout(activity);
        rootView.setId(R.id.global_dialog);
        // Touches stop at the dialog and do not reach the screen below.
        rootView.setClickable(true);
        // Inflating with rootView as parent but attachToRoot false gives the content FrameLayout
        // params from its XML; addView then attaches it.
        contentView = LayoutInflater.from(activity).inflate(getLayoutId(), rootView, false);
        rootView.addView(contentView);
        parent.addView(rootView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // 0 means no animation; subclasses override getAppearAnimRes to supply one.
        if (getAppearAnimRes() != 0) {
            Animator animator = AnimatorInflater.loadAnimator(activity, getAppearAnimRes());
            animator.setTarget(contentView);
            animator.start();
        }
        // Runs after the views are attached, so subclasses can look them up here.
        onShow();
    }

    protected void onShow() {
    }

    public void dismiss() {
        // Does nothing when show was never called or the frame has already been removed.
        if (rootView != null && rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
    }

    /**
     * Plays the disappear animation, if any, then dismisses.
     */
    public void startDisappear() {
        if (disappearing) {
            return;
        }
        disappearing = true;
        // With no animation, or before show has created the content, the dialog is dismissed at
        // once.
        if (getDisappearAnimRes() == 0 || contentView == null) {
            dismiss();
            return;
        }
        Animator animator = AnimatorInflater.loadAnimator(activity, getDisappearAnimRes());
        animator.setTarget(contentView);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Animator also calls onAnimationEnd after a cancel, so the dialog is removed
                // either way.
                dismiss();
            }
        });
        animator.start();
    }

    protected int getAppearAnimRes() {
        return 0;
    }

    protected int getDisappearAnimRes() {
        return 0;
    }

    @SuppressWarnings("unchecked")
    protected <T extends View> T findView(int id) {
        // The cast is unchecked: a wrong T fails with ClassCastException where the caller assigns
        // the result.
        return rootView == null ? null : (T) rootView.findViewById(id);
    }

    public <T extends View> T findViewById(int id) {
        return findView(id);
    }

    public void setBackgroundColor(int color) {
        rootView.setBackgroundColor(color);
    }

    /**
     * Each given view closes the dialog when clicked.
     */
    public void bindClick(View... views) {
        for (View view : views) {
            if (view != null) {
                // Every bound view triggers the same one-shot disappear; null entries are skipped.
                view.setOnClickListener(v -> startDisappear());
            }
        }
    }

    public void showLoading() {
        if (loadingView == null) {
            loadingView = new ProgressBar(activity);
            // Added after the content, so it draws on top of it, centred in the frame.
            rootView.addView(loadingView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }
        loadingView.setVisibility(View.VISIBLE);
    }

    public void hideLoading() {
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
    }

    public interface OnDismissListener {
        void onDismiss();
    }
}
