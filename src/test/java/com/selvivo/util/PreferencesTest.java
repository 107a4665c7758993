package com.selvivo.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.tormerio.app.framework.AppFramework;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = AppFramework.class)
public class PreferencesTest {

    @Test
    public void storesTypedValuesPerFile() {
        Preferences prefs = Preferences.get("pref_test_file");
        prefs.putInt("count", 3);
        prefs.putString("name", "a");
        assertEquals(3, Preferences.get("pref_test_file").getInt("count"));
        assertEquals(0, Preferences.get("pref_test_other").getInt("count"));
        assertEquals(4, prefs.incrementAndGetInt("count"));
        assertEquals(1, prefs.incrementAndGetInt("fresh"));
        prefs.remove("name");
        assertFalse(prefs.contains("name"));
        assertEquals("d", prefs.getString("name", "d"));
    }

    @Test
    public void runOnceRunsOncePerTokenAcrossInstances() {
        AtomicInteger runs = new AtomicInteger();
        Preferences.getDefault().runOnce(runs::incrementAndGet, "TOKEN_A");
        Preferences.getDefault().runOnce(runs::incrementAndGet, "TOKEN_A");
        assertEquals(1, runs.get());
        Preferences.getDefault().runOnce(runs::incrementAndGet, "TOKEN_B");
        assertEquals(2, runs.get());
    }
}
