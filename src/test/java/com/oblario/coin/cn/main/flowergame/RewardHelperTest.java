/*
 * Checks that grantReward adds a popup to the activity showing the amount with a plus sign, and
 * that the OK button removes it.
 */
package com.oblario.coin.cn.main.flowergame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import com.ixvirel.coin.cn.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RewardHelperTest {

    @Test
    public void grantRewardShowsTheAmountUntilClosed() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RewardHelper.instance.grantReward(activity, "diamond", 100, null, null);
        // An amount of 100 is shown as "+100".
        assertEquals("+100", ((TextView) activity.findViewById(R.id.tv_reward_amount)).getText().toString());

        activity.findViewById(R.id.btn_reward_ok).performClick();
        // Idling runs the close that the click queued, after which the popup's views are gone.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(activity.findViewById(R.id.tv_reward_amount));
    }
}
