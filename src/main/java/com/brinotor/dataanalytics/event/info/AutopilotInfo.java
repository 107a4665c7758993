/*
 * Adds an array of "topic - caseKey" strings to an event's JSON, one per topic that has a case
 * key. Topics are the union of the remote TopicInfo list and the extra topics set through
 * DataAnalytics. Case keys are cached in a static map; the first non-empty key read for a topic
 * registers a store listener that refreshes the cached value on the given handler after a
 * successful fetch.
 */
package com.brinotor.dataanalytics.event.info;

import android.os.Handler;
import android.text.TextUtils;

import com.tormerio.commons.config.RemoteConfig;
import com.tormerio.commons.utils.Logger;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.vallara.autopilot.Autopilot;
import net.vallara.autopilot.Store;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AutopilotInfo {
    /**
     * Shared across all attach calls; entries are only ever written with non-empty keys and never
     * removed.
     */
    private static final Map<String, String> caseKeys = new HashMap<String, String>();
    private static List<String> extraTopics;

    public static void setExtraTopics(List<String> topics){
        extraTopics = topics;
    }

    public static void attach(final JSONObject json, final Handler handler) {
        Logger.info("DA_AutopilotInfo", "attach()");
        JSONArray caseInfoArray = new JSONArray();
        try {
            List<String> topicIds = RemoteConfig.getList("libBrinoTor", "TopicInfo");

            // The set removes duplicates between the two lists, but its iteration order is not
            // fixed, so array order may vary between events.
            Set<String> topicSet = new HashSet<String>();
            if (null != topicIds) {
                topicSet.addAll(topicIds);
            }

            if (null != extraTopics) {
                topicSet.addAll(extraTopics);
            }

            for (final String topic : topicSet) {
                if (TextUtils.isEmpty(topic)) {
                    continue;
                }

                String caseKey = null;
                if (caseKeys.containsKey(topic)) {
                    caseKey = caseKeys.get(topic);
                }

                // A topic whose store still yields an empty key is not cached, so it is read again
                // on the next attach and gets no listener until a key appears.
                if (TextUtils.isEmpty(caseKey)) {
                    // 尝试获取 topic 并设置 topic 回调
                    final Store store = Autopilot.getInstance().getEntry(topic);

                    caseKey = store.getString("casekey", "");
                    if (!TextUtils.isEmpty(caseKey)) {
                        caseKeys.put(topic, caseKey);
                        // Registered only when the key is first cached, so each topic gets one
                        // listener, since its map entry is never removed.
                        store.addListener(new Store.Listener() {
                            @Override
                            public void onSuccess() {
                                Logger.info("DA_AutopilotInfo", "attach(), onConfigFetchFinish()");
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        String newCaseKey = store.getString("casekey", "");
                                        if (!TextUtils.isEmpty(newCaseKey)) {
                                            caseKeys.put(topic, newCaseKey);
                                        }
                                    }
                                });
                            }

                            @Override
                            public void onFailure() {
                            }
                        });
                    }
                }

                if (TextUtils.isEmpty(caseKey)) {
                    continue;
                }

                Logger.info("DA_AutopilotInfo", "attach(), topic id = " + topic + ", case key = " + caseKey);
                caseInfoArray.put(topic + " - " + caseKey);
            }
        } catch (Exception ignored) {
        }

        // Any exception in the loop ends it silently, keeping entries gathered so far; nothing is
        // added when the array is empty. E.g. topic t1 with key k2 puts ["t1 - k2"] under the
        // remote TestCaseName key.
        if (caseInfoArray.length() > 0) {
            try {
                String testCaseName = RemoteConfig.getString("test_case", new String[] {"libBrinoTor", "TestCaseName"});
                json.put(testCaseName, caseInfoArray);
            } catch (JSONException e) {
                Logger.error("DA_AutopilotInfo", "attach exception: " + e.getMessage());
            }
        }
    }
}
