/*
 * Holds app event and topic event configs keyed by name, together with a default sampling flag.
 * Instances come either from lists, keyed by each item's own name, or from parse, which reads a
 * JSON string whose keys become the map keys. toString writes the same three-key layout that parse
 * reads, with each nested config stored as a string value.
 */
package net.vallara.autopilot.core.serviceManager.service.isolated.config2;

import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.vallara.autopilot.core.JsonHelper;
import net.vallara.autopilot.core.serviceManager.service.isolated.event.AppEventConfig;
import net.vallara.autopilot.core.serviceManager.service.isolated.event.TopicEventConfig;
import net.vallara.autopilot.utils.MapUtils;

public final class EventConfig {
    private final Map<String, AppEventConfig> appEvents;
    private final Map<String, TopicEventConfig> topicEvents;
    private final boolean sampleEventDefault;

    /**
     * Both lists must be non-null, since iterating a null list throws. Null elements are skipped,
     * and a later item with the same name replaces an earlier one: for items x and y both named
     * "a", the map holds only y.
     */
    public EventConfig(List<AppEventConfig> apps, List<TopicEventConfig> topics, boolean sampleEventDefault) {
        Map<String, AppEventConfig> appEvents = new HashMap<>();
        for (AppEventConfig app: apps) {
            if (app == null) {
                continue;
            }

            appEvents.put(app.getName(), app);
        }
        this.appEvents = MapUtils.unmodifiable(appEvents);

        Map<String, TopicEventConfig> topicEvents = new HashMap<>();
        for (TopicEventConfig topic: topics) {
            if (topic == null) {
                continue;
            }

            topicEvents.put(topic.getName(), topic);
        }
        this.topicEvents = MapUtils.unmodifiable(topicEvents);

        this.sampleEventDefault = sampleEventDefault;
    }

    /**
     * Used by parse, where keys come from the JSON object keys instead of from each config's
     * getName.
     */
    private EventConfig(Map<String, AppEventConfig> appEvents, Map<String, TopicEventConfig> topicEvents,
                        boolean sampleEventDefault) {
        this.appEvents = MapUtils.unmodifiable(appEvents);
        this.topicEvents = MapUtils.unmodifiable(topicEvents);
        this.sampleEventDefault = sampleEventDefault;
    }

    public static EventConfig parse(String data) {
        // A null or empty string yields null instead of an empty config.
        if (TextUtils.isEmpty(data)) {
            return null;
        }

        JsonObject root = JsonHelper.parseObject(data);
        JsonObject objApps = JsonHelper.getObject(root, "appEvents");
        JsonObject objTopics = JsonHelper.getObject(root, "topicEvents");

        // Both objects are required, so a string with "appEvents" but no "topicEvents" also yields
        // null.
        if (objApps == null || objTopics == null) {
            return null;
        }

        // An absent flag means false.
        Boolean def = JsonHelper.getBoolean(root, "isSampleEventDefault");
        if (def == null) {
            def = false;
        }

        Map<String, AppEventConfig> appEvents = new HashMap<>();
        for (Map.Entry<String, JsonElement> e: objApps.entrySet()) {
            // Each value is itself a string holding a nested config, and entries the nested parse
            // rejects as null are dropped without error.
            AppEventConfig app = AppEventConfig.parse(JsonHelper.asString(e.getValue()));
            if (app != null) {
                appEvents.put(e.getKey(), app);
            }
        }

        Map<String, TopicEventConfig> topicEvents = new HashMap<>();
        for (Map.Entry<String, JsonElement> e: objTopics.entrySet()) {
            TopicEventConfig topic = TopicEventConfig.parse(JsonHelper.asString(e.getValue()));
            if (topic != null) {
                topicEvents.put(e.getKey(), topic);
            }
        }

        return new EventConfig(appEvents, topicEvents, def);
    }

    public boolean isSampleEventDefault() {
        return sampleEventDefault;
    }

    public Map<String, AppEventConfig> getAppEvents() {
        return appEvents;
    }

    public Map<String, TopicEventConfig> getTopicEvents() {
        return topicEvents;
    }

    @Override
    public String toString() {
        // Nested configs are written as string properties through their toString, which matches
        // how parse reads them back with asString.
        JsonObject root = new JsonObject();
        JsonObject objApps = new JsonObject();
        JsonObject objTopics = new JsonObject();

        for (Map.Entry<String, AppEventConfig> entry: appEvents.entrySet()) {
            objApps.addProperty(entry.getKey(), entry.getValue().toString());
        }

        for (Map.Entry<String, TopicEventConfig> entry: topicEvents.entrySet()) {
            objTopics.addProperty(entry.getKey(), entry.getValue().toString());
        }

        root.add("appEvents", objApps);
        root.add("topicEvents", objTopics);
        root.addProperty("isSampleEventDefault", sampleEventDefault);

        return root.toString();
    }
}
