/*
 * Drives CoreManager.startIsolatedServices against prepared disk state and checks what it leaves
 * behind. The first test seeds two legacy JSON files and a remote-config record for a topic that
 * is no longer known. It then expects the legacy case ids moved into topic records and
 * remote-config records, both files deleted, the stale record dropped, and a dispatch time set
 * once async work settles. The second test turns on test events in the isolated settings prefs and
 * uploads one case as a test case. It then expects a test_sent event carrying that case and an
 * emptied test-case list. drainAsync is the barrier both tests use before reading results.
 */
package net.vallara.autopilot.core.serviceManager.service.isolated.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import net.vallara.autopilot.core.AsyncRunner;
import net.vallara.autopilot.core.CoreManager;
import net.vallara.autopilot.core.StoreImpl;
import net.vallara.autopilot.core.serviceManager.components.services.topic.TopicService;
import net.vallara.autopilot.core.serviceManager.components.services.upload.CaseUploader;
import net.vallara.autopilot.core.serviceManager.components.topic.entry.ServiceEntry;
import net.vallara.autopilot.core.serviceManager.module.storage.event.EventStore;
import net.vallara.autopilot.core.serviceManager.module.storage.event.model.Event;
import net.vallara.autopilot.core.serviceManager.module.storage.event.model.EventProperty;
import net.vallara.autopilot.core.serviceManager.service.builtin.upload.EventUploadService;
import net.vallara.autopilot.core.serviceManager.service.isolated.auxiliary.AuxiliaryService;
import net.vallara.autopilot.core.serviceManager.service.isolated.config.record.EventRecord;
import net.vallara.autopilot.core.serviceManager.service.isolated.config.record.RemoteConfigStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The isolated side as CALL_INITIALIZE starts it: upgrade, record sync, test cases, start trigger.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ConfigSyncServiceTest {

    private static final String LUCKY = "topic-83wlr5r9u";

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Queues a latch countdown on AsyncRunner and waits up to 20 seconds, failing the test on
     * timeout; the tests call it as a barrier before reading state that background work writes.
     */
    private static void drainAsync() throws InterruptedException {
        final CountDownLatch drained = new CountDownLatch(1);
        AsyncRunner.runAsync(drained::countDown);
        assertTrue(drained.await(20, TimeUnit.SECONDS));
    }

    /**
     * Creates the autopilot folder under filesDir first, because Files.write does not create
     * missing parent directories.
     */
    private void writeLegacy(String name, String json) throws Exception {
        File file = new File(app.getFilesDir(), "autopilot/" + name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), json.getBytes(StandardCharsets.UTF_8));
    }

    private CoreManager newCoreManager() throws InterruptedException {
        CoreManager coreManager = new CoreManager(app);
        // stored events stay where the test can see them
        coreManager.getService(EventUploadService.class).stop();
        // Draining right after construction lets startup work finish before the test arranges or
        // reads its state.
        drainAsync();
        return coreManager;
    }

    @Test
    public void startMigratesLegacyStateSyncsRecordsAndDispatchesStart() throws Exception {
        writeLegacy("current_config.json", "{\"topics\":{\"topic-8451ztyna\":{\"case_id\":\"legacy_audio\"}}}");
        writeLegacy("last_config.json", "{\"topics\":{\"topic-83i280utx\":{\"case_id\":\"legacy_piggy\","
                + "\"autopilot_sdk_last_get_remote_config_time\":1000,"
                + "\"variations\":{\"piggy_bank_style\":{\"type\":\"string\",\"value\":\"Legacy\"}}}}}");
        // Written before any CoreManager exists, so the sync starts with this record already on
        // disk.
        new RemoteConfigStore(app).addRecords(Collections.singletonList(new EventRecord("topic-gone", "c", 1, false)));

        CoreManager coreManager = newCoreManager();
        coreManager.startIsolatedServices();

        assertNotNull(coreManager.getService(ConfigSyncService.class));
        // legacy files migrated into the topic records and the cases, then deleted
        assertEquals("legacy_audio", coreManager.getService(ServiceEntry.class).getRecord("topic-8451ztyna").getCaseId());
        assertFalse(new File(app.getFilesDir(), "autopilot/current_config.json").exists());
        assertFalse(new File(app.getFilesDir(), "autopilot/last_config.json").exists());
        // records: one per local topic, the vanished one removed
        Map<String, EventRecord> records = new HashMap<>();
        // Records are keyed by name, so two records with the same name would collapse into one
        // entry and the size check would not catch the duplicate.
        for (EventRecord record : coreManager.getService(AuxiliaryService.class).getRemoteConfigStore().getRecords()) {
            records.put(record.getName(), record);
        }
        assertEquals(6, records.size());
        assertEquals("legacy_piggy", records.get("topic-83i280utx").getCaseId());
        assertEquals("luckygift_default", records.get(LUCKY).getCaseId());
        // the start trigger passed the gate and reached the fetch
        drainAsync();
        // Read only after the drain, because the dispatch time is set by work the start trigger
        // runs in the background.
        assertNotNull(coreManager.getService(AuxiliaryService.class).getSettingsStore().getLastDispatchTime());
    }

    @Test
    public void reportedCasesAreSentAsTestEvents() throws Exception {
        // Mode 0 is Context.MODE_PRIVATE; commit writes synchronously, so the flag is stored
        // before CoreManager is built.
        app.getSharedPreferences("autopilot_isolated_settings", 0).edit().putBoolean("test_event_enabled", true).commit();
        CoreManager coreManager = newCoreManager();
        // Asserts the bundled value 7.0 for newuser_protect_minute before the case of LUCKY is
        // fetched and uploaded below.
        assertEquals(7.0, new StoreImpl(app, coreManager, LUCKY).getDouble("newuser_protect_minute", 0), 0);
        // Hands the current case of LUCKY to CaseUploader as a test case; startIsolatedServices is
        // then expected to send it.
        coreManager.getModule(CaseUploader.class).upload(Collections.singletonList(coreManager.getModule(TopicService.class).getCase(LUCKY)));

        coreManager.startIsolatedServices();
        drainAsync();

        Event sent = null;
        // queryEvents(false, false, null) serves as the full listing of stored events; if several
        // test_sent events match, the loop keeps the last one.
        for (Event event : coreManager.getModule(EventStore.class).queryEvents(false, false, null)) {
            if ("test_sent".equals(event.toJson().get("event_name").getAsString())) {
                sent = event;
            }
        }
        assertNotNull(sent);
        // An EventProperty holds a topic id, a case id and a type string, here life_time.
        assertEquals(Collections.singletonList(new EventProperty(LUCKY, "luckygift_default", "life_time")), sent.getProperties());
        // Sending is expected to clear the uploaded test cases.
        assertTrue(coreManager.getModule(CaseUploader.class).getTestCases().isEmpty());
    }
}
