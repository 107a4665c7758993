/*
 * Checks through a CoreManager-built PrefsUserPropertyService that edits reach its reader and that
 * the store version rises by one per apply that changes a stored value. Empty strings and null
 * given to setters are expected to leave both the value and the version alone.
 */
package net.vallara.autopilot.core.serviceManager.service.identity.prefs;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.robolectric.RuntimeEnvironment;

import net.vallara.autopilot.core.CoreManager;
import net.vallara.autopilot.core.serviceManager.service.builtin.identity.UserPropertyReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PrefsUserPropertyServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void versionGoesUpOnlyWhenAValueChanges() {
        // A new CoreManager on the Robolectric application starts at version 0 with empty
        // defaults: "" for strings and an empty set for the IMEI set.
        PrefsUserPropertyService service = new CoreManager(app).getService(PrefsUserPropertyService.class);
        UserPropertyReader reader = service.getUserProperties();
        assertEquals("", reader.getOaid());
        assertEquals(Collections.emptySet(), reader.getOthersImei());
        assertEquals(0, service.getStore().getVersion());

        // One apply with three new values is expected to bump the version once, from 0 to 1.
        service.edit().setOaid("oaid-1").setAndroidId("aid-1").setOthersImei(new HashSet<>(Arrays.asList("i1", "i2"))).apply();
        assertEquals(1, service.getStore().getVersion());
        assertEquals("oaid-1", reader.getOaid());
        assertEquals(new HashSet<>(Arrays.asList("i1", "i2")), reader.getOthersImei());

        // same values, and empty ones that are dropped: no change, no bump
        service.edit().setOaid("oaid-1").setMac("").setPrimaryImei(null).apply();
        assertEquals(1, service.getStore().getVersion());
        assertEquals("", reader.getMac());

        // Only the MAC differs here, so the version goes from 1 to 2 and the android id set
        // earlier stays.
        service.edit().setMac("02:00:00:00:00:01").apply();
        assertEquals(2, service.getStore().getVersion());
        assertEquals("aid-1", reader.getAndroidId());
    }
}
