/*
 * Tests FlowerUserManager, the singleton that holds the logged-in user's token and currency
 * balances, against what reaches the stored prefs and the Cocos JavaScript bridge. setUp logs out
 * and then logs in with fixed credentials, so each test starts from the same session. lastScript
 * idles the main looper and returns the latest script the bridge evaluated, which shows what the
 * game was told.
 */
package com.oblario.coin.cn.main.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.oblario.coin.cn.common.config.ConfigManager;
import com.oblario.coin.cn.common.pref.PrefStore;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;

@RunWith(RobolectricTestRunner.class)
public class FlowerUserManagerTest {
    private final FlowerUserManager manager = FlowerUserManager.INSTANCE;

    @Before
    public void setUp() {
        manager.logout();
        // This login yields token "token", user id "userId" and invite code "888", as
        // loginStoresTokenAndLogoutClearsIt asserts.
        manager.login("player", "secret", false, null);
    }

    private String lastScript() {
        // Scripts to the game are posted to the main looper, so it must be idled before reading.
        // The list must not be empty, or get throws.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> scripts = Cocos2dxJavascriptJavaBridge.getEvaluatedScripts();
        return scripts.get(scripts.size() - 1);
    }

    @Test
    public void loginStoresTokenAndLogoutClearsIt() {
        assertEquals("token", manager.getToken());
        assertEquals("userId", manager.getUserId());
        assertEquals("888", manager.getInviteCode());
        manager.logout();
        assertFalse(manager.hasToken());
        assertFalse(manager.isUserLoaded());
        // Logout clears the token and the loaded flag and tells the game through an onLogout
        // script.
        assertTrue(lastScript().contains("onLogout"));
    }

    @Test
    public void spendDiamondsUpToTheBalance() {
        manager.addCurrency("diamond", 30, 0);
        // Spending 31 from a balance of 30 is refused and leaves 30. Spending exactly 30 is
        // allowed and leaves 0.
        assertFalse(manager.spendDiamonds(31));
        assertEquals(30, manager.getDiamond());
        assertTrue(manager.spendDiamonds(30));
        assertEquals(0, manager.getDiamond());
        assertTrue(lastScript().contains("diamond"));
    }

    @Test
    public void currenciesAndRewardsReachPrefsAndGame() {
        manager.addCurrency("cash", 5, 5);
        manager.addCurrency("ingot", 2, 2);
        assertEquals(5, manager.getCash());
        assertEquals(2, manager.getIngot());
        assertTrue(lastScript().contains("ingot"));
        // the loaded user's ingots change by the delta, not by the total told to the game
        manager.addCurrency("ingot", 3, 9);
        // With deltas 2 and 3 applied, the user data must show 105 ingots, so the 9 passed as the
        // total is not written there.
        assertTrue(manager.getUserDataJson().contains("\"ingot\":105"));

        List<Object> granted = new ArrayList<>();
        // A request for 7 cash gives the callback type "cash" and amount 100, and the balance goes
        // from 5 to 105. The amount paid is therefore 100, not the requested 7.
        manager.grantTaskReward(false, "task", "cash", 7, (type, amount) -> {
            granted.add(type);
            granted.add(amount);
            return Unit.INSTANCE;
        });
        assertEquals(105, manager.getCash());
        assertEquals("cash", granted.get(0));
        assertEquals(100, granted.get(1));
    }

    @Test
    public void claimFlowerRewardPaysAConfiguredFlower() {
        // The config must be loaded so the "rose" flower is known. The callback is expected
        // exactly once, with true, and cash becomes 100.
        ConfigManager.instance.load(loaded -> Unit.INSTANCE);
        List<Boolean> results = new ArrayList<>();
        manager.claimFlowerReward("rose", ok -> {
            results.add(ok);
            return Unit.INSTANCE;
        });
        assertEquals(1, results.size());
        assertTrue(results.get(0));
        assertEquals(100, manager.getCash());
    }

    @Test
    public void syncDiamondsSeedsTheStoredCache() {
        ConfigManager.instance.load(loaded -> Unit.INSTANCE);
        // syncDiamonds sets diamonds to 100 in the user data. Adding 5 gives 105, which the game
        // script, getDiamond and the cached JSON in PrefStore (read with the false flag) all show.
        manager.syncDiamonds();
        assertTrue(manager.getUserDataJson().contains("\"diamond\":100"));
        manager.addCurrency("diamond", 5, 0);
        assertTrue(lastScript().contains("105"));
        assertEquals(105, manager.getDiamond());
        // stored encrypted for the next start
        assertEquals("{\"diamond\":105}", PrefStore.INSTANCE.getStringOrDefault("file_user", "KEY_CACHED_DATA", "", false));
    }
}
