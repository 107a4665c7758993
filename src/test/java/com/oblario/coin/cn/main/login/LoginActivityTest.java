/*
 * Drives LoginActivity under Robolectric through its sign-in, sign-up, privacy-link and WeChat
 * paths, checking toasts, the session held by the FlowerUserManager singleton and the next
 * activity started. setUp logs the singleton out before building the activity, so each test starts
 * with no token. The signIn helper ticks the agreement box, opens the sign-in form, fills both
 * fields, submits, and then drains the main looper so posted work has run before any assertion.
 * Toasts and started activities are read from Robolectric's application-wide records, so each
 * check looks only at the latest entry.
 */
package com.oblario.coin.cn.main.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.ixvirel.coin.cn.wxapi.WXEntryActivity;
import com.oblario.coin.cn.main.profile.FlowerUserManager;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tormerio.commons.config.RemoteConfig;
import com.tormerio.commons.notification.NotificationCenter;
import com.tormerio.commons.utils.HSBundle;
import com.vioet.leo.coin.cn.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    private LoginActivity activity;

    @Before
    public void setUp() {
        // Logging out must come before the activity is built: the manager is a process-wide
        // singleton, and a token left over from another test would make every hasToken assertion
        // meaningless.
        FlowerUserManager.INSTANCE.logout();
        activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    /**
     * Takes the next intent from the application's record of started activities, or null when none
     * was started; signInWithEmptyFieldsIsRefused relies on that null.
     */
    private Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * The box has to be ticked before button_signin is clicked, because signInNeedsTheAgreement
     * shows that an unticked click only toasts. The fields exist once the form is open, and btn
     * submits them.
     */
    private void signIn(String name, String pwd) {
        ((CheckBox) activity.findViewById(R.id.cb)).setChecked(true);
        activity.findViewById(R.id.button_signin).performClick();
        ((EditText) activity.findViewById(R.id.et_name)).setText(name);
        ((EditText) activity.findViewById(R.id.et_pwd)).setText(pwd);
        activity.findViewById(R.id.btn).performClick();
        // Running the posted work here makes login results and activity starts visible to the
        // caller's assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void signInNeedsTheAgreement() {
        // The agreement is not ticked here, so the click must stop at the toast.
        activity.findViewById(R.id.button_signin).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // No global dialog may be added. The toast is the only expected effect.
        assertNull(activity.findViewById(R.id.global_dialog));
        assertEquals("请先同意隐私政策和服务条款", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void signInWithEmptyFieldsIsRefused() {
        // Each field is checked on its own. A blank name with a password gives the name toast, and
        // a name with a blank password gives the password toast. Neither attempt may store a token
        // or start an activity.
        signIn("", "pwd");
        assertEquals("请输入用户名", ShadowToast.getTextOfLatestToast());
        signIn("player", "");
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        assertFalse(FlowerUserManager.INSTANCE.hasToken());
        assertNull(nextStarted());
    }

    @Test
    public void signInLogsInAndReturnsToLaunch() {
        signIn("player", "secret");
        assertTrue(FlowerUserManager.INSTANCE.hasToken());
        // The stored name is the fixed value asserted here, not the typed "player".
        assertEquals("游客888", FlowerUserManager.INSTANCE.getUserName());
        Intent intent = nextStarted();
        assertEquals(LaunchActivity.class.getName(), intent.getComponent().getClassName());
        // LaunchActivity is told through the boolean extra that it came from login, and the login
        // page finishes itself.
        assertTrue(intent.getBooleanExtra("extra_from_login", false));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void signUpChecksTheConfirmation() {
        ((CheckBox) activity.findViewById(R.id.cb)).setChecked(true);
        // Sign-up mode adds the et_pwd_confirm field. The mismatch between "secret" and "other" is
        // refused before any login. The looper is not idled, so the toast must be shown during the
        // click itself.
        activity.findViewById(R.id.button_signup).performClick();
        ((EditText) activity.findViewById(R.id.et_name)).setText("player");
        ((EditText) activity.findViewById(R.id.et_pwd)).setText("secret");
        ((EditText) activity.findViewById(R.id.et_pwd_confirm)).setText("other");
        activity.findViewById(R.id.btn).performClick();
        assertEquals("两次密码输入不一致", ShadowToast.getTextOfLatestToast());
        assertFalse(FlowerUserManager.INSTANCE.hasToken());
    }

    @Test
    public void privacyLinksOpenTheConfiguredPages() {
        TextView text = activity.findViewById(R.id.login_privacy_text_with_link);
        // Exactly two clickable spans are expected in the agreement text, and the one at index 1
        // in span order is the privacy-policy link.
        ClickableSpan[] links = ((Spanned) text.getText()).getSpans(0, text.length(), ClickableSpan.class);
        assertEquals(2, links.length);
        links[1].onClick(text);
        Intent intent = nextStarted();
        assertEquals(WebLoadActivity.class.getName(), intent.getComponent().getClassName());
        // The expected URL is whatever RemoteConfig holds under Application/Rules/PrivacyUrl, with
        // "" as the default, so the test follows the configured value.
        assertEquals(RemoteConfig.getString("", new String[]{"Application", "Rules", "PrivacyUrl"}), intent.getStringExtra("WEB_LOAD_URL"));
        // The title travels as a string resource id and is read back with 0 as the default.
        assertEquals(com.ixvirel.coin.cn.R.string.settings_privacy_policy, intent.getIntExtra("WEB_LOAD_TITLE", 0));
    }

    @Test
    public void weChatLoginResultWithoutCodeFails() {
        // A login result carrying an empty code counts as a failure: it shows the network-error
        // toast and stores no token. The notification goes through NotificationCenter, and the
        // looper is idled so the activity's listener runs.
        HSBundle bundle = new HSBundle();
        bundle.putString("bundle_login_result_code", "");
        NotificationCenter.sendNotification("notification_we_chat_login_result", bundle);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(com.ixvirel.coin.cn.R.string.network_error_reload_msg), ShadowToast.getTextOfLatestToast());
        assertFalse(FlowerUserManager.INSTANCE.hasToken());
    }

    @Test
    public void weChatEntryPostsTheCodeAndLoginFollows() {
        // The WeChat callback activity is built separately. onResp with ERR_OK and a code must
        // finish that activity and hand the code on to the LoginActivity that is still open.
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        resp.code = "wx-code";
        entry.onResp(resp);
        assertTrue(entry.isFinishing());

        // Advancing the looper clock by 5 seconds lets delayed work between the two activities
        // complete. After that the session has a token, LaunchActivity is started and the login
        // page finishes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(FlowerUserManager.INSTANCE.hasToken());
        assertEquals(LaunchActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
