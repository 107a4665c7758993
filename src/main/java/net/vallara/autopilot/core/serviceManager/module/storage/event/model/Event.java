/*
 * Holds one logged event and converts it to and from the JSON text that EventStore keeps per row.
 * Events are made either through EventBuilder, which stamps the current time and lets callers fill
 * the other fields, or through fromJson() and create() when reading text back. toJson() writes
 * every field except the row id, and leaves out value, ad network, object id and the parameter
 * lists when they are null. fromJson() puts back defaults of 0, false, an empty string or null for
 * keys it does not find. isRealtime() ties the send-immediately flag to the table EventStore uses.
 */
package net.vallara.autopilot.core.serviceManager.module.storage.event.model;

import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.vallara.autopilot.core.JsonHelper;
import net.vallara.autopilot.core.serviceManager.service.common.deviceinfo.DeviceInfo;

/**
 * One logged event. Type 0 = app, 1 = topic, 2 = occasion. The account is the app's user id at
 * the time the event was built. A stored event carries its row id.
 */
public final class Event {

    /**
     * Stays -1 until EventStore sets the database row id; it is never written into the JSON.
     */
    private long id = -1;
    private String name;
    private int type;
    private long timestamp;
    private String sessionId;
    private long configVersion;
    private Double value;
    private boolean sendImmediately;
    private String adNetwork;
    private int occasionType;
    private List<EventProperty> properties = new ArrayList<>();
    private String objectId;
    private List<String> paramNames;
    private List<String> params;
    /**
     * Never null: both fromJson() and setDeviceInfo() replace a missing user id with an empty
     * string.
     */
    private String accountId = "";

    private Event() {
    }

    public static EventBuilder builder(Context context, String name, int type) {
        return new EventBuilder(name, type);
    }

    /**
     * Rebuilds an event from its toJson() text with the given type, occasion type, flag and
     * config version. Text that does not parse gives null.
     */
    public static Event create(Context context, String json, int type, int occasionType, boolean sendImmediately, long configVersion) {
        // The text is parsed in full first. The four arguments then override whatever it held for
        // those fields, so the flag passed here decides which table a later save() uses.
        Event event = fromJson(JsonHelper.parseObject(json));
        if (event == null) {
            return null;
        }
        event.type = type;
        event.occasionType = occasionType;
        event.sendImmediately = sendImmediately;
        event.configVersion = configVersion;
        return event;
    }

    /**
     * Reads toJson() output back; null for null.
     */
    public static Event fromJson(JsonObject obj) {
        if (obj == null) {
            return null;
        }
        Event event = new Event();
        event.name = JsonHelper.getString(obj, "event_name");
        Long type = JsonHelper.getLong(obj, "event_type");
        // Missing numeric keys fall back to 0, so an event stored without a type reads back as
        // type 0.
        event.type = type == null ? 0 : type.intValue();
        Long timestamp = JsonHelper.getLong(obj, "timestamp");
        event.timestamp = timestamp == null ? 0 : timestamp;
        event.sessionId = JsonHelper.getString(obj, "session_id");
        Long configVersion = JsonHelper.getLong(obj, "config_version");
        event.configVersion = configVersion == null ? 0 : configVersion;
        JsonElement value = obj.get("value");
        // A missing or JSON-null value stays null, matching toJson(), which writes no value key
        // when it is null.
        event.value = value == null || value.isJsonNull() ? null : value.getAsDouble();
        event.sendImmediately = Boolean.TRUE.equals(JsonHelper.getBoolean(obj, "send_immediately"));
        event.adNetwork = JsonHelper.getString(obj, "ad_network");
        Long occasionType = JsonHelper.getLong(obj, "occasion_type");
        event.occasionType = occasionType == null ? 0 : occasionType.intValue();
        event.objectId = JsonHelper.getString(obj, "object_id");
        String accountId = JsonHelper.getString(obj, "account_id");
        event.accountId = accountId == null ? "" : accountId;
        // A missing or non-array "properties" gives an event with no properties rather than an
        // error; each element is read as a topic id, a case id and a type.
        JsonArray properties = obj.has("properties") && obj.get("properties").isJsonArray() ? obj.getAsJsonArray("properties") : new JsonArray();
        for (JsonElement element : properties) {
            JsonObject p = JsonHelper.asObject(element);
            event.properties.add(new EventProperty(JsonHelper.getString(p, "topic_id"), JsonHelper.getString(p, "case_id"), JsonHelper.getString(p, "type")));
        }
        // Unlike properties, absent parameter lists stay null instead of empty, so toJson() will
        // again leave them out.
        event.paramNames = toList(obj.get("param_names"));
        event.params = toList(obj.get("params"));
        return event;
    }

