/*
 * Builds a fresh list of box copies from the lottery wheel config on creation and after each
 * claim, and publishes it and user messages through LiveData. Each box's status comes from a
 * per-box rewarded flag keyed by wheel_target and today's lottery action count. claimReward checks
 * the status, marks the box, asks FlowerUserManager for the grant, and in the grant callback
 * stores the flag, posts the amount and reloads.
 */
package com.oblario.coin.cn.main.lottery;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.oblario.coin.cn.analytics.ActionManager;
import com.oblario.coin.cn.common.config.ConfigManager;
import com.oblario.coin.cn.common.http.api.bean.ConfigData.ClientConfigBean.LotteryWheelBean;
import com.oblario.coin.cn.common.http.api.bean.ConfigData.ClientConfigBean.LotteryWheelBean.BoxRewardListBean;
import com.oblario.coin.cn.common.pref.PrefStore;
import com.oblario.coin.cn.main.profile.FlowerUserManager;
import com.ixvirel.coin.cn.R;
import com.tormerio.app.framework.AppFramework;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;

/**
 * Box states of the lottery wheel: the client config gives the boxes, today's lottery count and the
 * boxes claimed today (both reset daily) give each one its status.
 */
public final class LotteryViewModel extends ViewModel {
    private static final String FILE_LOTTERY_BOX = "file_lottery_box";
    private static final String KEY_BOX_REWARDED_ = "KEY_BOX_REWARDED_";

    /**
     * Holds copies rather than the config beans, so setting status never changes the config.
     */
    private final MutableLiveData<List<BoxRewardListBean>> rewards = new MutableLiveData<>();
    /**
     * Texts for the view: the disabled-box hint or the claimed amount.
     */
    private final MutableLiveData<String> message = new MutableLiveData<>();

    public LotteryViewModel() {
        // Loads in the constructor, so observers see the list as soon as they subscribe, unless
        // the config has no boxes.
        loadRewards();
    }

    public final MutableLiveData<List<BoxRewardListBean>> getRewards() {
        return rewards;
    }

    public final MutableLiveData<String> getMessage() {
        return message;
    }

    /**
     * Grants the box's reward once, when it is ready; the box then shows as rewarded until the day
     * ends.
     */
    public final void claimReward(final BoxRewardListBean box) {
        // Any other status, e.g. NotReady or Rewarded, only posts the hint.
        if (!"ReadyReward".equals(box.status)) {
            message.setValue(AppFramework.getContext().getString(R.string.box_disabled_click));
            return;
        }
        // Set before the grant, so a second tap on the same object while the grant is pending is
        // refused.
        box.status = "Rewarded";
        FlowerUserManager.INSTANCE.grantTaskReward(false, box.task_name, box.reward_type, box.reward_value, (rewardType, amount) -> {
            // Keyed by wheel_target, so two boxes with the same target share one flag.
            PrefStore.INSTANCE.putInt(FILE_LOTTERY_BOX, KEY_BOX_REWARDED_ + box.wheel_target, 1, true);
            message.setValue(AppFramework.getContext().getString(R.string.box_reward_claimed, amount));
            // Reload replaces the list and picks up the flag just stored.
            loadRewards();
            return Unit.INSTANCE;
        });
    }

    private void loadRewards() {
        LotteryWheelBean wheel = ConfigManager.instance.getLotteryWheel();
        // Without config the LiveData keeps its last value, which is null before any load.
        if (wheel == null || wheel.box_reward_list == null) {
            return;
        }
        // Example: with targets 3, 5 and 10 and a count of 5, unclaimed boxes show ReadyReward,
        // ReadyReward and NotReady.
        int lotteryCount = ActionManager.INSTANCE.getActionCount("lottery");
        List<BoxRewardListBean> list = new ArrayList<>();
        for (BoxRewardListBean bean : wheel.box_reward_list) {
            BoxRewardListBean box = new BoxRewardListBean();
            box.reward_value = bean.reward_value;
            box.task_name = bean.task_name;
            box.reward_type = bean.reward_type;
            box.wheel_target = bean.wheel_target;
            // The stored flag is checked before the count, so a claimed box stays Rewarded even
            // though the count still meets its target.
            if (PrefStore.INSTANCE.getIntOrDefault(FILE_LOTTERY_BOX, KEY_BOX_REWARDED_ + bean.wheel_target, 0, true) > 0) {
                box.status = "Rewarded";
            } else if (lotteryCount >= bean.wheel_target) {
                box.status = "ReadyReward";
            } else {
                box.status = "NotReady";
            }
            list.add(box);
        }
        // LiveData.setValue must run on the main thread, so construction and claim callbacks have
        // to happen there.
        rewards.setValue(list);
    }
}
