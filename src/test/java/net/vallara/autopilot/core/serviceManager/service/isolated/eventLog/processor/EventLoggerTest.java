/*
 * Feeds app, topic and occasion events to the EventLogger taken from EventLogService and reads
 * back what reached the EventStore. Stored events are expected to carry EventProperty entries made
 * of a topic, a case id and a type. App events list the topics already read. Topic events are
 * dropped for an unknown topic, an unread topic or an undeclared event name. Occasion events take
 * the topic registered with type occasion_constraint_mgt. setUp stops uploads and drains async
 * work, so logged events stay in the store where the tests can query them.
 */
package net.vallara.autopilot.core.serviceManager.service.isolated.eventLog.processor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.vallara.autopilot.OccasionAction;
import net.vallara.autopilot.core.AsyncRunner;
import net.vallara.autopilot.core.CoreManager;
import net.vallara.autopilot.core.StoreImpl;
import net.vallara.autopilot.core.serviceManager.components.services.cases.CaseStateStore;
import net.vallara.autopilot.core.serviceManager.components.topic.entry.ServiceEntry;
import net.vallara.autopilot.core.serviceManager.components.topic.entry.TopicRecord;
import net.vallara.autopilot.core.serviceManager.module.storage.event.EventStore;
import net.vallara.autopilot.core.serviceManager.module.storage.event.model.Event;
import net.vallara.autopilot.core.serviceManager.module.storage.event.model.EventProperty;
import net.vallara.autopilot.core.serviceManager.service.builtin.upload.EventUploadService;
import net.vallara.autopilot.core.serviceManager.service.isolated.eventLog.AutopilotEvent;
import net.vallara.autopilot.core.serviceManager.service.isolated.eventLog.EventLogService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * App, topic and occasion events through their processors into the event store.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EventLoggerTest {

    private static final String LUCKY = "topic-83wlr5r9u";

    private final Application app = RuntimeEnvironment.getApplication();
    private CoreManager coreManager;
    private EventLogger logger;

    @Before
    public void setUp() throws Exception {
        coreManager = new CoreManager(app);
        coreManager.getService(EventUploadService.class).stop();
        // A latch queued on AsyncRunner and awaited up to 10 seconds acts as a barrier for startup
        // work; a timeout fails setUp.
        final CountDownLatch drained = new CountDownLatch(1);
        AsyncRunner.runAsync(drained::countDown);
        assertTrue(drained.await(10, TimeUnit.SECONDS));
        logger = coreManager.getService(EventLogService.class).getEventLogger();
    }

    /**
     * Filters stored events by the event_name field of their JSON form; an empty result means
     * nothing was stored under that name.
     */
    private List<Event> stored(String name) {
        List<Event> events = new ArrayList<>();
        for (Event event : coreManager.getModule(EventStore.class).queryEvents(false, false, null)) {
            if (name.equals(event.toJson().get("event_name").getAsString())) {
                events.add(event);
            }
        }
        return events;
    }

    @Test
    public void appEventCarriesCasesOfReadTopics() {
        // Reading one value of the topic is what gives the app event its property; the returned
        // value itself is discarded.
        new StoreImpl(app, coreManager, "topic-8451ztyna").getString("bgm", "");

        logger.logEvent(AutopilotEvent.newAppEventBuilder("app_open").build());

        List<Event> events = stored("app_open");
        assertEquals(1, events.size());
        // The single property names the topic read above, its case audio_default and the type
        // life_time.
        assertEquals(Collections.singletonList(new EventProperty("topic-8451ztyna", "audio_default", "life_time")), events.get(0).getProperties());
    }

    @Test
    public void topicEventNeedsKnownTopicItsRecordAndADeclaredName() {
        // Both events here use the name luckygift1_show, so the empty check below covers both the
        // unknown topic and the not yet read LUCKY.
        logger.logEvent(AutopilotEvent.newTopicEventBuilder("topic-unknown", "luckygift1_show").build());
        // not read yet: no record
        logger.logEvent(AutopilotEvent.newTopicEventBuilder(LUCKY, "luckygift1_show").build());
        assertTrue(stored("luckygift1_show").isEmpty());

        // The read gives LUCKY its record, so the next two events pass the record check and only
        // the event name decides.
        new StoreImpl(app, coreManager, LUCKY).getDouble("luckygift_chance", 0);
        logger.logEvent(AutopilotEvent.newTopicEventBuilder(LUCKY, "not_declared").build());
        // The value set here shows up as value in the event JSON, checked as 2.0 below.
        logger.logEvent(AutopilotEvent.newTopicEventBuilder(LUCKY, "luckygift1_show").setValue(2.0).build());

        assertTrue(stored("not_declared").isEmpty());
        List<Event> events = stored("luckygift1_show");
        assertEquals(1, events.size());
        assertEquals(Collections.singletonList(new EventProperty(LUCKY, "luckygift_default", "life_time")), events.get(0).getProperties());
        assertEquals(2.0, events.get(0).toJson().get("value").getAsDouble(), 0);
    }

    @Test
    public void occasionEventCarriesCaseOfOccasionTopic() {
        // Registers topic-occ with type occasion_constraint_mgt in CaseStateStore and its case
        // occ_case in ServiceEntry, both before the event is logged.
        JsonObject topics = JsonParser.parseString("{\"topic-occ\":{\"topic_type\":\"occasion_constraint_mgt\"}}").getAsJsonObject();
        coreManager.getService(CaseStateStore.class).update(topics);
        coreManager.getService(ServiceEntry.class).setTopics(Collections.singletonList(new TopicRecord("topic-occ", "occ_case", false)));

        // The action key becomes the stored event name purchase, and the occasion type 3 appears
        // as occasion_type in the event JSON.
        logger.logEvent(AutopilotEvent.newOccasionEventBuilder(new OccasionAction() {
            @Override
            public int getOccasionType() {
                return 3;
            }

            @Override
            public String getActionKey() {
                return "purchase";
            }

            @Override
            public double getValue() {
                return 1.5;
            }
        }).build());

        List<Event> events = stored("purchase");
        assertEquals(1, events.size());
        assertEquals(Collections.singletonList(new EventProperty("topic-occ", "occ_case", "occasion_constraint_mgt")), events.get(0).getProperties());
        assertEquals(3, events.get(0).toJson().get("occasion_type").getAsInt());
    }
}
