/*
 * Checks the invite screen for a signed-in user: it shows the invite code after its label, copies
 * the code to the clipboard with a toast, and counts a wechat_share action when the share button
 * is used.
 */
package com.oblario.coin.cn.main.invite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.widget.TextView;

import com.oblario.coin.cn.analytics.ActionManager;
import com.oblario.coin.cn.main.profile.FlowerUserManager;
import com.vioet.leo.coin.cn.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class InviteActivityTest {

    @Test
    public void showsCopiesAndSharesTheInviteCode() {
        // Logging in first gives the user a non-empty invite code, which the screen and the
        // clipboard are compared against.
        FlowerUserManager.INSTANCE.login("player", "secret", false, null);
        String code = FlowerUserManager.INSTANCE.getInviteCode();
        assertTrue(code.length() > 0);
        InviteActivity activity = Robolectric.buildActivity(InviteActivity.class).setup().get();
        // The strings come from the com.ixvirel R class, while the view ids come from the R class
        // imported at the top.
        assertEquals(activity.getString(com.ixvirel.coin.cn.R.string.invite_my_invitation_code) + code,
                ((TextView) activity.findViewById(R.id.tv_my_invitation_code)).getText().toString());

        activity.findViewById(R.id.invite_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(code, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(activity.getString(com.ixvirel.coin.cn.R.string.profile_invite_code_copy_succ), ShadowToast.getTextOfLatestToast());

        // The count is read before the click, so the check is a rise of exactly one.
        int shares = ActionManager.INSTANCE.getActionCount("wechat_share");
        activity.findViewById(R.id.invite_by_wechat).performClick();
        assertEquals(shares + 1, ActionManager.INSTANCE.getActionCount("wechat_share"));
    }
}
