/*
 * Stores, per topic id, the case id and marked flag the app last read, as small JSON strings in
 * private preferences, and reads them back as TopicRecord objects. init() opens the preferences
 * and must run before any other call.
 */
package net.vallara.autopilot.core.serviceManager.components.topic.entry;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import net.vallara.autopilot.core.JsonHelper;
import net.vallara.autopilot.core.serviceManager.ManagedService;
import net.vallara.autopilot.core.serviceManager.service.isolated.config.ConfigCallback;
import net.vallara.autopilot.core.serviceManager.service.isolated.config2.ServiceConfig;

/**
 * The topic records: for each topic the app has read, the case it got. Topic events are only
 * accepted for recorded topics.
 */
public class ServiceEntry extends ManagedService implements ConfigCallback {

    private SharedPreferences prefs;

    @Override
    protected boolean init() {
        prefs = context.getSharedPreferences("PREFS_AUTO_PILOT_TOPIC_RECORDS", Context.MODE_PRIVATE);
        return true;
    }

    /**
     * Adds the records, replacing those of the same topics.
     */
    public synchronized void setTopics(List<TopicRecord> records) {
        SharedPreferences.Editor editor = prefs.edit();
        for (TopicRecord record : records) {
            JsonObject obj = new JsonObject();
            obj.addProperty("case_id", record.getCaseId());
            obj.addProperty("marked", record.isMarked());
            // A record with the same topic id overwrites the earlier one; other topics' records
            // stay.
            editor.putString(record.getTopicId(), obj.toString());
        }
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so getRecord() sees the new records right away.
        editor.apply();
    }

    public synchronized TopicRecord getRecord(String topicId) {
        JsonObject obj = JsonHelper.parseObject(prefs.getString(topicId, null));
        if (obj == null) {
            return null;
        }
        // A missing "marked" reads as false.
        return new TopicRecord(topicId, JsonHelper.getString(obj, "case_id"), Boolean.TRUE.equals(JsonHelper.getBoolean(obj, "marked")));
    }

    /**
     * The records of the given topics that exist, in the given order.
     */
    public List<TopicRecord> getRecords(List<String> topicIds) {
        List<TopicRecord> records = new ArrayList<>();
        // A null list gives an empty result rather than an exception; topics without a record are
        // left out.
        if (topicIds == null) {
            return records;
        }
        for (String topicId : topicIds) {
            TopicRecord record = getRecord(topicId);
            if (record != null) {
                records.add(record);
            }
        }
        return records;
    }

    @Override
    public void onConfigChanged(ServiceConfig config) {
    }
}
