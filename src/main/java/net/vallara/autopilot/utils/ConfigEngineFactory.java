/*
 * Builds a CaseEngine from a topic's variations. The four-argument form first walks the
 * "variations" object: each entry whose "type" is "file" becomes a Resource, which goes to a
 * caller-supplied ResourceChecker, and a warning naming the topic and entry key is logged when the
 * checker reports a problem. The engine is built from the same variations whether or not any check
 * fails.
 */
package net.vallara.autopilot.utils;

import android.content.Context;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

import net.vallara.autopilot.core.JsonHelper;
import net.vallara.autopilot.core.resource.Resource;
import net.vallara.autopilot.core.serviceManager.components.cases.model.CaseEngine;

public final class ConfigEngineFactory {

    /**
     * Looks at one resource; true means it is missing or broken.
     */
    public interface ResourceChecker {
        /**
         * Returning true means the resource is missing or broken; it only triggers a warning.
         */
        boolean check(Resource resource);
    }

    private ConfigEngineFactory() {
    }

    public static CaseEngine create(Context context, String topicId, JsonObject variations) {
        return new CaseEngine(variations);
    }

    /**
     * Builds the engine of a topic config and hands each "file" variation
     * ({"type": "file", "path_type": 2, "value": "name", "checksum": "..."}) to the checker.
     */
    public static CaseEngine create(Context context, String topicId, JsonObject topicConfig, ResourceChecker checker) {
        JsonObject variations = JsonHelper.getObject(topicConfig, "variations");
        // Without a "variations" object the scan is skipped, and the engine is built from null.
        if (variations != null) {
            for (Map.Entry<String, JsonElement> entry : variations.entrySet()) {
                JsonObject variation = JsonHelper.asObject(entry.getValue());
                // The constant is on the left, so an absent type gives false and the entry is
                // skipped like any non-file variation.
                if (!"file".equals(JsonHelper.getString(variation, "type"))) {
                    continue;
                }
                // A missing path_type becomes 0, and a present one is narrowed from long with
                // intValue().
                Long pathType = JsonHelper.getLong(variation, "path_type");
                Resource resource = new Resource(pathType == null ? 0 : pathType.intValue(),
                        JsonHelper.getString(variation, "value"), JsonHelper.getString(variation, "checksum"));
                // The check result only decides whether a warning is logged; the variation stays
                // in the engine either way.
                if (checker.check(resource)) {
                    ErrorLogger.logWarning(context, "ConfigEngineFactory resource of '" + topicId + "' key '" + entry.getKey() + "' failed its check");
                }
            }
        }
        return new CaseEngine(variations);
    }
}
