/*
 * Shows the lucky-gift dialog and runs its entry effects. The companion show() opens it only when
 * the activity has no view with the global_dialog id. onShow binds the close view, starts the glow
 * and both Lottie intro-then-loop chains, pops in the title and the button, and bounces the
 * button. It then sets the button's click logging and records the showing with ActionManager,
 * AppAnalytics, Autopilot and LuckyGiftHelper.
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
import com.oblario.coin.cn.analytics.ActionManager
import com.oblario.coin.cn.common.analytics.AppAnalytics
import com.oblario.coin.cn.common.base.BaseDialog
import com.oblario.coin.cn.common.utils.ViewUtils
import com.tormerio.commons.utils.Logger
import com.vioet.leo.coin.cn.R
import net.vallara.autopilot.Autopilot

class LuckyBoxDialog(aty: Activity) : BaseDialog(aty) {

    companion object {
        private val TAG = LuckyBoxDialog::class.java.simpleName

        /**
         * The lookup searches the activity's view tree, so any view already holding that id blocks
         * this dialog, not only another LuckyBoxDialog.
         */
        fun show(aty: Activity) {
            // 防止重复显示 dialog
            if (aty.findViewById<View>(R.id.global_dialog) != null) {

                Logger.log(TAG, "has dialog  return")
                return

            }

            LuckyBoxDialog(aty).show()

        }
    }

    override fun onShow() {
        super.onShow()

        bindClick(findViewById<View>(R.id.close))


        checkShowStyle()

        startRotation()

        playPopInAnimation(findViewById<View>(androidx.core.R.id.title))
        playPopInAnimation(findViewById<View>(R.id.button))

        ViewUtils.bounce(findViewById<View>(R.id.button))


        // The listener only logs the click; nothing in this handler dismisses the dialog.
        findViewById<View>(R.id.button).setOnClickListener {
            Autopilot.getInstance().getTopic("topic-83wlr5r9u").logEvent("luckygift1_click")
        }
        // These calls run on every onShow, so each showing is counted once in each of the four
        // trackers.
        ActionManager.INSTANCE.performAction("action_show_lucky_dialog")
        AppAnalytics.trackPage("MainPage", "LucyGiftShow")
        Autopilot.getInstance().getTopic("topic-83wlr5r9u").logEvent("luckygift1_show")
        LuckyGiftHelper.INSTANCE.recordLuckyDialogShown()
    }

    override fun getDialogType() = "lucky_gift_box"

    override fun getLayoutId() = com.ixvirel.coin.cn.R.layout.dialog_luck_box

    /**
     * Plays a squash-and-stretch entry in three chained phases. Phase one, 0–200 ms, takes X from
     * 0.31 to 1 and Y from 0.3596 to 1.16 while fading in. Phase two, 200–317 ms, moves X to 1.06
     * and Y to 0.84. Phase three, 317–434 ms, settles both at 1.
     */
    private fun playPopInAnimation(view: View) {
        val animatorSet = AnimatorSet()

        val d = 200

        val scaleX2 = ObjectAnimator.ofFloat(view, "scaleX", 0.31f, 1.0f)
        scaleX2.duration = d.toLong()
        scaleX2.interpolator = PathInterpolatorCompat.create(0.17f, 0f, 0.67f, 1f)

        val scaleY2 = ObjectAnimator.ofFloat(view, "scaleY", 0.3596f, 1.16f)
        scaleY2.duration = d.toLong()
        scaleY2.interpolator = PathInterpolatorCompat.create(0.17f, 0f, 0.67f, 1f)


        val scaleX3 = ObjectAnimator.ofFloat(view, "scaleX", 1.0f, 1.06f)
        scaleX3.startDelay = d.toLong()
        // d - 83 is 117, the same as the gap from d to d + 117, so phases two and three line up
        // only while d is 200; changing d alone leaves a gap or an overlap.
        scaleX3.duration = (d - 83).toLong()
        scaleX3.interpolator = PathInterpolatorCompat.create(0.17f, 0f, 0.83f, 1f)


        val scaleY3 = ObjectAnimator.ofFloat(view, "scaleY", 1.16f, 0.84f)
        scaleY3.startDelay = d.toLong()
        scaleY3.duration = (d - 83).toLong()
        scaleY3.interpolator = PathInterpolatorCompat.create(0.17f, 0f, 0.83f, 1f)


        val scaleX4 = ObjectAnimator.ofFloat(view, "scaleX", 1.06f, 1f)
        scaleX4.startDelay = (d + 117).toLong()
        scaleX4.duration = (d - 83).toLong()
        scaleX4.interpolator = PathInterpolatorCompat.create(0.17f, 0f, 0.83f, 1f)

        val scaleY4 = ObjectAnimator.ofFloat(view, "scaleY", 0.84f, 1f)
        scaleY4.startDelay = (d + 117).toLong()
        scaleY4.duration = (d - 83).toLong()
        scaleY4.interpolator = PathInterpolatorCompat.create(0.17f, 0f, 0.83f, 1f)


        val aphaAni = ObjectAnimator.ofFloat(view, "alpha", 0f, 1f)
        aphaAni.duration = (d).toLong()
        aphaAni.interpolator = PathInterpolatorCompat.create(0.33f, 0f, 0.67f, 1f)

        animatorSet.playTogether(scaleX2, scaleY2, scaleX3, scaleY3, scaleX4, scaleY4,aphaAni)
        // d / 12f is 16.67, so the whole set waits 216 ms after truncation before any of its
        // animators begins.
        animatorSet.startDelay = (d + d / 12f).toLong()

        animatorSet.start()

    }


    private fun checkShowStyle() {
        val lightView = findViewById<View>(R.id.light)
        val light = AnimatorSet()

        // The glow grows from 0.2 and fades in over 250 ms. It also turns once every 4983 ms
        // until the dialog closes, starting at the same moment.
        val scale = ValueAnimator.ofFloat(0.2f, 1f)
        // One animated value drives both axes, so the glow scales evenly.
        scale.addUpdateListener { animation ->
            val `val` = animation.animatedValue as Float
            lightView.scaleX = `val`
            lightView.scaleY = `val`
        }
        scale.interpolator = PathInterpolatorCompat.create(0.33f, 0f, 0.67f, 1f)
        scale.duration = 250

        val lightAph = ObjectAnimator.ofFloat(lightView, "alpha", 0f, 1f)
        lightAph.interpolator = PathInterpolatorCompat.create(0.33f, 0f, 0.67f, 1f)
        lightAph.duration = 250


        val autoRotate = ObjectAnimator.ofFloat(lightView, "rotation", 0f, 360f)
        autoRotate.duration = 4983
        // A rotation of 360 looks the same as 0, so each restart carries on the linear turn with
        // no visible jump.
        autoRotate.repeatMode = ValueAnimator.RESTART
        autoRotate.repeatCount = ValueAnimator.INFINITE
        autoRotate.interpolator = LinearInterpolator()

        light.playTogether(scale, lightAph, autoRotate)
        light.start()

        // The endless turn stops once the dialog leaves the window: on dismiss, or when the
        // activity goes.
        lightView.addOnAttachStateChangeListener(LuckyClockDialog.LightDetachListener(light))
    }

    /**
     * Runs two independent chains, box and pop, that start together: each intro Lottie plays once,
     * and when it ends it is hidden and its looping partner is shown and started.
     */
    private fun startRotation() {

        val showBox = findViewById<LottieAnimationView>(R.id.show_box)
        val loopBox = findViewById<LottieAnimationView>(R.id.loop_box)

        val showPop = findViewById<LottieAnimationView>(R.id.show_pop)
        val loopPop = findViewById<LottieAnimationView>(R.id.loop_pop)

        showBox.addAnimatorListener(
                object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        super.onAnimationEnd(animation)
                        // INVISIBLE keeps the space the intro view takes in the layout.
                        showBox.visibility = View.INVISIBLE
                        loopBox.visibility = View.VISIBLE
                        loopBox.playAnimation()
                    }

                }
        )
        showBox.playAnimation()

        showPop.addAnimatorListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                showPop.visibility = View.INVISIBLE
                loopPop.visibility = View.VISIBLE
                loopPop.playAnimation()

            }
        })

        showPop.playAnimation()
    }


}
