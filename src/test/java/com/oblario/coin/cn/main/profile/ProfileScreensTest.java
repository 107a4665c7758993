package com.oblario.coin.cn.main.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.oblario.coin.cn.main.feedback2.SoundManager;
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
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void profileShowsUserAndKeepsSoundToggle() {
        // the session start creates the music player; the host plays no media
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        ProfileActivity activity = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        assertEquals(FlowerUserManager.INSTANCE.getUserName(), text(activity, R.id.name));
        assertEquals("V" + AppInfo.getVersionName(), text(activity, R.id.version));

        boolean bgmMuted = SoundManager.getInstance().isBackgroundMuted();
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
        assertEquals(sound.getBackground().getConstantState(), again.findViewById(R.id.iv_sound).getBackground().getConstantState());

        activity.clickPrivacy(null);
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebLoadActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(com.ixvirel.coin.cn.R.string.settings_privacy_policy, web.getIntExtra("WEB_LOAD_TITLE", 0));
        activity.clickUserTerms(null);
        assertEquals(com.ixvirel.coin.cn.R.string.settings_optimized_user_agreement,
                shadowOf(activity).getNextStartedActivity().getIntExtra("WEB_LOAD_TITLE", 0));
        activity.clickLogout(null);
        assertNotNull(activity.findViewById(R.id.global_dialog));
    }

    @Test
    public void modifyInfoShowsAvatarAndName() {
        SettingsModifyInfoActivity activity = Robolectric.buildActivity(SettingsModifyInfoActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        assertNotNull(((ImageView) activity.findViewById(R.id.user_head_image_view)).getDrawable());
        assertEquals(FlowerUserManager.INSTANCE.getUserName(), text(activity, R.id.tv_user_name));
        assertEquals(activity.getString(com.ixvirel.coin.cn.R.string.settings_modify_binded), text(activity, R.id.tv_bind_weixin));
        activity.findViewById(R.id.save).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void bindAccountShowsBoundRows() {
        Intent intent = new Intent().putExtra("isWeixinBind", true);
        SettingsBindAccountActivity activity = Robolectric.buildActivity(SettingsBindAccountActivity.class, intent).setup().get();
        assertEquals(activity.getString(com.ixvirel.coin.cn.R.string.settings_modify_binded), text(activity, R.id.tv_bind_weixin));
        assertEquals(View.GONE, activity.findViewById(R.id.iv_arrow_weixin).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_arrow_qq).getVisibility());
    }
}
