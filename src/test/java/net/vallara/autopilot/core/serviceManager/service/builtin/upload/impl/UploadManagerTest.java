/*
 * Runs an UploadManager against a local StandInServer and checks which stored events it sends, in
 * which batches and for which trigger. setUp starts the server over a temporary data folder,
 * builds a CoreManager, stops the SDK's own uploader and empties the EventStore. Each test then
 * saves events, starts its own manager aimed at the server, and reads the request bodies the
 * server writes as .txt files under its received folder. A status code written into events.status
 * sets the server's answer, and deleting the file restores normal answers.
 */
package net.vallara.autopilot.core.serviceManager.service.builtin.upload.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.robolectric.RuntimeEnvironment;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.ixvirel.standin.StandInServer;

import net.vallara.autopilot.core.AsyncRunner;
import net.vallara.autopilot.core.CoreManager;
import net.vallara.autopilot.core.SettingsImpl;
import net.vallara.autopilot.core.serviceManager.module.storage.event.EventStore;
import net.vallara.autopilot.core.serviceManager.module.storage.event.model.Event;
import net.vallara.autopilot.core.serviceManager.service.builtin.config.ConfigService;
import net.vallara.autopilot.core.serviceManager.service.builtin.device.DeviceInfoService;
import net.vallara.autopilot.core.serviceManager.service.builtin.event.EventDispatcher;
import net.vallara.autopilot.core.serviceManager.service.builtin.lifecycle.LifecycleService;
import net.vallara.autopilot.core.serviceManager.service.builtin.upload.EventUploadService;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Stored events go to the stand-in server on the upload triggers, 20 at most per request.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UploadManagerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    private StandInServer server;
    private File statusFile;
    private CoreManager coreManager;
    private EventStore store;
    private UploadManager manager;

    @Before
    public void setUp() throws Exception {
        File data = folder.newFolder("data");
        // The status file lives in the server's data folder; its parent directory is created here
        // so a test can write the file later.
        statusFile = new File(data, "autopilot/events.status");
        statusFile.getParentFile().mkdirs();
        server = StandInServer.start(0, data, folder.newFolder("received"));
        coreManager = new CoreManager(app);
        // the SDK's own uploader would send to the bundled URL: this test runs its own
        coreManager.getService(EventUploadService.class).stop();
        // Waits for AsyncRunner before the store is cleared, so work queued while the core started
        // has had its turn.
        drainAsync();
        store = coreManager.getModule(EventStore.class);
        store.clearEvents(false);
    }

    /**
     * Queues a countdown on AsyncRunner and waits up to 5 seconds for it. This lets earlier tasks
     * finish if the runner handles them in order, and fails the test if the runner does not get to
     * it in time.
     */
    private static void drainAsync() throws InterruptedException {
        final CountDownLatch drained = new CountDownLatch(1);
        AsyncRunner.runAsync(drained::countDown);
        assertTrue(drained.await(5, TimeUnit.SECONDS));
    }

    @After
    public void tearDown() {
        // manager stays null when a test never reached startManager, so only a manager that was
        // built is unregistered.
        if (manager != null) {
            manager.unregister();
        }
        server.stop();
    }

    private void startManager() throws InterruptedException {
        // Both the normal and the realtime URL point at the same server path, which is where
        // awaitBodies looks for request files.
        final String url = "http://127.0.0.1:" + server.getPort() + "/autopilot/events";
        ConfigService config = new ConfigService() {
            @Override
            public String getEventUrl() {
                return url;
            }

            @Override
            public String getRealtimeEventUrl() {
                return url;
            }
        };
        // Uses the core's own store, dispatcher, device info and lifecycle services, but the
        // ConfigService above, so requests go to the local server.
        manager = new UploadManager(app, store, coreManager.getService(EventDispatcher.class),
                coreManager.getService(DeviceInfoService.class), config, coreManager.getService(LifecycleService.class));
        // let the sdk_init dispatch run
        drainAsync();
    }

    private void save(String userId, int count) {
        // The user id is set before the events are built, so the DeviceInfo each event carries
        // holds it. That id comes back as the account_id the uploads are grouped by.
        new SettingsImpl(app).edit().setUserId(userId).apply();
        for (int i = 0; i < count; i++) {
            // Names are ev_, the user id and the index, for example ev_u10 through ev_u121 for 22
            // events of u1; a later test matches them by the ev_u1 prefix.
            store.save(Event.builder(app, "ev_" + userId + i, 0)
                    .setDeviceInfo(coreManager.getService(DeviceInfoService.class).getDeviceInfo()).build());
        }
    }

    /**
     * Null while the server is still writing the file.
     */
    private static JsonObject read(File file) throws Exception {
        // A partly written file may fail to parse, or parse as something other than an object;
        // both return null, so awaitBodies skips the file and polls again.
        try {
            JsonElement body = JsonParser.parseString(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            return body.isJsonObject() ? body.getAsJsonObject() : null;
        } catch (JsonParseException e) {
            return null;
        }
    }

    /**
     * Polls every 20 ms for up to 10 seconds until at least count parsable bodies exist. Files are
     * sorted by name before reading, so callers get the bodies in name order.
     */
    private List<JsonObject> awaitBodies(int count) throws Exception {
        File dir = new File(server.getReceivedDir(), "autopilot/events");
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            File[] files = dir.listFiles((d, name) -> name.endsWith(".txt"));
            if (files != null && files.length >= count) {
                List<JsonObject> bodies = new ArrayList<>();
                java.util.Arrays.sort(files);
                for (File file : files) {
                    JsonObject body = read(file);
                    if (body != null) {
                        bodies.add(body);
                    }
                }
                if (bodies.size() >= count) {
                    return bodies;
                }
            }
            Thread.sleep(20);
        }
        throw new AssertionError("server got fewer than " + count + " bodies");
    }

    private void awaitStoredCount(int count) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        // Waits up to 10 seconds for the non-realtime count to reach count, then asserts, so a
        // timeout fails showing the actual count.
        while (store.getEventCount(false, null) != count && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertEquals(count, store.getEventCount(false, null));
    }

    @Test
    public void startUploadsStoredEventsPerAccountInBatchesOf20() throws Exception {
        // 22 events for u1 and 3 for u2 split per account and at most 20 per request: u1 sends 20
        // and then 2, and u2 sends 3, giving three requests.
        save("u1", 22);
        save("u2", 3);
        startManager();

        List<JsonObject> bodies = awaitBodies(3);
        List<String> batches = new ArrayList<>();
        for (JsonObject body : bodies) {
            JsonObject meta = body.getAsJsonObject("req_meta");
            assertEquals("sdk_init", meta.get("request_reason").getAsString());
            // Each body's request_event_count must match the number of events it carries.
            assertEquals(meta.get("request_event_count").getAsInt(), body.getAsJsonArray("events").size());
            assertTrue(body.get("from_client").getAsBoolean());
            assertEquals(1, body.get("autopilot_id").getAsInt());
            batches.add(body.getAsJsonObject("uids").get("account_id").getAsString() + ":" + meta.get("request_event_count").getAsInt());
        }
        // Sorting removes any dependence on the order in which requests arrived; as strings, u1:2
        // sorts before u1:20.
        Collections.sort(batches);
        assertEquals("[u1:2, u1:20, u2:3]", batches.toString());
        // All 25 events leave the store once they are uploaded.
        awaitStoredCount(0);
    }

    @Test
    public void startUploadsStoredRealtimeEvents() throws Exception {
        // A send-immediately event is stored as realtime, so it is counted with
        // getEventCount(true, null), and start sends it too.
        store.save(Event.builder(app, "ev_now", 0).setSendImmediately(true).build());
        startManager();

        JsonObject body = awaitBodies(1).get(0);
        assertEquals("ev_now", body.getAsJsonArray("events").get(0).getAsJsonObject().get("event_name").getAsString());
        long end = System.currentTimeMillis() + 10000;
        while (store.getEventCount(true, null) != 0 && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertEquals(0, store.getEventCount(true, null));
    }

    @Test
    public void eventsStoredBeforeARestartAreEachUploadedOnce() throws Exception {
        save("u1", 25);
        // the restart: a new core over the same storage, whose isolated side runs the legacy upgrade
        coreManager = new CoreManager(app);
        coreManager.getService(EventUploadService.class).stop();
        drainAsync();
        store = coreManager.getModule(EventStore.class);
        startManager();
        // The isolated services start while the manager is already running, so both could handle
        // the 25 stored events. The names collected over at least two bodies must still be 25,
        // with no repeats.
        coreManager.startIsolatedServices();
        awaitStoredCount(0);

        List<String> uploaded = new ArrayList<>();
        for (JsonObject body : awaitBodies(2)) {
            for (JsonElement event : body.getAsJsonArray("events")) {
                String name = event.getAsJsonObject().get("event_name").getAsString();
                if (name.startsWith("ev_u1")) {
                    uploaded.add(name);
                }
            }
        }
        assertEquals(25, uploaded.size());
        assertEquals(25, new java.util.HashSet<>(uploaded).size());
    }

    @Test
    public void twentiethStoredEventTriggersUpload() throws Exception {
        startManager();
        // 19 stored events stay below the trigger: after 200 ms all 19 are still stored. The 20th
        // save then causes one upload with reason storage_20 carrying all 20.
        save("u1", 19);
        Thread.sleep(200);
        assertEquals(19, store.getEventCount(false, null));

        save("u1", 1);
        JsonObject body = awaitBodies(1).get(0);
        assertEquals("storage_20", body.getAsJsonObject("req_meta").get("request_reason").getAsString());
        assertEquals(20, body.getAsJsonArray("events").size());
        awaitStoredCount(0);
    }

    @Test
    public void failedUploadKeepsEventsForTheNextTrigger() throws Exception {
        // With 500 in the status file, the start upload fails. After the server has received that
        // body, all 3 events must still be stored 300 ms later.
        Files.write(statusFile.toPath(), "500".getBytes(StandardCharsets.UTF_8));
        save("u1", 3);
        startManager();
        awaitBodies(1);
        Thread.sleep(300);
        assertEquals(3, store.getEventCount(false, null));

        // the server is back; going to the background sends them again
        Files.delete(statusFile.toPath());
        // Entering the background retries the stored events with reason enter_bg. awaitBodies(2)
        // also counts the failed body, so the retry is the second file.
        coreManager.getService(EventDispatcher.class).dispatchEnterBackground(System.currentTimeMillis());
        List<JsonObject> bodies = awaitBodies(2);
        assertEquals("enter_bg", bodies.get(1).getAsJsonObject("req_meta").get("request_reason").getAsString());
        assertEquals(3, bodies.get(1).getAsJsonArray("events").size());
        awaitStoredCount(0);
    }
}
