/*
 * Tests which screen LaunchActivity opens. With no saved token, the permission request comes
 * between four and five seconds after launch, and refusing every permission still leads to
 * LoginActivity. With a saved token and the permission step already done, launch loads config,
 * turns the game on, caches the new user's client data and opens AppActivity. Started activities
 * are read from the application's shadow.
 */
package com.oblario.coin.cn.main.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.oblario.coin.cn.common.config.ConfigManager;
import com.oblario.coin.cn.common.pref.PrefStore;
import com.oblario.coin.cn.main.profile.FlowerUserManager;
import com.selvivo.util.Preferences;

import org.cocos2dx.javascript.AppActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LaunchActivityTest {

    @Before
    public void setUp() {
        // Logging out in setUp means the first test starts with no token.
        FlowerUserManager.INSTANCE.logout();
    }

    private LaunchActivity launch() {
        // The launcher action and category give the activity the intent a home-screen launch would
        // give it.
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        return Robolectric.buildActivity(LaunchActivity.class, intent).setup().get();
    }

    private Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void firstRunAsksPermissionsThenWithoutTokenOpensLogin() {
        LaunchActivity activity = launch();
        // At four seconds no permission has been requested yet, and one more second brings the
        // request, so it comes between four and five seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(null, shadowOf(activity).getLastRequestedPermission());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertNotNull(request);
        // The request uses code 1002, and the test passes that code back with three denials.
        assertEquals(1002, request.requestCode);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});

        // Even with every permission denied, the launch still moves on to login.
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withTokenLoadsConfigAndOpensGame() {
        // A stored token makes the launch skip login, and pref_request_permission set to true
        // skips the permission request.
        Preferences.get("file_user").putString("KEY_TOKEN", "token");
        Preferences.getDefault().putBoolean("pref_request_permission", true);

        LaunchActivity activity = launch();
        // Five seconds is enough for the config load and the move to the game in this path.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));

        assertEquals(AppActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(activity.isFinishing());
        assertTrue(ConfigManager.instance.isGameOn());
        // the new user's diamonds from the client config are stored in the local cache
        assertEquals("{\"diamond\":100}", PrefStore.INSTANCE.getStringOrDefault("file_user", "KEY_CACHED_DATA", "", false));
    }
}
