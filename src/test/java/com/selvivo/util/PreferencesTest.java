/*
 * Checks that Preferences.runOnce runs its action only the first time a token is seen, even when
 * the default instance is fetched again for each call.
 */
package com.selvivo.util;

import static org.junit.Assert.assertEquals;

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
    public void runOnceRunsOncePerTokenAcrossInstances() {
        AtomicInteger runs = new AtomicInteger();
        Preferences.getDefault().runOnce(runs::incrementAndGet, "TOKEN_A");
        // The repeat of TOKEN_A is skipped, while the new token TOKEN_B runs once more.
        Preferences.getDefault().runOnce(runs::incrementAndGet, "TOKEN_A");
        assertEquals(1, runs.get());
        Preferences.getDefault().runOnce(runs::incrementAndGet, "TOKEN_B");
        assertEquals(2, runs.get());
    }
}
