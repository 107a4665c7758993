/*
 * Keeps each topic's current case as a JSON string in private preferences keyed by topic id, and
 * rebuilds a Case object from it on every read. onConfigChanged applies a ServiceConfig: deleted
 * cases drop their topic's entry, added and pending cases overwrite it, and the whole change is
 * committed before any listener runs. Listeners registered per topic id then get onSuccess() for
 * every case in the config, deleted ones included. initialize() must run before any read or write
 * because it opens the preferences.
 */
package net.vallara.autopilot.core.serviceManager.components.services.topic;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import net.vallara.autopilot.Store;
import net.vallara.autopilot.core.JsonHelper;
import net.vallara.autopilot.core.serviceManager.ManagedModule;
import net.vallara.autopilot.core.serviceManager.components.cases.model.Case;
import net.vallara.autopilot.core.serviceManager.components.cases.model.CaseBuilder;
import net.vallara.autopilot.core.serviceManager.service.isolated.config.ConfigCallback;
import net.vallara.autopilot.core.serviceManager.service.isolated.config2.ServiceConfig;
import net.vallara.autopilot.utils.ConfigEngineFactory;

/**
 * The case each topic answers with now. Added and pending cases replace a topic's case, deleted
 * ones remove it; the cases are kept in preferences between starts. Listeners of a topic hear
 * onSuccess() after its case changed.
 */
public class TopicService extends ManagedModule implements ConfigCallback {

    private SharedPreferences prefs;
    /**
     * Maps a topic id to its listeners; the per-topic lists are copy-on-write so notify can
     * iterate while listeners are being added.
     */
    private final Map<String, List<Store.Listener>> listeners = new ConcurrentHashMap<>();

    @Override
    protected boolean initialize() {
        prefs = context.getSharedPreferences("PREFS_AUTO_PILOT_CASES", Context.MODE_PRIVATE);
        return true;
    }

    /**
     * Null when the topic has no case.
     */
    public synchronized Case getCase(String topicId) {
        // The stored JSON is read back field by field under the same names put() writes; an entry
        // whose parse gives null counts as no case.
        JsonObject obj = JsonHelper.parseObject(prefs.getString(topicId, null));
        if (obj == null) {
            return null;
        }
        JsonObject variations = JsonHelper.getObject(obj, "variations");
        // "marked" is true only when stored as true; the engine is built fresh from the variations
        // on each call.
        return new CaseBuilder(topicId, variations, Boolean.TRUE.equals(JsonHelper.getBoolean(obj, "marked")))
                .setCaseType(JsonHelper.getString(obj, "case_type"))
                .setLanguage(JsonHelper.getString(obj, "case_lan"))
                .setCaseId(JsonHelper.getString(obj, "case_id"))
                .setEngine(ConfigEngineFactory.create(context, topicId, variations))
                .build();
    }

    /**
     * The cases of the given topics that have one.
     */
    public List<Case> getCases(List<String> topicIds) {
        List<Case> cases = new ArrayList<>();
        for (String topicId : topicIds) {
            Case aCase = getCase(topicId);
            if (aCase != null) {
                cases.add(aCase);
            }
        }
        return cases;
    }

    /**
     * Every case held now.
     */
    public List<Case> getPendingCases() {
        // Uses every stored key, so any topic with an entry is included, whichever list it arrived
        // in.
        return getCases(new ArrayList<>(prefs.getAll().keySet()));
    }

    public void addListener(String topicId, Store.Listener listener) {
        List<Store.Listener> list = listeners.get(topicId);
        if (list == null) {
            list = new CopyOnWriteArrayList<>();
            listeners.put(topicId, list);
        }
        list.add(listener);
    }

    @Override
    public void onConfigChanged(ServiceConfig config) {
        SharedPreferences.Editor editor = prefs.edit();
        // Removals come first and pending is written after added, so a topic in both the added and
        // pending lists keeps its pending case, and a topic both deleted and added keeps the added
        // case.
        synchronized (this) {
            if (config.getDeleted() != null) {
                for (Case aCase : config.getDeleted()) {
                    editor.remove(aCase.getTopicId());
                }
            }
            put(editor, config.getAdded());
            put(editor, config.getPending());
            // commit() writes synchronously while the lock is held, so a getCase() from a listener
            // below already sees the new state.
            editor.commit();
        }
        // Listeners run outside the lock; a deleted topic's listeners are told too, and getCase()
        // then returns null for it.
        notify(config.getDeleted());
        notify(config.getAdded());
        notify(config.getPending());
    }

    private static void put(SharedPreferences.Editor editor, List<Case> cases) {
        if (cases == null) {
            return;
        }
        for (Case aCase : cases) {
            // The property names here must match those getCase() reads.
            JsonObject obj = new JsonObject();
            obj.addProperty("case_id", aCase.getCaseId());
            obj.addProperty("case_type", aCase.getCaseType());
            obj.addProperty("case_lan", aCase.getLanguage());
            obj.addProperty("marked", aCase.isMarked());
            obj.add("variations", aCase.getExtras());
            editor.putString(aCase.getTopicId(), obj.toString());
        }
    }

    private void notify(List<Case> cases) {
        if (cases == null) {
            return;
        }
        for (Case aCase : cases) {
            List<Store.Listener> list = listeners.get(aCase.getTopicId());
            if (list != null) {
                for (Store.Listener listener : list) {
                    listener.onSuccess();
                }
            }
        }
    }
}
