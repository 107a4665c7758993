/*
 * Inflates a splash progress bar with a percent label and animates it on a handler loop.
 * scheduleStep posts advanceProgress every 40 ms, which adds stepSize and reposts itself until
 * progress reaches 990, then waits one second and calls the FinishListener. On Android P and later
 * every post carries one token so detaching can remove them. The loop starts in the constructor,
 * but the listener is read only when the final callback runs, so it can be set after construction.
 */
package com.oblario.coin.cn.main.progress;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.oblario.coin.cn.common.views.OutlineTextView;
import com.ixvirel.coin.cn.R;

import java.util.HashMap;

/**
 * @description splash页面的进度条，封装初始化逻辑，开放监听者回调
 */

public final class SplashProgressBar extends ConstraintLayout {
    private final Handler handler = new Handler();

    private FinishListener listener;
    private static final int SPLASH_TIME_INTERVAL = 40;
    /**
     * The field is static, so each construction recomputes it for all instances, and the
     * constructor replaces this initial value.
     */
    private static int stepSize = 18;

    public SplashProgressBar(Context context) {
        this(context, null);
    }

    public SplashProgressBar(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public SplashProgressBar(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.layout_splash_progress, this, true);
        ProgressBar progressBarLaunch = (ProgressBar) findCachedViewById(R.id.progressBarLaunch);
        // 步长按约 2000 毫秒走满进度条计算
        stepSize = (progressBarLaunch.getMax() * SPLASH_TIME_INTERVAL) / 2000;
        // With a max of 1000 the step is 1000 * 40 / 2000 = 20. A max below 50 rounds to 0, and
        // this line keeps the step at least 1 so the bar still advances.
        stepSize = stepSize > 0 ? stepSize : 1;

        ProgressBar progressBarLaunch1 = (ProgressBar) findCachedViewById(R.id.progressBarLaunch);
        OutlineTextView tvProgress = (OutlineTextView) findCachedViewById(R.id.tvProgress);
        scheduleStep(progressBarLaunch1, tvProgress);
    }

    /**
     * 递归更新进度条
     */
    private void advanceProgress(final ProgressBar progressBarLaunch, final OutlineTextView tvProgress) {
        // Once progress reaches 990 it is pinned there and no further step is posted, which ends
        // the loop; the label then reads 990 / 10 = 99%.
        if (progressBarLaunch.getProgress() >= 990) {
            progressBarLaunch.setProgress(990);
            postDelayedWithToken(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onProgressComplete();
                    }
                }
            }, 1000L);
        } else {
            // The animated setProgress overload exists only from Android N.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                progressBarLaunch.setProgress(progressBarLaunch.getProgress() + stepSize, true);
            } else {
                progressBarLaunch.setProgress(progressBarLaunch.getProgress() + stepSize);
            }
            scheduleStep(progressBarLaunch, tvProgress);
        }
        // This runs on both branches, and integer division shows whole percent, so 455 becomes
        // 45%.
        tvProgress.setText(((progressBarLaunch.getProgress() / 10) + "%"));
    }

    private void postDelayedWithToken(Runnable runnable, long time) {
        // The postDelayed overload that takes a token needs Android P. Older versions post
        // untagged, which is why cancelPending then clears everything on this handler.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            handler.postDelayed(runnable, PROGRESS_LOADING_TOKEN, time);
        } else {
            handler.postDelayed(runnable, time);
        }
    }


    private void cancelPending() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            handler.removeCallbacksAndMessages(PROGRESS_LOADING_TOKEN);
        } else {
            handler.removeCallbacksAndMessages(null);
        }
    }

    private static final String PROGRESS_LOADING_TOKEN = "PROGRESS_LOADING_TOKEN";

    private void scheduleStep(final ProgressBar progressBarLaunch, final OutlineTextView tvProgress) {
        postDelayedWithToken(new Runnable() {
            @Override
            public void run() {
                advanceProgress(progressBarLaunch, tvProgress);
            }
        }, SPLASH_TIME_INTERVAL);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Removing pending posts on detach stops the loop from touching detached views, and
        // clearing the listener keeps a late completion from firing.
        cancelPending();
        // 清空所有消息和回调.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            handler.removeCallbacksAndMessages(PROGRESS_LOADING_TOKEN);
        } else {
            handler.removeCallbacksAndMessages(null);
        }
        cancelPending();
        listener = null;
    }

    private HashMap findViewCache;

    public View findCachedViewById(int i) {
        if (this.findViewCache == null) {
            this.findViewCache = new HashMap();
        }
        // A lookup that found nothing is cached as null, which reads as a miss, so that id is
        // searched again on the next call.
        View view = (View) this.findViewCache.get(Integer.valueOf(i));
        if (view != null) {
            return view;
        }
        View findViewById = findViewById(i);
        this.findViewCache.put(Integer.valueOf(i), findViewById);
        return findViewById;
    }

    public void setIProgressListener(FinishListener finishListener) {
        this.listener = finishListener;
    }

    public interface FinishListener {
        void onProgressComplete();
    }


    public static final Companion companion = new Companion();

    public static final class Companion {
        private Companion() {
        }
    }
}
