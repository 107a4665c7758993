/*
 * Holds one topic, case and type triple for an event and turns it into a JSON object with the keys
 * topic_id, case_id and type. Equality and hashing compare all three fields, so two instances with
 * the same strings are interchangeable as map keys or set members.
 */
package net.vallara.autopilot.core.serviceManager.module.storage.event.model;

import android.text.TextUtils;

import com.google.gson.JsonObject;

import java.util.Objects;

/**
 * One topic an event belongs to: the topic, its current case and the topic type value
 * (for example "one_time").
 */
public final class EventProperty {

    private final String topicId;
    private final String caseId;
    private final String type;

    public EventProperty(String topicId, String caseId, String type) {
        this.topicId = topicId;
        this.caseId = caseId;
        this.type = type;
    }

    public String getType() {
        return type;
    }

    /**
     * The case id.
     */
    public String getValue() {
        return caseId;
    }

    JsonObject toJson() {
        JsonObject obj = new JsonObject();
        obj.addProperty("topic_id", topicId);
        obj.addProperty("case_id", caseId);
        obj.addProperty("type", type);
        return obj;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof EventProperty)) {
            return false;
        }
        EventProperty other = (EventProperty) o;
        // TextUtils.equals treats two nulls as equal, so fields left null still match.
        // Objects.hash below also accepts nulls, which keeps hashCode consistent with this.
        return TextUtils.equals(topicId, other.topicId) && TextUtils.equals(caseId, other.caseId)
                && TextUtils.equals(type, other.type);
    }

    @Override
    public int hashCode() {
        return Objects.hash(topicId, caseId, type);
    }
}
