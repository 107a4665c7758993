/*
 * Holds one topic's name and its per-event sampling entries, read from and written to a JSON
 * object with "name" and an "events" array. parse() builds each entry through
 * AppEventConfig.parse() and keeps only the entries that parse. toString() writes each entry with
 * AppEventConfig.toJson(), so the output can be read back by parse(). SamplingChecker looks
 * entries up here by event name.
 */
package net.vallara.autopilot.core.serviceManager.service.isolated.event;

import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.vallara.autopilot.core.JsonHelper;

/**
 * The sampled events of one topic. toString() writes the form parse() reads.
 */
public final class TopicEventConfig {
    private final String name;
    private final List<AppEventConfig> events;

    public TopicEventConfig(String name, List<AppEventConfig> events) {
        this.name = name;
        // The list is copied and then wrapped, so later changes to the caller's list do not show
        // here, and getEvents() cannot be used to change it.
        this.events = Collections.unmodifiableList(new ArrayList<>(events));
    }

    /**
     * Null for empty input or a missing name; events that fail to parse are dropped.
     */
    public static TopicEventConfig parse(String data) {
        JsonObject obj = JsonHelper.parseObject(data);
        String name = JsonHelper.getString(obj, "name");
        if (TextUtils.isEmpty(name)) {
            return null;
        }
        List<AppEventConfig> events = new ArrayList<>();
        // An "events" key that is missing or is not an array gives an empty list, not null, so
        // callers can always iterate.
        JsonElement array = obj.get("events");
        if (array != null && array.isJsonArray()) {
            for (JsonElement element : array.getAsJsonArray()) {
                // Each element is turned back into JSON text so that the string-based
                // AppEventConfig.parse() can be reused. A null return, such as for an entry with
                // no name, is dropped and does not fail the whole topic.
                AppEventConfig event = AppEventConfig.parse(element.toString());
                if (event != null) {
                    events.add(event);
                }
            }
        }
        return new TopicEventConfig(name, events);
    }

    public String getName() {
        return name;
    }

    public List<AppEventConfig> getEvents() {
        return events;
    }

    @Override
    public String toString() {
        JsonObject obj = new JsonObject();
        obj.addProperty("name", name);
        JsonArray array = new JsonArray();
        for (AppEventConfig event : events) {
            // Nesting the objects rather than their strings keeps "events" a real JSON array,
            // which is the shape parse() checks for with isJsonArray().
            array.add(event.toJson());
        }
        obj.add("events", array);
        return obj.toString();
    }
}
