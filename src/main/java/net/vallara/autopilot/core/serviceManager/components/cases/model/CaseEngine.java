package net.vallara.autopilot.core.serviceManager.components.cases.model;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Answers a case's values from its variations: {"key": {"type": ..., "value": v}} or a plain
 * {"key": v}.
 */
public final class CaseEngine {

    private final JsonObject variations;

    public CaseEngine(JsonObject variations) {
        this.variations = variations == null ? new JsonObject() : variations;
    }

    /**
     * The key's value, or null when the case has none.
     */
    public JsonElement getValue(String key) {
        JsonElement element = variations.get(key);
        if (element != null && element.isJsonObject()) {
            element = element.getAsJsonObject().get("value");
        }
        return element == null || element.isJsonNull() ? null : element;
    }
}
