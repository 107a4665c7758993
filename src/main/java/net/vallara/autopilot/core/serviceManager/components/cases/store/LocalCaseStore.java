/*
 * Reads cases kept in their own preferences file, one JSON string per topic id, and turns each
 * into a Case through CaseBuilder; clear() empties the file once they are taken.
 */
package net.vallara.autopilot.core.serviceManager.components.cases.store;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.vallara.autopilot.core.JsonHelper;
import net.vallara.autopilot.core.serviceManager.components.cases.model.Case;
import net.vallara.autopilot.core.serviceManager.components.cases.model.CaseBuilder;

/**
 * The cases an earlier SDK version kept, one per topic, to be drained by the upgrade.
 */
public final class LocalCaseStore {
    private final SharedPreferences prefs;

    public LocalCaseStore(Context context) {
        this.prefs = context.getSharedPreferences("PREFS_AUTO_PILOT_LOCAL_CASES", Context.MODE_PRIVATE);
    }

    public List<Case> getAll() {
        List<Case> cases = new ArrayList<>();
        for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
            // String.valueOf lets entries that are not strings through to the parser, which
            // rejects anything that is not a JSON object; such entries are skipped.
            JsonObject obj = JsonHelper.parseObject(String.valueOf(entry.getValue()));
            if (obj == null) {
                continue;
            }
            JsonObject variations = JsonHelper.getObject(obj, "variations");
            // Missing variations become an empty object, and each flag is true only when the JSON
            // holds true or the text "true", so a missing flag reads as false.
            cases.add(new CaseBuilder(entry.getKey(), variations == null ? new JsonObject() : variations, Boolean.TRUE.equals(JsonHelper.getBoolean(obj, "marked")))
                    .setCaseType(JsonHelper.getString(obj, "case_type"))
                    .setCaseId(JsonHelper.getString(obj, "case_id"))
                    .setLocal(Boolean.TRUE.equals(JsonHelper.getBoolean(obj, "local")))
                    .setDone(Boolean.TRUE.equals(JsonHelper.getBoolean(obj, "done")))
                    .build());
        }
        return cases;
    }

    public void clear() {
        prefs.edit().clear().apply();
    }
}