    private static List<String> toList(JsonElement element) {
        // Returns null rather than an empty list, so callers can tell an absent key from an empty
        // array.
        if (element == null || !element.isJsonArray()) {
            return null;
        }
        List<String> list = new ArrayList<>();
        for (JsonElement item : element.getAsJsonArray()) {
            list.add(JsonHelper.asString(item));
        }
        return list;
    }

    private static JsonArray toArray(List<String> list) {
        JsonArray array = new JsonArray();
        for (String item : list) {
            array.add(item);
        }
        return array;
    }

    public JsonObject toJson() {
        JsonObject obj = new JsonObject();
        obj.addProperty("event_name", name);
        obj.addProperty("event_type", type);
        obj.addProperty("timestamp", timestamp);
        obj.addProperty("session_id", sessionId);
        obj.addProperty("config_version", configVersion);
        if (value != null) {
            obj.addProperty("value", value);
        }
        obj.addProperty("send_immediately", sendImmediately);
        if (adNetwork != null) {
            obj.addProperty("ad_network", adNetwork);
        }
        obj.addProperty("occasion_type", occasionType);
        if (objectId != null) {
            obj.addProperty("object_id", objectId);
        }
        // Always written, so the account id round-trips even when it is empty.
        obj.addProperty("account_id", accountId);
        JsonArray properties = new JsonArray();
        for (EventProperty property : this.properties) {
            properties.add(property.toJson());
        }
        obj.add("properties", properties);
        if (paramNames != null) {
            obj.add("param_names", toArray(paramNames));
        }
        if (params != null) {
            obj.add("params", toArray(params));
        }
        return obj;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public String getAccountId() {
        return accountId;
    }

    public boolean isSendImmediately() {
        return sendImmediately;
    }

    /**
     * Stored events flagged to be sent at once live in the realtime table.
     */
    public boolean isRealtime() {
        // Uses the same field as isSendImmediately(), so changing the flag before save() moves the
        // event to the other table.
        return sendImmediately;
    }

    public List<EventProperty> getProperties() {
        // Callers get a read-only view; properties are added only through EventBuilder.
        return Collections.unmodifiableList(properties);
    }

    public static final class EventBuilder {

        private final Event event = new Event();

        EventBuilder(String name, int type) {
            event.name = name;
            event.type = type;
            // The timestamp is taken when the builder is created, not when build() runs.
            event.timestamp = System.currentTimeMillis();
        }

        public EventBuilder setDeviceInfo(DeviceInfo deviceInfo) {
            // A null DeviceInfo or user id leaves the account empty instead of null.
            String userId = deviceInfo == null ? null : deviceInfo.getCustomerUserId();
            event.accountId = userId == null ? "" : userId;
            return this;
        }

        public EventBuilder setSessionId(String sessionId) {
            event.sessionId = sessionId;
            return this;
        }

        public EventBuilder setConfigVersion(long configVersion) {
            event.configVersion = configVersion;
            return this;
        }

        public EventBuilder setValue(Double value) {
            event.value = value;
            return this;
        }

        public EventBuilder setSendImmediately(boolean sendImmediately) {
            event.sendImmediately = sendImmediately;
            return this;
        }

        public EventBuilder setAdNetwork(String adNetwork) {
            event.adNetwork = adNetwork;
            return this;
        }

        public EventBuilder setOccasionType(int occasionType) {
            event.occasionType = occasionType;
            return this;
        }

        public EventBuilder setProperties(List<EventProperty> properties) {
            // Copies the list, so later changes to the caller's list do not reach the event; a
            // null list throws.
            event.properties = new ArrayList<>(properties);
            return this;
        }

        public EventBuilder addProperty(EventProperty property) {
            event.properties.add(property);
            return this;
        }

        public EventBuilder setObjectId(String objectId) {
            event.objectId = objectId;
            return this;
        }

        public EventBuilder setParamNames(List<String> paramNames) {
            // Also copied; setting the names does not size or change params.
            event.paramNames = new ArrayList<>(paramNames);
            return this;
        }

        /**
         * Puts the value at the parameter's index; earlier slots stay null.
         */
        public EventBuilder setParam(int index, String value) {
            if (event.params == null) {
                event.params = new ArrayList<>();
            }
            // Pads with nulls up to the index. On an empty event, setParam(2, "x") gives [null,
            // null, "x"], and a later setParam(0, "a") gives ["a", null, "x"]. A negative index
            // throws from set().
            while (event.params.size() <= index) {
                event.params.add(null);
            }
            event.params.set(index, value);
            return this;
        }

        public Event build() {
            // Returns the builder's own instance, so builder calls made after build() change the
            // built event too.
            return event;
        }
    }
}
