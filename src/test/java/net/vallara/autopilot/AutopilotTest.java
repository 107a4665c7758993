/*
 * Exercises the Autopilot SDK core from the app side under Robolectric: starting through
 * Autopilot.getInstance, reading topic values from the bundled config, logging app and topic
 * events into the EventStore, and feeding user settings into DeviceInfo. Some tests go through the
 * singleton's start. Others build a CoreManager directly and read topics through StoreImpl, which
 * already answers from the bundled config without start.
 */
package net.vallara.autopilot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.pm.ApplicationInfo;

import org.robolectric.RuntimeEnvironment;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.vallara.autopilot.core.CoreHelper;
import net.vallara.autopilot.core.CoreManager;
import net.vallara.autopilot.core.StoreImpl;
import net.vallara.autopilot.core.serviceManager.components.cases.model.Case;
import net.vallara.autopilot.core.serviceManager.components.services.topic.TopicService;
import net.vallara.autopilot.core.serviceManager.components.topic.entry.ServiceEntry;
import net.vallara.autopilot.core.serviceManager.module.storage.event.EventStore;
import net.vallara.autopilot.core.serviceManager.module.storage.event.model.Event;
import net.vallara.autopilot.core.serviceManager.service.builtin.device.DeviceInfoService;
import net.vallara.autopilot.core.serviceManager.service.builtin.event.EventDispatcher;
import net.vallara.autopilot.core.serviceManager.service.builtin.event.EventListener;
import net.vallara.autopilot.core.serviceManager.service.common.deviceinfo.DeviceInfo;
import net.vallara.autopilot.core.serviceManager.service.isolated.config.CaseFactory;
import net.vallara.autopilot.core.serviceManager.service.isolated.config2.ServiceConfig;
import net.vallara.autopilot.utils.Logger;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The SDK core as the app uses it: start, topic values, event logging, user properties, device info.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AutopilotTest {

    /**
     * Topic used by several tests; its bundled case answers bgm with slow_old_flower_bgm and
     * audio_feedback_status with reward.
     */
    private static final String AUDIO = "topic-8451ztyna";

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void forgetEarlierStart() {
        // The singleton outlives the Application of an earlier test in this JVM.
        ReflectionHelpers.setField(Autopilot.getInstance(), "context", null);
    }

    /**
     * Reads a topic through the given CoreManager instead of the singleton, so tests that build
     * their own CoreManager need no start call.
     */
    private Store topic(CoreManager coreManager, String id) {
        return new StoreImpl(app, coreManager, id);
    }

    @Test
    public void startAppliesBundledConfigAndServesTopics() {
        Autopilot.getInstance().start(new AutopilotConfig.Builder(app, new ArrayList<String>()).build());

        CoreManager coreManager = CoreHelper.getCoreManager();
        assertNotNull(coreManager);
        // CALL_INITIALIZE reached the provider, which started the isolated services
        assertNotNull(ReflectionHelpers.<java.util.Map<Class<?>, Object>>getField(coreManager, "instances").get(ServiceEntry.class));
        // getAndActivate answers the bundled value rather than the none default. The next two
        // lines show a double read through getStore and a boolean read through LegacyAutopilot for
        // other topics.
        assertEquals("slow_old_flower_bgm", Autopilot.getInstance().getTopic(AUDIO).getAndActivate("bgm", "none"));
        assertEquals(0.5, Autopilot.getInstance().getStore("topic-83wlr5r9u").getDouble("luckygift_chance", 0), 0);
        assertTrue(LegacyAutopilot.getBoolean("topic-7w1lcvmza", "if_vibrator_open", false));
    }

    @Test
    public void startInDebuggableAppEnablesSdkLog() {
        // start is expected to turn SDK logging on when the app is debuggable. Logging is switched
        // off before start, so a true result can only come from start, and again in finally so it
        // does not carry into later tests.
        app.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        Logger.setDebugEnabled(false);
        try {
            Autopilot.getInstance().start(new AutopilotConfig.Builder(app, new ArrayList<String>()).build());
            assertTrue(Logger.isEnabled());
        } finally {
            Logger.setDebugEnabled(false);
        }
    }

    @Test
    public void lastStoppedActivityEndsTheSession() {
        Autopilot.getInstance().start(new AutopilotConfig.Builder(app, new ArrayList<String>()).build());
        final List<Long> heard = new ArrayList<>();
        CoreHelper.getCoreManager().getService(EventDispatcher.class).addListener(new EventListener() {
            @Override
            public void onEnterBackground(long backgroundedAt) {
                heard.add(backgroundedAt);
            }
        });
        // With two activities started, stopping the first still leaves one started, so there is no
        // background event. Stopping the second leaves none, and onEnterBackground fires exactly
        // once.
        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).create().start();
        ActivityController<Activity> second = Robolectric.buildActivity(Activity.class).create().start();
        first.stop();
        assertTrue(heard.isEmpty());
        second.stop();
        assertEquals(1, heard.size());
    }

    @Test
    public void appAndTopicEventsAreStoredForUpload() {
        Autopilot.getInstance().start(new AutopilotConfig.Builder(app, new ArrayList<String>()).build());
        EventStore store = CoreHelper.getCoreManager().getModule(EventStore.class);
        Autopilot.getInstance().getEventLogger().logEvent("app_open");
        // a topic's events count only after the app read the topic
        Autopilot.getInstance().getTopic("topic-83wlr5r9u").logEvent("luckygift1_show");
        // The count is 1: app_open is kept, and the first luckygift1_show is dropped.
        assertEquals(1, store.getEventCount(false, null));

        // Reading the topic records it, so the next topic event is kept with its value 2.0.
        // queryEvents returns it after app_open.
        Autopilot.getInstance().getTopic("topic-83wlr5r9u").getDouble("luckygift_chance", 0);
        Autopilot.getInstance().getTopic("topic-83wlr5r9u").logEvent("luckygift1_show", 2.0);
        List<Event> events = store.queryEvents(false, false, null);
        assertEquals(2, events.size());
        assertEquals("app_open", events.get(0).toJson().get("event_name").getAsString());
        JsonObject topicEvent = events.get(1).toJson();
        assertEquals("luckygift1_show", topicEvent.get("event_name").getAsString());
        assertEquals(2.0, topicEvent.get("value").getAsDouble(), 0);
        // The kept topic event carries luckygift_default as the value of its first property.
        assertEquals("luckygift_default", events.get(1).getProperties().get(0).getValue());
    }

    @Test
    public void readAnswersCaseValueOrDefaultAndRecordsTopic() {
        CoreManager coreManager = new CoreManager(app);
        // A known key answers its case value. An unknown key of a known topic, or any key of an
        // unknown topic, answers the caller's default for each type: x, 7.5 and false.
        assertEquals("reward", topic(coreManager, AUDIO).getString("audio_feedback_status", "x"));
        assertEquals("x", topic(coreManager, AUDIO).getString("no_such_key", "x"));
        assertEquals("x", topic(coreManager, "topic-unknown").getString("bgm", "x"));
        assertEquals(7.5, topic(coreManager, "topic-unknown").getDouble("bgm", 7.5), 0);
        assertFalse(topic(coreManager, "topic-unknown").getBoolean("if_vibrator_open", false));

        // the read recorded the case the topic answered with; an unknown topic is not recorded
        ServiceEntry entry = coreManager.getService(ServiceEntry.class);
        assertEquals("audio_default", entry.getRecord(AUDIO).getCaseId());
        assertNull(entry.getRecord("topic-unknown"));
    }

    /**
     * Builds a Case for the topic from JSON and hands it to TopicService as the pending case of a
     * config change, so the topic gets a case that is not from the bundled config.
     */
    private static void pushRemoteCase(CoreManager coreManager, String topicId, String json) {
        JsonObject conf = JsonParser.parseString(json).getAsJsonObject();
        Case remote = CaseFactory.createCaseByIdentifier(topicId, conf, false, false, false);
        coreManager.getModule(TopicService.class).onConfigChanged(
                new ServiceConfig.Builder().setPending(Collections.singletonList(remote)).build());
    }

    @Test
    public void remoteCaseOverridesBundledCaseAndRestartKeepsIt() {
        CoreManager coreManager = new CoreManager(app);
        final boolean[] heard = {false};
        // The listener is added before the push, so heard[0] being true right after pushRemoteCase
        // shows that onSuccess ran during onConfigChanged.
        topic(coreManager, AUDIO).addListener(new Store.Listener() {
            @Override
            public void onSuccess() {
                heard[0] = true;
            }

            @Override
            public void onFailure() {
            }
        });
        pushRemoteCase(coreManager, AUDIO, "{\"case_id\":\"audio_b\",\"variations\":{\"bgm\":{\"type\":\"string\",\"value\":\"fast_new\"}}}");

        assertTrue(heard[0]);
        // The pushed case audio_b replaces the bundled one as a whole. bgm answers fast_new, and
        // audio_feedback_status, which only the bundled case defined, falls back to d.
        assertEquals("fast_new", topic(coreManager, AUDIO).getString("bgm", "slow_old_flower_bgm"));
        // keys the remote case lacks answer the caller's default
        assertEquals("d", topic(coreManager, AUDIO).getString("audio_feedback_status", "d"));
        assertEquals("audio_b", coreManager.getService(ServiceEntry.class).getRecord(AUDIO).getCaseId());

        // a second start at the same app version does not apply the bundled config again
        CoreManager restarted = new CoreManager(app);
        // Reading fast_new through the new CoreManager shows that the pushed case was persisted
        // and not replaced by the bundled one.
        assertEquals("fast_new", topic(restarted, AUDIO).getString("bgm", "slow_old_flower_bgm"));
    }

    @Test
    public void userPropertiesReachDeviceInfo() {
        CoreManager coreManager = new CoreManager(app);
        // Sets the user id, turns the SDK off and stores a custom property. The DeviceInfo of the
        // CoreManager built above then reflects these settings.
        new net.vallara.autopilot.core.SettingsImpl(app).edit()
                .setUserId("user-7").setEnabled(false).put("font_size", 1.15f).apply();

        DeviceInfo info = coreManager.getService(DeviceInfoService.class).getDeviceInfo();
        assertEquals("user-7", info.getCustomerUserId());
        // With the SDK disabled, consent status reads 2 and the info is restricted. Re-enabling
        // clears the restriction on the same DeviceInfo object, so it follows the settings rather
        // than a snapshot taken at build time.
        assertEquals(2, info.getGdprConsentStatus());
        assertTrue(info.isRestricted());

        new net.vallara.autopilot.core.SettingsImpl(app).edit().setEnabled(true).apply();
        assertFalse(info.isRestricted());
    }

    @Test
    public void deviceInfoIsFilledAtStart() {
        // These fields are already filled when the CoreManager is built, before any start.
        DeviceInfo info = new CoreManager(app).getService(DeviceInfoService.class).getDeviceInfo();
        assertEquals(app.getPackageName(), info.getBundleId());
        assertEquals("android", info.getPlatform());
        assertEquals(1, info.getAutopilotId());
        assertEquals(1, info.getState());
        // no ap uid stored: the provider's id, the same on every read
        assertFalse(info.getApUid().isEmpty());
        assertEquals(info.getApUid(), info.getApUid());
        // In this test app the info counts as an upgrade from an app version without Autopilot.
        assertTrue(info.isUpgradeFromAppVersionWithoutAutopilot());
    }
}
