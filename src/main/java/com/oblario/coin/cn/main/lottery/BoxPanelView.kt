/*
 * Shows a panel of four reward boxes that follow the reward list published by a LotteryViewModel
 * and gives each box a click action matching its status. When the host is a FragmentActivity, the
 * view observes that model: reward updates refresh the boxes and messages appear as toasts.
 * Claiming a ready box opens a ConfirmDialog whose confirm button calls the model. A tip line
 * shows how many more "lottery" actions are needed for the next unmet target, and child views are
 * looked up once and then cached by id.
 */
package com.oblario.coin.cn.main.lottery

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProviders
import com.oblario.coin.cn.analytics.ActionManager
import com.oblario.coin.cn.common.http.api.bean.ConfigData.ClientConfigBean.LotteryWheelBean.BoxRewardListBean
import com.ixvirel.coin.cn.R
import com.selvivo.util.Toasts

class BoxPanelView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * Created lazily in findCachedView and maps each view id to the view found for it.
     */
    private var viewCache: HashMap<Int, View>? = null

    private var notReadyClick: (box: BoxRewardListBean?) -> Unit = {}
    private var readyRewardClick: (box: BoxRewardListBean?) -> Unit = {}
    private var rewardedClick: (box: BoxRewardListBean?) -> Unit = {}

    private var viewModel: LotteryViewModel? = null

    init {
        View.inflate(context, R.layout.layout_box_panel, this)
        if (context is FragmentActivity) {
            // The model is scoped to the activity, so other views in that activity get the same
            // instance and see the same rewards and messages.
            viewModel = ViewModelProviders.of(context).get(LotteryViewModel::class.java).also { viewModel ->
                viewModel.rewards.observe(context, { rewards ->
                    rewards?.let { updateBoxes(it) }
                })
                viewModel.message.observe(context, {
                    Toasts.showToast(it)
                })
            }
        }
        // Replaces the empty default handlers, so boxes updated later get these actions.
        initClickHandlers()
    }

    private fun initClickHandlers() {
        notReadyClick = { box ->
            Toasts.showToast(R.string.box_disabled_click)
        }

        // Does nothing if the box is null or the host is not an AppCompatActivity. The reward is
        // claimed only after the user confirms.
        readyRewardClick = { box ->
            if (box != null) {
                (context as? AppCompatActivity)?.let { activity ->
                    ConfirmDialog(activity).run {
                        setRewardValue(box.reward_value)
                        setConfirmListener {
                            viewModel?.claimReward(box)
                        }
                        show()
                    }
                }
            }
        }

        rewardedClick = { box ->
            Toasts.showToast(R.string.box_enabled_open_click)
        }
    }

    private fun updateBoxes(list: List<BoxRewardListBean>) {
        val boxes = listOf<BoxView>(
                findCachedView(R.id.box1) as BoxView,
                findCachedView(R.id.box2) as BoxView,
                findCachedView(R.id.box3) as BoxView,
                findCachedView(R.id.box4) as BoxView)
        val size = boxes.size
        // A list whose length differs from the four boxes is ignored and leaves every box
        // unchanged.
        if (size != list.size) {
            return
        }
        // stays true only while no box is still waiting for its target
        var notReadyState = true
        val tmpList = ArrayList<Int>()
        for (index in 0 until size) {
            val boxView = boxes[index]
            val boxBean = list[index]
            tmpList.add(boxBean.wheel_target)
            val status = boxBean.status
            if (status != null) {
                // Only NotReady boxes get a targetCount. An unknown status keeps the box's
                // previous state and handler, but the bean is still stored below.
                when (status) {
                    "NotReady" -> {
                        notReadyState = false
                        boxView.targetCount = boxBean.wheel_target
                        boxView.updateState(status, notReadyClick)
                    }
                    "ReadyReward" -> {
                        boxView.updateState(status, readyRewardClick)
                    }
                    "Rewarded" -> {
                        boxView.updateState(status, rewardedClick)
                    }
                }
            }
            boxView.boxBean = boxBean
        }
        val tvTip = findCachedView(R.id.boxPanelTip) as TextView
        if (notReadyState) {
            tvTip.visibility = View.GONE
        } else {
            tvTip.visibility = View.VISIBLE
            // show the remaining count towards the first target not yet reached
            for (i in 0 until tmpList.size) {
                val target = tmpList[i]
                // Example: with targets 5, 10, 20 and 30 and a count of 7, the first remain is -2,
                // so it is skipped, and the second is 3, so the tip shows 3. If every target is
                // already met, the tip keeps its previous text.
                val remain = target - ActionManager.INSTANCE.getActionCount("lottery")
                if (remain > 0) {
                    tvTip.text = context.getString(R.string.prize_wheel_remain_tip, remain)
                    break
                }
            }
        }
    }

    /**
     * A looked-up id that is missing from the layout throws at the non-null assertion instead of
     * returning null.
     */
    fun findCachedView(viewId: Int): View {
        var cache = viewCache
        if (cache == null) {
            cache = HashMap()
            viewCache = cache
        }
        var view = cache[viewId]
        if (view == null) {
            view = findViewById<View>(viewId)!!
            cache[viewId] = view
        }
        return view
    }

}
