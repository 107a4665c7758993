/*
 * Builds a RemoteConfigUpdater by hand from the services CoreManager provides, with
 * TopicConfigService pointed at a local HTTP server on 127.0.0.1. That server serves a copy of
 * stubs/server-data/autopilot/remote_config.json from a temp folder. Each test rewrites this file
 * through serve, calls fetch to dispatch and wait, then reads results through StoreImpl, device
 * info, the settings store and the sampling checker. The tests expect topics unknown to the
 * bundled config to be ignored, and a missing required topic to keep a poll task alive. They also
 * expect a failed fetch to keep earlier values while still advancing the dispatch time.
 */
package net.vallara.autopilot.core.serviceManager.service.isolated.remote.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.robolectric.RuntimeEnvironment;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixvirel.standin.StandInServer;

import net.vallara.autopilot.core.AsyncRunner;
import net.vallara.autopilot.core.CoreManager;
import net.vallara.autopilot.core.StoreImpl;
import net.vallara.autopilot.core.serviceManager.components.services.cases.CaseStateStore;
import net.vallara.autopilot.core.serviceManager.components.services.topic.TopicService;
import net.vallara.autopilot.core.serviceManager.components.topic.entry.ServiceEntry;
import net.vallara.autopilot.core.serviceManager.service.builtin.device.DeviceInfoService;
import net.vallara.autopilot.core.serviceManager.service.isolated.auxiliary.AuxiliaryService;
import net.vallara.autopilot.core.serviceManager.service.isolated.config.ConfigCallback;
import net.vallara.autopilot.core.serviceManager.service.isolated.config.policy.CasePolicy;
import net.vallara.autopilot.core.serviceManager.service.isolated.eventLog.EventLogService;
import net.vallara.autopilot.core.serviceManager.service.isolated.topicConfig.TopicConfigService;
import net.vallara.autopilot.core.serviceManager.service.moduleRegistry.UpdateService;
import net.vallara.autopilot.core.serviceManager.service.shared.event.EventDispatcher;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The remote config as the isolated side fetches it from the stand-in server and applies it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RemoteConfigUpdaterTest {

    private static final String AUDIO = "topic-8451ztyna";
    private static final String LUCKY = "topic-83wlr5r9u";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    private StandInServer server;
    private File configFile;
    private CoreManager coreManager;
    private AuxiliaryService auxiliary;
    private RemoteConfigUpdater updater;

    @Before
    public void setUp() throws Exception {
        // The data folder is the server root, so data/autopilot/remote_config.json answers GET
        // /autopilot/remote_config.json.
        File data = folder.newFolder("data");
        configFile = new File(data, "autopilot/remote_config.json");
        configFile.getParentFile().mkdirs();
        // Port 0 lets the OS pick a free port, which getPort returns for the URL below;
        // serve(null) writes the file before any fetch can run.
        server = StandInServer.start(0, data, folder.newFolder("received"));
        serve(null);

        coreManager = new CoreManager(app);
        auxiliary = coreManager.getService(AuxiliaryService.class);
        // the same services ConfigSyncService joins, with the fetch pointed at this server
        final String url = "http://127.0.0.1:" + server.getPort() + "/autopilot/remote_config.json";
        // This anonymous subclass overrides only the remote config URL; start runs before
        // getAppConfig is read for the updater.
        TopicConfigService topicConfig = new TopicConfigService() {
            @Override
            public String getRemoteConfigUrl() {
                return url;
            }
        };
        topicConfig.start(app, coreManager);
        final UpdateService modules = coreManager.getModule(UpdateService.class);
        // Forwards each changed config to UpdateService and the sampling checker, which is how
        // isSampledTopicEvent comes to answer from the fetched config.
        ConfigCallback callback = config -> {
            modules.onConfigChanged(config);
            auxiliary.getSamplingChecker().onConfigChanged(config);
        };
        updater = new RemoteConfigUpdater(app, callback, new DefaultTopicManager(coreManager.getService(ServiceEntry.class)),
                coreManager.getService(EventLogService.class).getEventLogger(), auxiliary.getDeviceInfoStore(),
                coreManager.getService(CaseStateStore.class), topicConfig.getAppConfig(), coreManager.getModule(TopicService.class),
                topicConfig, new EventDispatcher(), auxiliary.getSettingsStore(), new CasePolicy(app));
    }

    @After
    public void tearDown() {
        // Stops the updater before the server, the reverse of the order in which setUp created
        // them.
        updater.stop();
        server.stop();
    }

    /**
     * Serves the shipped data file, with one topic added or removed (null: as shipped).
     */
    private void serve(String topicChange) throws Exception {
        // The shipped file is read relative to the working directory, so the tests expect to run
        // from the project root.
        JsonObject body = JsonParser.parseString(new String(Files.readAllBytes(
                new File("stubs/server-data/autopilot/remote_config.json").toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        JsonObject topics = body.getAsJsonObject("topics");
        // add-unknown copies the AUDIO topic under the id topic-unknown; any other non-null value
        // removes that topic, so serve("topic-7w1lcvmza") serves the file without it.
        if ("add-unknown".equals(topicChange)) {
            topics.add("topic-unknown", topics.get(AUDIO).deepCopy());
        } else if (topicChange != null) {
            topics.remove(topicChange);
        }
        // The file is rewritten on every call, so the next GET gets the new body.
        Files.write(configFile.toPath(), body.toString().getBytes(StandardCharsets.UTF_8));
    }

    private void fetch() throws InterruptedException {
        // The argument 1001 is passed to dispatch unchanged; the latch then waits up to 10 seconds
        // for the async work the dispatch queued.
        updater.dispatch(1001);
        final CountDownLatch drained = new CountDownLatch(1);
        AsyncRunner.runAsync(drained::countDown);
        assertTrue(drained.await(10, TimeUnit.SECONDS));
    }

    private StoreImpl topic(String id) {
        return new StoreImpl(app, coreManager, id);
    }

    @Test
    public void fetchedConfigReachesTopicsDeviceInfoAndSampling() throws Exception {
        // Before any fetch the bundled value is slow_old_flower_bgm; this read is also what gives
        // AUDIO its record.
        assertEquals("slow_old_flower_bgm", topic(AUDIO).getAndActivate("bgm", "none"));

        fetch();

        // the record of the topic read before follows the fetched case
        assertEquals("audio_remote_1", coreManager.getService(ServiceEntry.class).getRecord(AUDIO).getCaseId());
        assertEquals("fast_new_flower_bgm", topic(AUDIO).getAndActivate("bgm", "none"));
        assertEquals(0.6, topic(LUCKY).getDouble("luckygift_chance", 0), 0);
        assertEquals(2.0, topic("topic-80j0cl0p3").getDouble("show_style", 0), 0);
        assertEquals("standin-device-0001", coreManager.getService(DeviceInfoService.class).getDeviceInfo().getDeviceId());
        assertEquals("standin-apuid-0001", coreManager.getService(DeviceInfoService.class).getDeviceInfo().getApUid());
        // Expected to equal the timestamp value that the served file carries.
        assertEquals(1765843200000L, auxiliary.getSettingsStore().getTimestamp());
        assertTrue(auxiliary.getSamplingChecker().isSampledTopicEvent(LUCKY, "luckygift1_show"));
        assertTrue(auxiliary.getSettingsStore().getLastRemoteConfigTime() > 0);
    }

    @Test
    public void remoteTopicUnknownToBundledConfigIsIgnored() throws Exception {
        serve("add-unknown");
        fetch();

        // getCase returning null and the default x coming back show that the extra topic entered
        // neither TopicService nor the store, while AUDIO still gets its remote case.
        assertNull(coreManager.getModule(TopicService.class).getCase("topic-unknown"));
        assertEquals("x", topic("topic-unknown").getString("bgm", "x"));
        assertEquals("audio_remote_1", coreManager.getModule(TopicService.class).getCase(AUDIO).getCaseId());
    }

    @Test
    public void pollingRunsUntilRequiredTopicsArrive() throws Exception {
        // Serving the file without one topic is expected to leave the private pollTask field set;
        // it is read by reflection.
        serve("topic-7w1lcvmza");
        fetch();
        assertNotNull(ReflectionHelpers.getField(updater, "pollTask"));

        // Serving the full file again and fetching once more is expected to clear pollTask to
        // null.
        serve(null);
        fetch();
        assertNull(ReflectionHelpers.getField(updater, "pollTask"));
    }

    @Test
    public void failedFetchKeepsEarlierValues() throws Exception {
        fetch();
        assertEquals("New", topic("topic-83i280utx").getString("piggy_bank_style", "none"));
        long firstDispatch = auxiliary.getSettingsStore().getLastDispatchTime();

        // With the file deleted, the GET gets a 404 and the fetch fails.
        assertTrue(configFile.delete());
        // The 5 ms sleep keeps the second dispatch time from landing on the same clock value as
        // the first, so the strict greater-than check can hold.
        Thread.sleep(5);
        fetch();

        // The dispatch time advances even though the fetch failed, while the value New and the
        // device id from the first fetch remain.
        assertTrue(auxiliary.getSettingsStore().getLastDispatchTime() > firstDispatch);
        assertEquals("New", topic("topic-83i280utx").getString("piggy_bank_style", "none"));
        assertEquals("standin-device-0001", coreManager.getService(DeviceInfoService.class).getDeviceInfo().getDeviceId());
    }
}
