/*
 * Checks that PreferenceStorage and MemoryStorage keep values apart by name. Each call opens or
 * creates a storage again by name, so a value written through one handle must be readable through
 * a later handle of the same name and absent under any other name.
 */
package com.tormerio.commons.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.tormerio.app.framework.AppFramework;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * PreferenceStorage and MemoryStorage over MMKV, initialised by AppFramework through StorageBase.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppFramework.class)
public class StorageTest {

    @Test
    public void preferenceStorageKeepsValuesByName() {
        PreferenceStorage.open("storage_test").putString("k", "v");
        PreferenceStorage.open("storage_test").putInt("n", 5);
        assertEquals("v", PreferenceStorage.open("storage_test").getString("k", ""));
        assertEquals(5, PreferenceStorage.open("storage_test").getInt("n", 0));
        assertTrue(PreferenceStorage.open("storage_test").contains("k"));
        // A different name sees none of storage_test's keys and answers the caller's default.
        assertEquals("", PreferenceStorage.open("storage_test_other").getString("k", ""));
        PreferenceStorage.open("storage_test").remove("k");
        assertFalse(PreferenceStorage.open("storage_test").contains("k"));
    }

    @Test
    public void memoryStorageSeparatesNames() {
        MemoryStorage.create("ad").putLong("count", 7L);
        MemoryStorage.create("ad").putBoolean("on", true);
        assertEquals(7L, MemoryStorage.create("ad").getLong("count", 0L));
        assertTrue(MemoryStorage.create("ad").getBoolean("on", false));
        // The other name answers the default 0, so the count of 7 stored under ad does not leak
        // across names.
        assertEquals(0L, MemoryStorage.create("other").getLong("count", 0L));
        MemoryStorage.create("ad").remove("count");
        // After remove, the key answers the caller's default -1 instead of the stored 7.
        assertEquals(-1, MemoryStorage.create("ad").getInt("count", -1));
    }
}
