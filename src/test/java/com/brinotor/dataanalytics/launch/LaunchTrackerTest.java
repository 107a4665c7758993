/*
 * Starts LaunchTracker on the Robolectric main looper and records each event it reports as JSON
 * keyed by event name, then checks which launch events appear after five seconds of looper time.
 * The previous OS and app versions in the inter-process preferences decide whether upgrade events
 * are expected. The location permission, the network provider and an unreachable HTTP proxy decide
 * the reported city.
 */
package com.brinotor.dataanalytics.launch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Looper;

import com.brinotor.dataanalytics.event.Event;
import com.brinotor.dataanalytics.utils.ProcessPrefs;
import com.tormerio.app.framework.AppFramework;
import com.tormerio.app.status.AppStatus;
import com.tormerio.commons.storage.PreferenceStorage;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLocationManager;

@RunWith(RobolectricTestRunner.class)
@Config(application = AppFramework.class)
public class LaunchTrackerTest {
    /**
     * Captured when the test instance is built, before any test swaps the handler, so tearDown can
     * put back the process-wide handler that later tests rely on.
     */
    private final Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();
    /**
     * Shared by every start() in a test, and a later event with the same name replaces the earlier
     * one, so the upgrade test clears it between launches.
     */
    private final Map<String, JSONObject> events = new LinkedHashMap<>();

    @After
    public void tearDown() {
        Thread.setDefaultUncaughtExceptionHandler(original);
    }

    @Test
    public void launchEventsAfterFiveSeconds() throws Exception {
        PreferenceStorage storage = ProcessPrefs.getInterProcessPrefs();
        // Zero in both slots means no recorded version, and the assertions below expect that to
        // produce no upgrade event.
        storage.putInt("MMKV_KEY_PREVIOUS_OS_VERSION", 0);
        storage.putInt("MMKV_KEY_PREVIOUS_APP_VERSION", 0);
        final Throwable[] delegated = new Throwable[1];
        // Installed before start() so the tracker sees it as the existing handler; the array cell
        // lets the lambda keep the crash it is handed.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> delegated[0] = e);

        start();
        assertEquals(AppStatus.isFirstLaunch(), events.containsKey("first_launch"));
        // No location permission: the city is "unknown".
        assertEquals("unknown", events.get("locate_success").getString("city"));
        // Nothing was recorded before, so no upgrade is told, and this launch's versions are kept.
        assertFalse(events.containsKey("os_upgrade"));
        assertFalse(events.containsKey("app_upgrade"));
        assertEquals(Build.VERSION.SDK_INT, storage.getInt("MMKV_KEY_PREVIOUS_OS_VERSION", 0));
        assertEquals(AppStatus.getVersionCode(), storage.getInt("MMKV_KEY_PREVIOUS_APP_VERSION", 0));

        RuntimeException crash = new RuntimeException("crash");
        // Calls whatever handler is now the default; the last assertion checks that the crash
        // still reaches the handler set above.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
        assertEquals("app_exception", events.get("app_exception").getString("event_name"));
        assertSame(crash, delegated[0]);
    }

    @Test
    public void aDisabledNetworkProviderTellsAnUnknownCity() throws Exception {
        locationManager().setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);

        start();
        assertEquals("unknown", events.get("locate_success").getString("city"));
    }

    @Test
    public void aFailedGeocodingRequestTellsAnUnknownCity() throws Exception {
        ShadowLocationManager locationManager = locationManager();
        locationManager.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        // No network: the request goes through a proxy on a closed local port.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
        }
        System.setProperty("http.proxyHost", "127.0.0.1");
        try {
            start();
            Location location = new Location(LocationManager.NETWORK_PROVIDER);
            location.setLatitude(31.2);
            location.setLongitude(121.5);
            locationManager.simulateLocation(location);
            // Waits at most 100 × 50 ms, about five seconds of real time, for the background
            // request to end, idling the main looper each pass so results posted back to it are
            // delivered.
            for (int i = 0; i < 100 && !events.containsKey("locate_success"); i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
        } finally {
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        }
        assertEquals("unknown", events.get("locate_success").getString("city"));
    }

    @Test
    public void upgradesAreToldOnceAgainstTheRecordedVersions() throws Exception {
        PreferenceStorage storage = ProcessPrefs.getInterProcessPrefs();
        // Each stored value is one below the current one, for example 32 against SDK 33, so both
        // upgrades are expected with the stored value as the previous version.
        storage.putInt("MMKV_KEY_PREVIOUS_OS_VERSION", Build.VERSION.SDK_INT - 1);
        storage.putInt("MMKV_KEY_PREVIOUS_APP_VERSION", AppStatus.getVersionCode() - 1);

        start();
        assertEquals(Build.VERSION.SDK_INT - 1, events.get("os_upgrade").getInt("previous_os_version"));
        assertEquals(AppStatus.getVersionCode() - 1, events.get("app_upgrade").getInt("previous_version_code"));

        events.clear();
        // The first launch wrote the current versions back, so the same storage no longer holds an
        // older version.
        start();
        assertFalse(events.containsKey("os_upgrade"));
        assertFalse(events.containsKey("app_upgrade"));
    }

    /** Grants the location permission and returns the location manager's shadow. */
    private static ShadowLocationManager locationManager() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        return shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE));
    }

    private void start() throws Exception {
        new LaunchTracker().start(Looper.getMainLooper(), new LaunchTracker.LaunchListener() {
            @Override
            public void onEvent(Event event) {
                try {
                    // The event column of the content values holds the JSON text; a parse failure
                    // is rethrown as an error rather than dropped.
                    JSONObject json = new JSONObject(event.toContentValues().getAsString("event"));
                    events.put(json.getString("event_name"), json);
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
            }
        });
        // Moves the main looper's clock on by five seconds, running every task posted with a delay
        // up to that long.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
    }
}
