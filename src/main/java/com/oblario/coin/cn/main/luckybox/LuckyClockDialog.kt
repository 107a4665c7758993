/*
 * Shows a lucky gift dialog over an activity, runs its entrance animations and logs analytics when
 * it appears and when its button is pressed. Callers go through the companion's show, which will
 * not stack a second dialog. In onShow the dialog starts a growing, spinning light, plays an intro
 * Lottie clip that hands off to a looping one, and pops in the title and button. The spinning
 * light runs until its view detaches, and a listener then cancels its animator set.
 */
package com.oblario.coin.cn.main.luckybox

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.app.Activity
import android.view.View
import android.view.animation.LinearInterpolator
import androidx.core.view.animation.PathInterpolatorCompat
import com.airbnb.lottie.LottieAnimationView
import com.brinotor.dataanalytics.DataAnalytics
import com.oblario.coin.cn.analytics.ActionManager
import com.oblario.coin.cn.common.analytics.AppAnalytics
import com.oblario.coin.cn.common.base.BaseDialog
import com.oblario.coin.cn.common.utils.ViewUtils
import com.tormerio.commons.utils.Logger
import com.vioet.leo.coin.cn.R
import net.vallara.autopilot.Autopilot

class LuckyClockDialog(aty: Activity) : BaseDialog(aty) {

    companion object {
        private val TAG = LuckyClockDialog::class.java.simpleName
        /**
         * If a view with the global_dialog id is already attached to the activity, this call only
         * logs and returns.
         */
        fun show(aty: Activity) {
            if (aty.findViewById<View>(R.id.global_dialog) != null) {
                Logger.log(TAG, "has dialog  return")
                return
            }
            LuckyClockDialog(aty).show()
        }

    }

    override fun onShow() {
        super.onShow()
        bindClick(findViewById(R.id.close))
        ViewUtils.applyPressEffect(findViewById(R.id.button))
        startLightAnimation()
        playLottieAnimation()
        playPopInAnimation(findViewById(R.id.title))
        playPopInAnimation(findViewById(R.id.button))

        // The handler only logs the click to two analytics sinks; nothing here dismisses the
        // dialog.
        findViewById<View>(R.id.button)?.apply {
            setOnClickListener {
                logButtonClick()
                Autopilot.getInstance().getTopic("topic-83wlr5r9u").logEvent("luckygift2_click")
            }
        }
        // These run on every onShow, so each display is counted.
        ActionManager.INSTANCE.performAction("action_show_lucky_dialog")
        AppAnalytics.trackPage("MainPage", "LucyGiftShow")
        Autopilot.getInstance().getTopic("topic-83wlr5r9u").logEvent("luckygift2_show")
        LuckyGiftHelper.INSTANCE.recordLuckyDialogShown()
    }

    override fun getDialogType(): String {
        return "lucky_gift_clock"
    }

    override fun getLayoutId(): Int {
        return com.ixvirel.coin.cn.R.layout.dialog_luck_clock
    }

    // Scales and fades the view in with a short overshoot before settling at its normal size.
    private fun playPopInAnimation(view: View) {
        // The set runs in three phases. From 0 to 200 ms, scaleX goes 0.31 to 1, scaleY about 0.36
        // to 1.16 and alpha 0 to 1. From 200 to 317 ms the view squashes to scaleX 1.06 and scaleY
        // 0.84. From 317 to 434 ms both settle at 1.
        AnimatorSet().apply {
            playTogether(
                    ObjectAnimator.ofFloat(view, "scaleX", 0.31f, 1f).apply {
                        duration = 200
                        interpolator = PathInterpolatorCompat.create(0.17f, 0f, 0.67f, 1f)
                    },
                    ObjectAnimator.ofFloat(view, "scaleY", 0.3596f, 1.16f).apply {
                        duration = 200
                        interpolator = PathInterpolatorCompat.create(0.17f, 0f, 0.67f, 1f)
                    },
                    ObjectAnimator.ofFloat(view, "scaleX", 1.00f, 1.06f).apply {
                        startDelay = 200
                        duration = 117
                        interpolator = PathInterpolatorCompat.create(0.17f, 0f, 0.83f, 1f)
                    },
                    ObjectAnimator.ofFloat(view, "scaleY", 1.16f, 0.84f).apply {
                        startDelay = 200
                        duration = 117
                        interpolator = PathInterpolatorCompat.create(0.17f, 0f, 0.83f, 1f)
                    },
                    ObjectAnimator.ofFloat(view, "scaleX", 1.06f, 1f).apply {
                        startDelay = 317
                        duration = 117
                        interpolator = PathInterpolatorCompat.create(0.17f, 0f, 0.83f, 1f)
                    },
                    ObjectAnimator.ofFloat(view, "scaleY", 0.84f, 1f).apply {
                        startDelay = 317
                        duration = 117
                        interpolator = PathInterpolatorCompat.create(0.17f, 0f, 0.83f, 1f)
                    },
                    ObjectAnimator.ofFloat(view, "alpha", 0.00f, 1f).apply {
                        duration = 200
                        interpolator = PathInterpolatorCompat.create(0.33f, 0f, 0.67f, 1f)
                    }
            )
            // toLong truncates 216.66666 to 216 ms, so the view settles about 650 ms after the set
            // starts.
            startDelay = 216.66666f.toLong()
            start()
        }
    }

