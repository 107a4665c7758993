/*
 * Holds one event's name and whether it is sampled, as a JSON object with "name" and "enabled"
 * keys. parse() turns such an object into an instance and rejects it when the name is empty.
 * toJson() builds the same object, which TopicEventConfig nests in its array and toString()
 * prints.
 */
package net.vallara.autopilot.core.serviceManager.service.isolated.event;

import android.text.TextUtils;

import com.google.gson.JsonObject;

import net.vallara.autopilot.core.JsonHelper;

/**
 * Whether one event is sampled. toString() writes the form parse() reads.
 */
public final class AppEventConfig {
    private final String name;
    private final boolean enabled;

    public AppEventConfig(String name, boolean enabled) {
        this.name = name;
        this.enabled = enabled;
    }

    /**
     * Null for empty input or a missing name.
     */
    public static AppEventConfig parse(String data) {
        JsonObject obj = JsonHelper.parseObject(data);
        String name = JsonHelper.getString(obj, "name");
        if (TextUtils.isEmpty(name)) {
            return null;
        }
        // Boolean.TRUE.equals turns a missing or null "enabled" into false, so an event that only
        // gives a name is read as not sampled.
        return new AppEventConfig(name, Boolean.TRUE.equals(JsonHelper.getBoolean(obj, "enabled")));
    }

    public String getName() {
        return name;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * This is package-private so that TopicEventConfig can add the object itself to its array
     * rather than a string, which keeps the nested form that parse() expects.
     */
    JsonObject toJson() {
        JsonObject obj = new JsonObject();
        obj.addProperty("name", name);
        obj.addProperty("enabled", enabled);
        return obj;
    }

    @Override
    public String toString() {
        return toJson().toString();
    }
}
