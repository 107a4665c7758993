/*
 * Checks how DeviceIdentifier picks a unique id and keeps it. Each test starts from a store with
 * the id, its type and the OAID removed, and sets the Android ID through the settings provider. It
 * then calls initDefault and reads the id back from DeviceIdentifier and the type from the same
 * store. The type codes asserted are 1 for the IMEI, 2 for the Android ID and 0 for a random UUID.
 */
package com.tormerio.commons.identifier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.tormerio.app.framework.AppFramework;
import com.tormerio.commons.storage.PreferenceStorage;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/**
 * The unique id: IMEI (below Q), then OAID (the stand-in SDK refuses its certificate, so none),
 * then Android ID, then a random UUID; kept in the "framework_application" store.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppFramework.class)
public class DeviceIdentifierTest {

    private final PreferenceStorage store = PreferenceStorage.open("framework_application");

    /**
     * All three keys are removed before each test because a stored id is reused by later
     * initDefault calls, as the second half of the first test shows; without this, one test would
     * see the id chosen by another.
     */
    @Before
    public void clearStoredId() {
        store.remove("hs.app.application.uniqueId");
        store.remove("hs.app.application.uniqueId.type");
        store.remove("hs.app.application.oaid");
    }

    private void setAndroidId(String id) {
        // The tests rely on DeviceIdentifier reading back the value written here under the
        // ANDROID_ID key name.
        Settings.System.putString(AppFramework.getContext().getContentResolver(), Settings.Secure.ANDROID_ID, id);
    }

    @Test
    public void requestUniqueIdTakesAndroidIdWhenNoOaidAndKeepsIt() {
        setAndroidId("a1b2c3d4");
        DeviceIdentifier.initDefault();
        List<String> heard = new ArrayList<>();
        DeviceIdentifier.requestUniqueId((id, type) -> heard.add(id + "/" + type));

        // The callback joins id and type as id/type, so the trailing /2 marks the Android ID
        // source. With no OAID available, getOaid answers the empty string.
        assertEquals("a1b2c3d4/2", heard.get(0));
        assertEquals("a1b2c3d4", DeviceIdentifier.getUniqueId());
        assertEquals("a1b2c3d4", DeviceIdentifier.getAndroidId());
        assertEquals("", DeviceIdentifier.getOaid());
        assertEquals(2, store.getInt("hs.app.application.uniqueId.type", -1));

        // the next launch reuses the stored id even though the Android ID changed
        setAndroidId("ffff0000");
        // On this second initDefault the stored a1b2c3d4 wins over the new Android ID ffff0000,
        // and requestUniqueId reports it again with the stored type 2.
        DeviceIdentifier.initDefault();
        assertEquals("a1b2c3d4", DeviceIdentifier.getUniqueId());
        DeviceIdentifier.requestUniqueId((id, type) -> heard.add(id + "/" + type));
        assertEquals("a1b2c3d4/2", heard.get(1));
    }

    @Test
    public void invalidAndroidIdFallsBackToRandomUuid() {
        // An Android ID of 0000-0000 is not used, so the id falls through to a random version 4
        // UUID (the regex pins the 4 that opens the third group) with type 0.
        setAndroidId("0000-0000");
        DeviceIdentifier.initDefault();
        assertTrue(DeviceIdentifier.getUniqueId().matches("[0-9a-f]{8}-[0-9a-f]{4}-4[0-9a-f]{3}-[0-9a-f]{4}-[0-9a-f]{12}"));
        assertEquals(0, store.getInt("hs.app.application.uniqueId.type", -1));
    }

    @Test
    public void imeiComesFirstBelowQ() {
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is forced to P so that the IMEI branch, taken only below Q, runs inside
        // initDefault. The finally restores the real value for later tests in the JVM; the asserts
        // can run after the restore because the id is already chosen.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.P);
        try {
            // The IMEI is only reachable with READ_PHONE_STATE granted and a device id set on the
            // TelephonyManager. The Android ID is set as well, to show that the IMEI is preferred
            // over it.
            shadowOf(AppFramework.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
            TelephonyManager tm = (TelephonyManager) AppFramework.getContext().getSystemService(Context.TELEPHONY_SERVICE);
            shadowOf(tm).setDeviceId("865432101234567");
            setAndroidId("a1b2c3d4");
            DeviceIdentifier.initDefault();
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        assertEquals("865432101234567", DeviceIdentifier.getUniqueId());
        assertEquals("865432101234567", DeviceIdentifier.getDeviceId());
        assertEquals(1, store.getInt("hs.app.application.uniqueId.type", -1));
    }
}
