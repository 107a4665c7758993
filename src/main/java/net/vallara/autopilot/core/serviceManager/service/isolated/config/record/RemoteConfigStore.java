/*
 * Persists event records in a dedicated preferences file. Each record is stored under its topic
 * name as a small JSON string of case_id, update_time and marked. Every method is synchronized on
 * the store, and AuxiliaryService creates one shared instance, so callers using it don't
 * interleave edits.
 */
package net.vallara.autopilot.core.serviceManager.service.isolated.config.record;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.vallara.autopilot.core.JsonHelper;

/**
 * The event records, one per topic name, kept in preferences.
 */
public final class RemoteConfigStore {
    private final SharedPreferences prefs;

    public RemoteConfigStore(Context context) {
        this.prefs = context.getSharedPreferences("PREFS_AUTO_PILOT_EVENT_RECORDS", Context.MODE_PRIVATE);
    }

    /**
     * Replaces all records.
     */
    public synchronized void save(List<EventRecord> records) {
        // The clear and the additions go out as two separate edits. Because the lock is held
        // across both, callers going through this store see only the final set.
        prefs.edit().clear().apply();
        addRecords(records);
    }

    public synchronized List<EventRecord> getRecords() {
        List<EventRecord> records = new ArrayList<>();
        for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
            // A missing update_time reads as 0 and a missing marked as false.
            JsonObject obj = JsonHelper.parseObject(String.valueOf(entry.getValue()));
            Long time = JsonHelper.getLong(obj, "update_time");
            records.add(new EventRecord(entry.getKey(), JsonHelper.getString(obj, "case_id"),
                    time == null ? 0 : time, Boolean.TRUE.equals(JsonHelper.getBoolean(obj, "marked"))));
        }
        return records;
    }

    /**
     * A record replaces the one of the same name.
     */
    public synchronized void addRecords(List<EventRecord> records) {
        SharedPreferences.Editor editor = prefs.edit();
        for (EventRecord record : records) {
            JsonObject obj = new JsonObject();
            obj.addProperty("case_id", record.getCaseId());
            obj.addProperty("update_time", record.getUpdateTime());
            obj.addProperty("marked", record.isMarked());
            // The topic name is the key, so a later record with the same name overwrites the
            // earlier one, even within the same list.
            editor.putString(record.getName(), obj.toString());
        }
        editor.apply();
    }

    public synchronized void removeRecords(List<String> names) {
        SharedPreferences.Editor editor = prefs.edit();
        for (String name : names) {
            editor.remove(name);
        }
        editor.apply();
    }
}
