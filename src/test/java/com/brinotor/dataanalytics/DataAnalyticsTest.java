/*
 * Tests DataAnalytics end to end against a local HTTP server started on a free port. setUp points
 * the "libBrinoTor" Server setting at that server, supplies an identity unless the app is
 * FlowerApplication, and lets the provider's launch events land; their count is saved as launch
 * and added to every later row expectation. Tests log events and move the clock and the analytics
 * HandlerThreads with drain() and advance(). They then read stored rows from EventDatabase and
 * uploaded batches from the server's received folder. The asserted rules are: ten events upload
 * after 5 s, fewer wait for a forced upload 5 minutes later, a batch holds at most 150 events, and
 * a 500 answer keeps the batch.
 */
package com.brinotor.dataanalytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.os.HandlerThread;
import android.os.Looper;

import com.brinotor.dataanalytics.db.EventDatabase;
import com.brinotor.dataanalytics.db.EventProvider;
import com.ixvirel.standin.StandInServer;
import com.oblario.coin.cn.FlowerApplication;
import com.tormerio.app.framework.AppFramework;
import com.tormerio.commons.identifier.DeviceIdentifier;

import java.io.File;
import java.net.URI;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.vallara.autopilot.Autopilot;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Events logged through DataAnalytics, stored by EventProvider and uploaded by EventReporter to the
 * stand-in server, started here on a free port.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = AppFramework.class)
public class DataAnalyticsTest {
    /**
     * Fresh folders per test, deleted afterwards, so server status files and received batches
     * never carry over between tests.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Captured when the test instance is created, before setUp starts any analytics code.
     */
    private final Thread.UncaughtExceptionHandler crashHandler = Thread.getDefaultUncaughtExceptionHandler();
    private StandInServer server;
    private File data;
    private int launch;

    @Before
    @SuppressWarnings("unchecked")
    public void setUp() throws Exception {
        data = folder.newFolder("data");
        // Port 0 lets the server pick a free port, read back through getPort(). The data folder
        // holds files that control the server's answers, and the received folder collects what it
        // got.
        server = StandInServer.start(0, data, folder.newFolder("received"));
        // Edits the settings map returned by Config.get, which the uploads depend on to reach the
        // local server.
        Map<String, Object> settings = (Map<String, Object>) com.tormerio.commons.config.Config.get(new String[]{"libBrinoTor"});
        String path = URI.create(String.valueOf(settings.get("Server"))).getPath();
        settings.put("Server", "http://127.0.0.1:" + server.getPort() + path);
        // FlowerApplication brings its own identity, checked in the last test. Other apps get
        // AppId as user id and SecretKey as channel.
        if (!(AppFramework.getApplication() instanceof FlowerApplication)) {
            DataAnalytics.setIdentityProvider(new DataAnalytics.IdentityProvider() {
                @Override
                public String getUserId() {
                    return String.valueOf(settings.get("AppId"));
                }

                @Override
                public String getChannel() {
                    return String.valueOf(settings.get("SecretKey"));
                }
            });
        }
        // The provider starts on first use; its launch checks run 5 s later, their events are the
        // first rows.
        AppFramework.getContext().getContentResolver().query(EventProvider.getEventsUri(), null, null, null, null);
        advance(Duration.ofSeconds(5));
        // Rows present now are launch events, so each test adds launch to the counts it expects.
        launch = rows().size();
    }

    @After
    public void tearDown() {
        server.stop();
        // The identity provider is static state, so it is cleared for the next test.
        DataAnalytics.setIdentityProvider(null);
        // The provider's launch tracker wrapped the crash handler.
        Thread.setDefaultUncaughtExceptionHandler(crashHandler);
    }

    @Test
    public void loggedEventsReachTheDatabaseWithInfoAttached() throws Exception {
        DataAnalytics.logEvent("coin_get", "coins", 30);
        DataAnalytics.logEventWithParams("task_done", "task", "sign_in", "unpaired");
        Map<String, Object> map = new HashMap<>();
        // A null inside a list is dropped, giving [1,2], and a null map value leaves its key out
        // entirely.
        map.put("ids", Arrays.asList(1, null, 2));
        map.put("none", null);
        DataAnalytics.logEventWithMap("box_open", map);
        // An empty event name stores nothing, which is why only 3 rows are added.
        DataAnalytics.logEvent("", "coins", 1);
        drain();

        assertEquals(30, event("coin_get").getLong("coins"));
        JSONObject task = event("task_done");
        assertEquals("sign_in", task.getString("task"));
        assertFalse(task.has("unpaired"));
        JSONObject box = event("box_open");
        assertEquals("[1,2]", box.getJSONArray("ids").toString());
        assertFalse(box.has("none"));
        assertEquals(3 + launch, rows().size());

        // Digits, an underscore, then one to six digits.
        assertTrue(task.getString("event_id").matches("\\d+_\\d{1,6}"));
        // Device, app, channel and identifier fields are attached to every event.
        assertEquals("1.0.0", task.getString("app_info_version_name"));
        assertEquals(android.os.Build.VERSION.SDK_INT, task.getInt("device_info_os_version"));
        assertEquals("CN", task.getString("country"));
        assertEquals("local", task.getString("channel_info_store"));
        assertEquals(DeviceIdentifier.getUniqueId(), task.getString("user_info_pseudo_id"));
        assertTrue(task.getLong("app_info_first_launch_time") > 0);
    }

