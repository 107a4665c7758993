package net.vallara.autopilot.utils;

import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

import net.vallara.autopilot.core.JsonHelper;

/**
 * Picks one local test set of a topic. Test sets are {"<case id>": {"conditions": {"<param>":
 * [allowed values]}, "variations": {...}}}; the answer is the chosen set with its "case_id", or an
 * empty object when none fits.
 */
public final class TestSetSelector {

    private TestSetSelector() {
    }

    /**
     * Debug builds: the set named at position version of order (wrapping), else the first set.
     */
    public static JsonObject selectByOrder(Context context, JsonObject testSets, JsonArray order, int version) {
        if (order != null && order.size() > 0) {
            String name = JsonHelper.asString(order.get(Math.abs(version) % order.size()));
            JsonObject set = JsonHelper.getObject(testSets, name);
            if (set != null) {
                return withCaseId(name, set);
            }
        }
        for (Map.Entry<String, JsonElement> entry : testSets.entrySet()) {
            JsonObject set = JsonHelper.asObject(entry.getValue());
            if (set != null) {
                return withCaseId(entry.getKey(), set);
            }
        }
        return new JsonObject();
    }

    /**
     * The first set whose conditions all hold for the params; a set without conditions fits all.
     */
    public static JsonObject selectByParams(Context context, JsonObject params, JsonObject testSets) {
        for (Map.Entry<String, JsonElement> entry : testSets.entrySet()) {
            JsonObject set = JsonHelper.asObject(entry.getValue());
            if (set != null && matches(params, JsonHelper.getObject(set, "conditions"))) {
                return withCaseId(entry.getKey(), set);
            }
        }
        return new JsonObject();
    }

    private static boolean matches(JsonObject params, JsonObject conditions) {
        if (conditions == null) {
            return true;
        }
        for (Map.Entry<String, JsonElement> condition : conditions.entrySet()) {
            String actual = JsonHelper.getString(params, condition.getKey());
            boolean found = false;
            if (condition.getValue().isJsonArray()) {
                for (JsonElement allowed : condition.getValue().getAsJsonArray()) {
                    if (allowed.isJsonPrimitive() && allowed.getAsString().equals(actual)) {
                        found = true;
                    }
                }
            }
            if (!found) {
                return false;
            }
        }
        return true;
    }

    private static JsonObject withCaseId(String name, JsonObject set) {
        JsonObject content = set.deepCopy();
        if (!content.has("case_id")) {
            content.addProperty("case_id", name);
        }
        return content;
    }
}
