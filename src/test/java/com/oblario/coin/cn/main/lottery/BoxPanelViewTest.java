/*
 * Checks the lottery box panel and LotteryViewModel against the client config loaded in setUp. A
 * box's status depends on how many "lottery" actions ActionManager has counted, and a claim moves
 * a ready box to Rewarded and pays cash through FlowerUserManager. drawLottery records draws. The
 * panel test runs a real activity lifecycle so the rewards reach the views, while the other tests
 * read the view model directly.
 */
package com.oblario.coin.cn.main.lottery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.ixvirel.coin.cn.R;
import com.oblario.coin.cn.analytics.ActionManager;
import com.oblario.coin.cn.common.config.ConfigManager;
import com.oblario.coin.cn.common.http.api.bean.ConfigData.ClientConfigBean.LotteryWheelBean.BoxRewardListBean;
import com.oblario.coin.cn.main.profile.FlowerUserManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

import kotlin.Unit;

/**
 * The bundled client config has four boxes with wheel targets 5, 10, 15 and 20.
 */
@RunWith(RobolectricTestRunner.class)
public class BoxPanelViewTest {

    @Before
    public void setUp() {
        // The load callback does nothing. The tests rely on the config being in place once load
        // returns, because later assertions depend on its box targets.
        ConfigManager.instance.load(loaded -> Unit.INSTANCE);
    }

    private static void drawLottery(int times) {
        for (int i = 0; i < times; i++) {
            // Each call adds one to the "lottery" count that the box targets are compared against.
            ActionManager.INSTANCE.performAction("lottery");
        }
    }

    @Test
    public void readyBoxIsClaimedThroughConfirmDialog() {
        // Ten draws reach the targets 5 and 10 but not 15, so box1 is ready and box3 is not.
        drawLottery(10);
        // as when the panel is inflated in onCreate: the rewards arrive once the activity starts
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class).create();
        AppCompatActivity activity = controller.get();
        BoxPanelView panel = new BoxPanelView(activity);
        activity.setContentView(panel);
        controller.start().resume().visible();

        BoxView box1 = panel.findViewById(R.id.box1);
        assertEquals("ReadyReward", box1.getBoxBean().status);
        assertEquals("NotReady", ((BoxView) panel.findViewById(R.id.box3)).getBoxBean().status);
        TextView tip = panel.findViewById(R.id.boxPanelTip);
        assertEquals(View.VISIBLE, tip.getVisibility());
        // The tip counts the draws left to the next target: 15 − 10 = 5.
        assertEquals(activity.getString(R.string.prize_wheel_remain_tip, 5), tip.getText().toString());

        int cashBefore = FlowerUserManager.INSTANCE.getCash();
        // Clicking a ready box's button opens a confirm dialog. Confirming and idling must remove
        // the dialog, mark the box Rewarded, change its button text and raise the cash.
        box1.findViewById(R.id.button).performClick();
        View confirm = activity.findViewById(R.id.btn_confirm);
        assertNotNull(confirm);
        confirm.performClick();
        ShadowLooper.idleMainLooper();

        assertNull(activity.findViewById(R.id.btn_confirm));
        assertEquals("Rewarded", box1.getBoxBean().status);
        assertEquals(activity.getString(R.string.box_enable_open), ((TextView) box1.findViewById(R.id.buttonText)).getText().toString());
        assertTrue(FlowerUserManager.INSTANCE.getCash() > cashBefore);
    }

    @Test
    public void boxStatusFollowsLotteryCountAndClaim() {
        drawLottery(4);
        // Four draws stay below the first target of 5, so box 0 is NotReady.
        assertEquals("NotReady", new LotteryViewModel().getRewards().getValue().get(0).status);

        drawLottery(1);
        // A fresh view model is built to read statuses from the current count. Five draws equal
        // the first target, so a target is met on equality.
        LotteryViewModel viewModel = new LotteryViewModel();
        List<BoxRewardListBean> boxes = viewModel.getRewards().getValue();
        assertEquals(4, boxes.size());
        assertEquals("ReadyReward", boxes.get(0).status);
        assertEquals("NotReady", boxes.get(1).status);

        // a box that is not ready yet is not granted
        viewModel.claimReward(boxes.get(1));
        assertEquals("NotReady", viewModel.getRewards().getValue().get(1).status);

        // Claiming the ready box marks it Rewarded and posts a message.
        viewModel.claimReward(boxes.get(0));
        assertEquals("Rewarded", viewModel.getRewards().getValue().get(0).status);
        assertNotNull(viewModel.getMessage().getValue());
        // the claim is kept for the day
        assertEquals("Rewarded", new LotteryViewModel().getRewards().getValue().get(0).status);
    }

    @Test
    public void notReadyBoxShowsItsTarget() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        BoxPanelView panel = new BoxPanelView(activity);
        // This test records no draws, and box4's target of 20 is shown as its button text with the
        // arrow hidden. The panel is never started, so this text comes from construction alone.
        BoxView box4 = panel.findViewById(R.id.box4);
        assertEquals(activity.getString(R.string.box_target_count, 20), ((TextView) box4.findViewById(R.id.buttonText)).getText().toString());
        assertEquals(View.GONE, box4.findViewById(R.id.boxArrow).getVisibility());
    }
}