    private fun logButtonClick() {
        DataAnalytics.logEventWithParams("Boost_Click")
    }

    private fun playLottieAnimation() {
        val showLottie = findViewById<LottieAnimationView>(R.id.show_anim)
        val loopLottie = findViewById<LottieAnimationView>(R.id.loop_anim)
        // The loop view is made visible and played only by this listener, once the intro ends.
        showLottie.addAnimatorListener(ShowAnimEndListener(showLottie, loopLottie))
        showLottie.playAnimation()
    }

    // Swaps the intro animation for the looping one once the intro has finished.
    class ShowAnimEndListener(private val showView: LottieAnimationView, private val loopView: LottieAnimationView) : AnimatorListenerAdapter() {
        override fun onAnimationEnd(animation: Animator) {
            super.onAnimationEnd(animation)
            // INVISIBLE rather than GONE keeps the intro view's space, so the swap does not shift
            // the layout.
            showView.visibility = View.INVISIBLE
            loopView.visibility = View.VISIBLE
            loopView.playAnimation()
        }

    }

    private fun startLightAnimation() {
        val light = findViewById<View>(R.id.light)
        // For the first 250 ms the light grows from 0.2 to full scale and fades in. Alongside that
        // it turns 360 degrees every 4983 ms, linearly and without end, so the set never finishes
        // on its own.
        AnimatorSet().apply {
            playTogether(
                    ValueAnimator.ofFloat(0.2f, 1f).apply {
                        addUpdateListener(LightUpdateListener(light))
                        interpolator = PathInterpolatorCompat.create(0.33f, 0f, 0.67f, 1f)
                        duration = 250
                    },
                    ObjectAnimator.ofFloat(light, "alpha", 0f, 1f).apply {
                        interpolator = PathInterpolatorCompat.create(0.33f, 0f, 0.67f, 1f)
                        duration = 250
                    },
                    ObjectAnimator.ofFloat(light, "rotation", 0f, 360f).apply {
                        duration = 4983
                        repeatMode = ValueAnimator.RESTART
                        repeatCount = ValueAnimator.INFINITE
                        interpolator = LinearInterpolator()
                    }
            )
            // The detach listener receives this AnimatorSet, so cancelling it stops all three
            // animators, the endless rotation included.
            start()
            // The endless turn stops once the dialog leaves the window: on dismiss, or when the
            // activity goes.
            light.addOnAttachStateChangeListener(LightDetachListener(this))
        }
    }

    /**
     * One value is applied to both axes so the light scales uniformly; for example, a value of 0.6
     * sets scaleX and scaleY to 0.6.
     */
    class LightUpdateListener(private val light: View) : ValueAnimator.AnimatorUpdateListener {
        override fun onAnimationUpdate(animation: ValueAnimator) {
            val value = animation.animatedValue as Float
            light.scaleX = value
            light.scaleY = value
        }

    }

    /**
     * Attaching again does nothing, so once the set is cancelled the light stays still.
     */
    class LightDetachListener(private val light: Animator) : View.OnAttachStateChangeListener {
        override fun onViewAttachedToWindow(v: View) {
        }

        override fun onViewDetachedFromWindow(v: View) {
            light.cancel()
        }

    }
}
