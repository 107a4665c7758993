/*
 * Checks ActionManager's per-action counters and the JavaScript it hands to the game through
 * Cocos2dxJavascriptJavaBridge, which keeps each evaluated script. Every test starts logged out
 * with the config loaded, and compares only the scripts recorded since its own start.
 */
package com.oblario.coin.cn.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.oblario.coin.cn.common.config.ConfigManager;
import com.oblario.coin.cn.common.http.crypto.AesCipher;
import com.oblario.coin.cn.main.profile.FlowerUserManager;
import com.selvivo.util.Preferences;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.List;
import java.util.concurrent.TimeUnit;

import kotlin.Unit;

@RunWith(RobolectricTestRunner.class)
public class ActionManagerTest {

    @Before
    public void setUp() {
        FlowerUserManager.INSTANCE.logout();
        // The callback returns Unit because the loader takes a Kotlin function; its result is
        // ignored.
        ConfigManager.instance.load(loaded -> Unit.INSTANCE);
    }

    /** The scripts handed to the Cocos stand-in since the given count. */
    private static List<String> scriptsSince(int count) {
        List<String> scripts = Cocos2dxJavascriptJavaBridge.getEvaluatedScripts();
        // A view of the shared list from the given index on; count must not exceed its size.
        return scripts.subList(count, scripts.size());
    }

    @Test
    public void performActionCountsAndTellsTheGame() {
        // Earlier tests leave scripts in the shared list, so its size is noted first.
        int before = Cocos2dxJavascriptJavaBridge.getEvaluatedScripts().size();
        assertEquals(0, ActionManager.INSTANCE.getActionCount("wechat_share"));
        ActionManager.INSTANCE.performAction("wechat_share");
        ActionManager.INSTANCE.performAction("wechat_share");
        assertEquals(2, ActionManager.INSTANCE.getActionCount("wechat_share"));

        // the task check runs a second later and hands the count of the configured task to the game
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        // The 2 is the count from the two actions above.
        assertTrue(scriptsSince(before).contains("if(window['GameManager']){window['GameManager'].onTaskUpdated(2,'1')}"));
    }

    @Test
    public void clockInActionCountsADayAndTellsTheGame() {
        int before = Cocos2dxJavascriptJavaBridge.getEvaluatedScripts().size();
        ActionManager.INSTANCE.performAction("clock_in");
        // idle() runs only what is already due, so the clock-in script is expected without any
        // delay.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(scriptsSince(before).contains("if(window['GameManager']){window['GameManager'].onClockInUpdated(1,1)}"));
    }

    @Test
    public void countsStartAgainOnANewDay() throws Exception {
        ActionManager.INSTANCE.performAction("wechat_share");
        assertEquals(1, ActionManager.INSTANCE.getActionCount("wechat_share"));

        // The day stamp of the counter is moved to an earlier day, as if the date had changed.
        Preferences.get(md5("file_action_mgr")).putString(md5("KEY_DATE_PREFIX_KEY_ACTION_wechat_share"), AesCipher.encrypt("20000101"));
        // The stale day stamp makes the stored count read as 0, and the next action starts it
        // again at 1.
        assertEquals(0, ActionManager.INSTANCE.getActionCount("wechat_share"));
        ActionManager.INSTANCE.performAction("wechat_share");
        assertEquals(1, ActionManager.INSTANCE.getActionCount("wechat_share"));
    }

    private static String md5(String text) throws Exception {
        byte[] bytes = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
        // The hex string drops leading zero digits, so it is padded to 32 characters: a digest
        // starting with byte 0x0a gives 31 digits, and one leading 0 is added.
        return String.format("%32s", new BigInteger(1, bytes).toString(16)).replace(' ', '0');
    }
}