    @Test
    public void userIdAndCustomPropertiesAppearInLaterEvents() throws Exception {
        DataAnalytics.setUserId("user-7");
        DataAnalytics.setCustomProperty("font_size", 1.5f);
        // The id is saved on the provider's thread; an event built on the client thread before
        // that save runs carries no id.
        drain();
        // Logged only after the drain, so the saved user id is already in place.
        DataAnalytics.logEvent("after", "k", 1);
        drain();

        JSONObject after = event("after");
        assertEquals("user-7", after.getString("user_info_id"));
        assertEquals(1.5, after.getDouble("font_size"), 0.001);
    }

    @Test
    public void tenEventsAreUploadedEncryptedAndDeleted() throws Exception {
        // Ten events are enough for the upload that falls due 5 s later; one is not, as the next
        // test shows.
        for (int i = 0; i < 10; i++) {
            DataAnalytics.logEvent("upload", "index", i);
        }
        drain();
        advance(Duration.ofSeconds(5));

        List<JSONArray> batches = batches();
        assertEquals(1, batches.size());
        JSONArray events = batches.get(0);
        assertEquals(10 + launch, events.length());
        // The batch is in row order, so the launch events come first, index launch is the first
        // "upload" event, and the last one has index 9.
        assertEquals("upload", events.getJSONObject(launch).getString("event_name"));
        assertEquals(9, events.getJSONObject(events.length() - 1).getInt("index"));
        // An accepted upload deletes the sent rows.
        assertEquals(0, rows().size());
    }

    @Test
    public void belowTheMinimumCountTheUploadWaitsForTheForcedOne() throws Exception {
        DataAnalytics.logEvent("few", "k", 1);
        drain();
        advance(Duration.ofSeconds(5));
        // Below the minimum nothing is sent and every row stays.
        assertTrue(batches().isEmpty());
        assertEquals(1 + launch, rows().size());

        // Five more minutes brings the forced upload, which sends and deletes the rows anyway.
        advance(Duration.ofMinutes(5));
        assertEquals(1, batches().size());
        assertEquals(0, rows().size());
    }

    @Test
    public void onlyAnswers200And422And403DeleteTheBatch() throws Exception {
        int kept = launch;
        for (int code : new int[]{500, 422, 403, 200}) {
            new File(data, "brinotor").mkdirs();
            // events.status in the server's data folder sets the status code it answers the next
            // upload with.
            Files.write(new File(data, "brinotor/events.status").toPath(), String.valueOf(code).getBytes());
            for (int i = 0; i < 10; i++) {
                DataAnalytics.logEvent("code_" + code, "k", i);
            }
            drain();
            advance(Duration.ofSeconds(5));
            // Trace: 500 keeps launch+10 rows. 422 then uploads those plus its own 10 and empties
            // the table, and 403 and 200 each empty it again; the server still receives all 4
            // batches.
            kept = code == 500 ? kept + 10 : 0;
            assertEquals("after " + code, kept, rows().size());
        }
        assertEquals(4, batches().size());
    }

    @Test
    public void atMost150EventsGoInOneBatchAndTheRestFollow() throws Exception {
        // 160 events plus the launch rows: the first tick sends the 150 oldest, leaving 10+launch.
        for (int i = 0; i < 160; i++) {
            DataAnalytics.logEvent("many", "index", i);
        }
        drain();
        advance(Duration.ofSeconds(5));
        assertEquals(1, batches().size());
        assertEquals(150, batches().get(0).length());
        assertEquals(10 + launch, rows().size());

        // The next 5 s tick sends the remainder, which is at least ten rows.
        advance(Duration.ofSeconds(5));
        assertEquals(2, batches().size());
        assertEquals(10 + launch, batches().get(1).length());
        assertEquals(0, rows().size());
    }

