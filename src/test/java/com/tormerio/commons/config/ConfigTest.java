/*
 * Reads the same config file through Config, HSConfig, AppConfig and RemoteConfig. It checks that
 * every reader returns the stored value for a path, and returns the caller's default when the path
 * is missing, runs past a leaf, or leads to a value of the wrong type.
 */
package com.tormerio.commons.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.tormerio.app.framework.AppFramework;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The framework config that AppFramework loads from assets/config.ya, read by path.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = AppFramework.class)
public class ConfigTest {

    @Test
    public void readsConfigFileByPathThroughEveryName() {
        assertTrue(Config.getInt(0, new String[]{"StandInServer", "Port"}) > 0);
        assertEquals("local", Config.getString("", new String[]{"Application", "Channel", "Store"}));
        // HSConfig takes the path as varargs; the Channel/Channel path also holds "local".
        assertEquals("local", HSConfig.optString("", "Application", "Channel", "Channel"));
        assertEquals("local", AppConfig.getString("", "Application", "Channel", "Store"));
        assertEquals("local", RemoteConfig.getString("", "Application", "Channel", "Store"));
        // The two reads pass opposite defaults, so equal answers show that both reach the same
        // stored value rather than falling back to their defaults.
        assertEquals(Config.getBoolean(false, new String[]{"libBrinoTor", "Enable"}), AppConfig.optBoolean(true, "libBrinoTor", "Enable"));
    }

    @Test
    public void answersDefaultForMissingPathOrOtherType() {
        assertEquals("dflt", Config.getString("dflt", new String[]{"Application", "NoSuchKey"}));
        // The path continues past a leaf value, so the default is returned.
        assertEquals("dflt", Config.optString("dflt", new String[]{"Application", "TxcUrl", "Deeper"}));
        // a map is not a string, a string is not a number or a boolean
        assertEquals("dflt", AppConfig.optString("dflt", "Application", "Rules"));
        // TestCaseName holds text, so the integer and boolean reads fall back to 7 and true.
        assertEquals(7, Config.getInt(7, new String[]{"libBrinoTor", "TestCaseName"}));
        assertTrue(RemoteConfig.getBoolean(true, "libBrinoTor", "TestCaseName"));
        assertTrue(RemoteConfig.getBoolean(true, "libBrinoTor", "Missing"));
        // getList answers null for a boolean leaf, but an empty list for a list that exists and is
        // empty.
        assertNull(RemoteConfig.getList("libBrinoTor", "Enable"));
        assertEquals(Arrays.asList(), RemoteConfig.getList("libBrinoTor", "TopicInfo"));
    }
}
