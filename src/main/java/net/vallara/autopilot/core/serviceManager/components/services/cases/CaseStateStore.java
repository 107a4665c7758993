/*
 * Holds the topic definitions from the config's "topics" object in memory, keyed by topic id in
 * the object's order, and mirrors the raw JSON in a preferences file so init() can rebuild the map
 * on the next start. update() swaps the whole set and saves it. The getters, and their aliases
 * under other names, read the map under the same lock as load().
 */
package net.vallara.autopilot.core.serviceManager.components.services.cases;

import android.content.SharedPreferences;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.vallara.autopilot.core.JsonHelper;
import net.vallara.autopilot.core.serviceManager.ManagedService;
import net.vallara.autopilot.core.serviceManager.service.isolated.config.ConfigCallback;
import net.vallara.autopilot.core.serviceManager.service.isolated.config2.ServiceConfig;

/**
 * The topics this app knows, as the bundled config declares them. Kept in preferences, so they
 * stay known between starts; replaced by update().
 */
public class CaseStateStore extends ManagedService implements ConfigCallback {

    private SharedPreferences prefs;
    private final Map<String, EventItem> items = new LinkedHashMap<>();

    @Override
    protected boolean init() {
        prefs = context.getSharedPreferences("PREFS_AUTO_PILOT_TOPICS", android.content.Context.MODE_PRIVATE);
        // No saved text, or text that is not a JSON object, leaves the map empty.
        load(JsonHelper.parseObject(prefs.getString("topics", null)));
        return true;
    }

    private synchronized void load(JsonObject topics) {
        // Cleared first, so a load replaces the set rather than merging with it; entries whose
        // value is not an object are dropped.
        items.clear();
        if (topics == null) {
            return;
        }
        for (Map.Entry<String, JsonElement> entry : topics.entrySet()) {
            JsonObject conf = JsonHelper.asObject(entry.getValue());
            if (conf != null) {
                items.put(entry.getKey(), new EventItem(entry.getKey(), conf));
            }
        }
    }

    /**
     * Replaces every topic definition with the given "topics" object and saves it.
     */
    public void update(JsonObject topics) {
        load(topics);
        // A null topics object is saved as null, which SharedPreferences treats as removing the
        // key, so the next start also loads nothing.
        prefs.edit().putString("topics", topics == null ? null : topics.toString()).apply();
    }

    public synchronized EventItem getEventItem(String topicId) {
        return items.get(topicId);
    }

    public EventItem getTopic(String topicId) {
        return getEventItem(topicId);
    }

    public EventItem getEvent(String topicId) {
        return getEventItem(topicId);
    }

    public synchronized List<EventItem> getTopicsByType(CaseType type) {
        List<EventItem> result = new ArrayList<>();
        for (EventItem item : items.values()) {
            if (item.getType() == type) {
                result.add(item);
            }
        }
        return result;
    }

    public List<EventItem> getItems(CaseType type) {
        return getTopicsByType(type);
    }

    public List<EventItem> getEvents(CaseType type) {
        return getTopicsByType(type);
    }

    public synchronized List<EventItem> getEvents() {
        // Returns a copy, so callers can iterate while update() replaces the map.
        return new ArrayList<>(items.values());
    }

    @Override
    public void onConfigChanged(ServiceConfig config) {
    }
}