    @Test
    @org.robolectric.annotation.Config(application = FlowerApplication.class)
    public void flowerApplicationGivesTheIdentityAndTheExtraTopics() throws Exception {
        DataAnalytics.IdentityProvider identity = DataAnalytics.getIdentityProvider();
        // The app's channel must equal the configured SecretKey, as in the identity setUp builds.
        assertEquals(com.tormerio.commons.config.Config.getString("", new String[]{"libBrinoTor", "SecretKey"}), identity.getChannel());
        for (int i = 0; i < 10; i++) {
            DataAnalytics.logEvent("topics", "index", i);
        }
        drain();
        JSONArray cases = new JSONArray();
        // Each listed topic with a non-empty casekey from Autopilot is expected in test_case as
        // "topic - casekey".
        for (String topic : new String[]{"topic-83i280utx", "topic-83wlr5r9u", "topic-83tv88sxp", "topic-l-846k4qm6f", "topic-8451ztyna", "topic-84vw9988o"}) {
            String caseKey = Autopilot.getInstance().getEntry(topic).getString("casekey", "");
            if (!caseKey.isEmpty()) {
                cases.put(topic + " - " + caseKey);
            }
        }
        JSONArray attached = event("topics").optJSONArray("test_case");
        // Compared sorted, since order is not fixed; both sides are null when no topic has a case
        // key.
        assertEquals(cases.length() == 0 ? null : sorted(cases), attached == null ? null : sorted(attached));

        // The server decrypts the batch with the same key.
        advance(Duration.ofSeconds(5));
        // The topics event must appear in a batch the server received.
        assertTrue(batches().toString().contains("\"event_name\":\"topics\""));
    }

    /** Moves the clock on and lets the analytics threads run what fell due. */
    private static void advance(Duration duration) {
        // idleFor moves the Robolectric clock and runs main-looper tasks that fall due within the
        // duration.
        shadowOf(Looper.getMainLooper()).idleFor(duration);
        // Main-looper work may post to the analytics threads, so they are drained afterwards.
        drain();
    }

    /** Runs what is queued on the client thread, then on the provider's thread. */
    private static void drain() {
        idle("dataanalytics_client");
        idle("dataanalytics");
    }

    private static void idle(String name) {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // Matches live HandlerThreads by name; a thread not yet started is simply skipped.
            if (thread instanceof HandlerThread && name.equals(thread.getName()) && thread.isAlive()) {
                // idle() runs only the tasks on that looper that are due at the current clock.
                shadowOf(((HandlerThread) thread).getLooper()).idle();
            }
        }
    }

    /**
     * Rows come in _id order, so this returns the oldest event with that name, or fails the test.
     */
    private JSONObject event(String name) throws Exception {
        for (JSONObject row : rows()) {
            if (name.equals(row.getString("event_name"))) {
                return row;
            }
        }
        throw new AssertionError("no " + name);
    }

    private List<JSONObject> rows() throws Exception {
        List<JSONObject> rows = new ArrayList<>();
        // Opens its own EventDatabase on the same data, ordered by _id ascending;
        // try-with-resources closes the cursor and then the database.
        try (EventDatabase database = new EventDatabase(AppFramework.getContext());
             Cursor cursor = database.query(null, null, null, "_id ASC", null)) {
            while (cursor.moveToNext()) {
                // Each row's "event" column holds the event as JSON text.
                rows.add(new JSONObject(cursor.getString(cursor.getColumnIndex("event"))));
            }
        }
        return rows;
    }

    /** The batches the server decrypted, oldest first. */
    private List<JSONArray> batches() throws Exception {
        List<JSONArray> batches = new ArrayList<>();
        // listFiles gives null when the folder does not exist yet, which leaves the list empty.
        File[] files = new File(server.getReceivedDir(), "brinotor/events").listFiles((dir, name) -> name.endsWith(".json"));
        if (files != null) {
            // Sorted by number, not by name, so a file numbered 10 comes after one numbered 9.
            Arrays.sort(files, (a, b) -> Long.compare(seq(a), seq(b)));
            for (File file : files) {
                batches.add(new JSONObject(new String(Files.readAllBytes(file.toPath()), "UTF-8")).getJSONArray("events"));
            }
        }
        return batches;
    }

    private static List<String> sorted(JSONArray array) throws Exception {
        List<String> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            list.add(array.getString(i));
        }
        java.util.Collections.sort(list);
        return list;
    }

    private static long seq(File file) {
        String name = file.getName();
        // The digits between the first '-' and the first '.', so "batch-12.json" gives 12.
        return Long.parseLong(name.substring(name.indexOf('-') + 1, name.indexOf('.')));
    }
}
