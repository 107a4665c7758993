/*
 * Drives the profile and settings screens under Robolectric. It checks which activity each row or
 * button starts, which web page title it asks for, and that SoundManager's mute flags are kept
 * across pages. text reads a TextView's text. click clicks a view, idles the main looper and
 * returns the next intent started from that activity, or null when nothing started. The session
 * comes from the FlowerUserManager singleton, and the settings logout clears its token.
 */
package com.oblario.coin.cn.main.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.oblario.coin.cn.main.feedback2.SoundManager;
import com.oblario.coin.cn.main.login.LoginActivity;
import com.oblario.coin.cn.main.login.WebLoadActivity;
import com.tormerio.app.info.AppInfo;
import com.vioet.leo.coin.cn.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class ProfileScreensTest {

    private static String text(Activity activity, int id) {
        // If the id is missing, findViewById returns null and getText throws, so a removed view
        // fails loudly.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static Intent click(Activity activity, View view) {
        view.performClick();
        // The looper is idled before reading, so starts posted by the click are seen.
        ShadowLooper.idleMainLooper();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void profileShowsUserAndKeepsSoundToggle() {
        // the session start creates the music player; the host plays no media
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        ProfileActivity activity = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        assertEquals(FlowerUserManager.INSTANCE.getUserName(), text(activity, R.id.name));
        // The version is shown as "V" followed by AppInfo's version name.
        assertEquals("V" + AppInfo.getVersionName(), text(activity, R.id.version));

        boolean bgmMuted = SoundManager.getInstance().isBackgroundMuted();
        // Each toggle is checked against the state read just before it, so the test holds whatever
        // state earlier tests left. iv_bgm flips background music, and iv_sound flips game sound
        // and swaps its background drawable.
        activity.findViewById(R.id.iv_bgm).performClick();
        assertEquals(!bgmMuted, SoundManager.getInstance().isBackgroundMuted());
        boolean muted = SoundManager.getInstance().isGamingSoundMuted();
        View sound = activity.findViewById(R.id.iv_sound);
        Object icon = sound.getBackground().getConstantState();
        sound.performClick();
        assertEquals(!muted, SoundManager.getInstance().isGamingSoundMuted());
        assertNotEquals(icon, sound.getBackground().getConstantState());
        // a new page shows the kept state
        ProfileActivity again = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        // Drawables are compared by constant state, since each page inflates its own drawable
        // instance.
        assertEquals(sound.getBackground().getConstantState(), again.findViewById(R.id.iv_sound).getBackground().getConstantState());

        // The click handlers are called directly with a null view instead of through a view click.
        activity.clickPrivacy(null);
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebLoadActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(com.ixvirel.coin.cn.R.string.settings_privacy_policy, web.getIntExtra("WEB_LOAD_TITLE", 0));
        activity.clickUserTerms(null);
        assertEquals(com.ixvirel.coin.cn.R.string.settings_optimized_user_agreement,
                shadowOf(activity).getNextStartedActivity().getIntExtra("WEB_LOAD_TITLE", 0));
        // Logout from the profile only opens a confirmation dialog. The session is ended only by
        // the settings test's ok path.
        activity.clickLogout(null);
        assertNotNull(activity.findViewById(R.id.global_dialog));
    }

    @Test
    public void settingsRowsOpenTheirScreensAndDialogs() {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals("V" + AppInfo.getVersionName(), text(activity, R.id.tv_version_name));
        assertEquals(SettingsModifyInfoActivity.class.getName(),
                click(activity, activity.findViewById(R.id.modify_info)).getComponent().getClassName());
        assertEquals(SettingsBindAccountActivity.class.getName(),
                click(activity, activity.findViewById(R.id.bind_account)).getComponent().getClassName());
        // This row asks for settings_user_agreement, while the profile's terms link asks for
        // settings_optimized_user_agreement.
        assertEquals(com.ixvirel.coin.cn.R.string.settings_user_agreement,
                click(activity, activity.findViewById(R.id.user_agreement)).getIntExtra("WEB_LOAD_TITLE", 0));
        assertEquals(com.ixvirel.coin.cn.R.string.settings_privacy_policy,
                click(activity, activity.findViewById(R.id.privacy_policy)).getIntExtra("WEB_LOAD_TITLE", 0));
        // The version check row starts no activity.
        assertNull(click(activity, activity.findViewById(R.id.check_version)));

        // unregister: the 《…》 link opens the cancellation terms
        activity.findViewById(R.id.unregister_account).performClick();
        TextView agreement = activity.findViewById(R.id.tv_agreement);
        ClickableSpan[] links = ((Spanned) agreement.getText()).getSpans(0, agreement.length(), ClickableSpan.class);
        // The first span in the agreement text is the cancellation-terms link, which is titled
        // settings_unregister_title.
        links[0].onClick(agreement);
        assertEquals(com.ixvirel.coin.cn.R.string.settings_unregister_title,
                shadowOf(activity).getNextStartedActivity().getIntExtra("WEB_LOAD_TITLE", 0));
        // Refusing dismisses the unregister dialog.
        activity.findViewById(R.id.refuse).performClick();
        assertNull(activity.findViewById(R.id.global_dialog));

        // logout: ok ends the session and opens the login page
        activity.findViewById(R.id.logout).performClick();
        // Confirming logout starts LoginActivity and leaves the token empty.
        Intent login = click(activity, activity.findViewById(R.id.ok));
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("", FlowerUserManager.INSTANCE.getToken());
    }

    @Test
    public void modifyInfoShowsAvatarAndName() {
        SettingsModifyInfoActivity activity = Robolectric.buildActivity(SettingsModifyInfoActivity.class).setup().get();
        // The looper is idled so the avatar image is set before its drawable is checked.
        ShadowLooper.idleMainLooper();
        assertNotNull(((ImageView) activity.findViewById(R.id.user_head_image_view)).getDrawable());
        assertEquals(FlowerUserManager.INSTANCE.getUserName(), text(activity, R.id.tv_user_name));
        // The WeChat row shows the bound text for the logged-in user.
        assertEquals(activity.getString(com.ixvirel.coin.cn.R.string.settings_modify_binded), text(activity, R.id.tv_bind_weixin));
        // Saving finishes the page.
        activity.findViewById(R.id.save).performClick();
        assertTrue(activity.isFinishing());
    }
}
