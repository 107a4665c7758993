/*
 * Reads one topic's settings straight from its config object on every call, with nothing cached.
 * Each missing or malformed field gets a default: LIFE_TIME for the type, an empty case id, empty
 * lists and false flags.
 */
package net.vallara.autopilot.core.serviceManager.components.services.cases;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import net.vallara.autopilot.core.JsonHelper;
import net.vallara.autopilot.core.serviceManager.data.store.topic.CaseParams;

/**
 * One topic as the bundled config declares it: id, type, default case id, the events it
 * may log and their parameter names.
 */
public final class EventItem {

    private final String id;
    /**
     * Raw config of the topic; each getter reads its field from here at call time.
     */
    private final JsonObject conf;

    EventItem(String id, JsonObject conf) {
        this.id = id;
        this.conf = conf;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return id;
    }

    public String getKey() {
        return id;
    }

    /**
     * LIFE_TIME when "topic_type" is missing or unknown.
     */
    public CaseType getType() {
        CaseType type = CaseType.fromString(JsonHelper.getString(conf, "topic_type"));
        // A misspelt type also becomes LIFE_TIME rather than null, so callers comparing against
        // LOCAL_LIFE_TIME never see null.
        return type == null ? CaseType.LIFE_TIME : type;
    }

    public String getCaseId() {
        String caseId = JsonHelper.getString(conf, "case_id");
        return caseId == null ? "" : caseId;
    }

    /**
     * Null when the topic declares no parameters.
     */
    public CaseParams getParams() {
        List<String> names = toList("params");
        return names.isEmpty() ? null : new CaseParams(names);
    }

    public List<String> getEventNames() {
        return toList("events");
    }

    public boolean isTriggered() {
        // Only a stored true counts; a missing or false field gives false.
        return Boolean.TRUE.equals(JsonHelper.getBoolean(conf, "triggered"));
    }

    public boolean isSampleEvent() {
        return Boolean.TRUE.equals(JsonHelper.getBoolean(conf, "sample_event"));
    }

    private List<String> toList(String key) {
        List<String> list = new ArrayList<>();
        JsonElement element = conf.get(key);
        // A missing key or a non-array value yields an empty list, never null; items are converted
        // one by one in array order.
        if (element != null && element.isJsonArray()) {
            for (JsonElement item : (JsonArray) element) {
                list.add(JsonHelper.asString(item));
            }
        }
        return list;
    }
}
