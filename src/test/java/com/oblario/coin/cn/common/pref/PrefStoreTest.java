/*
 * Exercises PrefStore's encrypted per-user values: daily counters that reset with the day stamp,
 * string round trips and defaults, and a separate store for each logged-in user. Day stamps are
 * written directly into Preferences under MD5-hashed file and key names to act as a date change.
 */
package com.oblario.coin.cn.common.pref;

import static org.junit.Assert.assertEquals;

import com.oblario.coin.cn.common.http.crypto.AesCipher;
import com.oblario.coin.cn.main.profile.FlowerUserManager;
import com.selvivo.util.Preferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigInteger;
import java.security.MessageDigest;

@RunWith(RobolectricTestRunner.class)
public class PrefStoreTest {

    private static String md5(String text) throws Exception {
        byte[] bytes = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
        // Pads the hex digest to 32 characters, since BigInteger drops leading zero digits.
        return String.format("%32s", new BigInteger(1, bytes).toString(16)).replace(' ', '0');
    }

    @Test
    public void dailyCounterStartsAgainOnANewDay() throws Exception {
        FlowerUserManager.INSTANCE.logout();
        PrefStore.INSTANCE.increment("file_test", "KEY_COUNT", true);
        PrefStore.INSTANCE.increment("file_test", "KEY_COUNT", true);
        // The last argument true asks for the daily reset; two increments on the same day give 2.
        assertEquals(2, PrefStore.INSTANCE.getIntOrDefault("file_test", "KEY_COUNT", 0, true));

        // The day stamp is moved to an earlier day, as if the date had changed.
        Preferences.get(md5("file_test")).putString(md5("KEY_DATE_PREFIX_KEY_COUNT"), AesCipher.encrypt("20000101"));
        // With the stale stamp the count reads as the default 0, and the next increment starts it
        // again at 1.
        assertEquals(0, PrefStore.INSTANCE.getIntOrDefault("file_test", "KEY_COUNT", 0, true));
        PrefStore.INSTANCE.increment("file_test", "KEY_COUNT", true);
        assertEquals(1, PrefStore.INSTANCE.getIntOrDefault("file_test", "KEY_COUNT", 0, true));
        // without reset the count is kept whatever the day
        assertEquals(1, PrefStore.INSTANCE.getIntOrDefault("file_test", "KEY_COUNT", 0, false));
    }

    @Test
    public void stringsRoundTripEncrypted() {
        // Chinese text checks that the encrypted round trip keeps characters outside ASCII.
        PrefStore.INSTANCE.putString("file_test", "KEY_TEXT", "花园", false);
        assertEquals("花园", PrefStore.INSTANCE.getStringOrDefault("file_test", "KEY_TEXT", "", false));
    }

    @Test
    public void aStringNeverStoredGivesTheCallersDefault() {
        assertEquals("none", PrefStore.INSTANCE.getStringOrDefault("file_test", "KEY_NEVER_STORED", "none", false));
    }

    @Test
    public void eachUserReadsItsOwnStore() {
        FlowerUserManager.INSTANCE.logout();
        PrefStore.INSTANCE.putInt("file_owner", "KEY_DAYS", 3, false);
        // another user logs in during the same process
        Preferences.get("file_user").putString("KEY_TOKEN", "token_b");
        // The value 3 was written while logged out, so the store of the user with the new token
        // reads the default 0; after logout the first store is read again.
        assertEquals(0, PrefStore.INSTANCE.getIntOrDefault("file_owner", "KEY_DAYS", 0, false));
        FlowerUserManager.INSTANCE.logout();
        assertEquals(3, PrefStore.INSTANCE.getIntOrDefault("file_owner", "KEY_DAYS", 0, false));
    }
}
