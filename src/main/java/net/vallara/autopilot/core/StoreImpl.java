/*
 * Answers a topic's parameters by layering three sources: strings saved locally in the topic's own
 * SharedPreferences file, then the value the topic's current case holds through its CaseEngine,
 * then the caller's default. Every typed getter goes through read(), which first fetches the case
 * from TopicService and reports it to ServiceEntry, so a read records the case even when a local
 * value wins. Writes touch only the local file. Listeners and the string provider reach other
 * components through the shared CoreManager, and logEvent hands topic events to EventLogService.
 */
package net.vallara.autopilot.core;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

import java.util.Collections;

import net.vallara.autopilot.Entry;
import net.vallara.autopilot.NamedStore;
import net.vallara.autopilot.StringProvider;
import net.vallara.autopilot.core.serviceManager.components.cases.model.Case;
import net.vallara.autopilot.core.serviceManager.components.services.cases.CaseStateStore;
import net.vallara.autopilot.core.serviceManager.components.services.topic.TopicService;
import net.vallara.autopilot.core.serviceManager.components.topic.entry.ServiceEntry;
import net.vallara.autopilot.core.serviceManager.components.topic.entry.TopicRecord;
import net.vallara.autopilot.core.serviceManager.service.isolated.eventLog.AutopilotEvent;
import net.vallara.autopilot.core.serviceManager.service.isolated.eventLog.EventLogService;
import net.vallara.autopilot.utils.Logger;

/**
 * The Store of one topic. A value comes from a value put on this store, else from the topic's
 * current case, else the caller's default. Each read of a known topic records the case it
 * answered with, which lets the topic's events through.
 */
public final class StoreImpl implements NamedStore {

    private final Context context;
    private final CoreManager coreManager;
    private final String namespace;

    public StoreImpl(Context context, CoreManager coreManager, String namespace) {
        this.context = context;
        this.coreManager = coreManager;
        this.namespace = namespace;
    }

    /**
     * One preferences file per topic, e.g. topic "home" uses PREFS_AUTO_PILOT_STORE_home, so equal
     * keys in different topics never collide.
     */
    private SharedPreferences localValues() {
        return context.getSharedPreferences("PREFS_AUTO_PILOT_STORE_" + namespace, Context.MODE_PRIVATE);
    }

    private JsonElement read(String key) {
        Case aCase = coreManager.getModule(TopicService.class).getCase(namespace);
        record(aCase);
        String local = localValues().getString(key, null);
        // Local values are saved as strings, so they come back as string primitives, which the
        // typed getters then parse.
        if (local != null) {
            return new JsonPrimitive(local);
        }
        return aCase == null ? null : aCase.getEngine().getValue(key);
    }

    private void record(Case aCase) {
        CaseStateStore caseStateStore = coreManager.getService(CaseStateStore.class);
        ServiceEntry serviceEntry = coreManager.getService(ServiceEntry.class);
        // Only topics that CaseStateStore knows are recorded; an unknown topic or a missing
        // ServiceEntry skips the step.
        if (caseStateStore.getEventItem(namespace) == null || serviceEntry == null) {
            return;
        }
        // No case, or a case without an id, is recorded as the empty case id.
        String caseId = aCase == null || aCase.getCaseId() == null ? "" : aCase.getCaseId();
        TopicRecord old = serviceEntry.getRecord(namespace);
        // A record is written only when the case id changes, e.g. a stored "c1" and a current
        // "c2"; repeated reads of the same case write nothing.
        if (old == null || !caseId.equals(old.getCaseId())) {
            serviceEntry.setTopics(Collections.singletonList(new TopicRecord(namespace, caseId, aCase != null && aCase.isMarked())));
        }
    }

    @Override
    public String getString(String paramName, String defaultValue) {
        JsonElement value = read(paramName);
        // An object or array value gives the default, and a number gives its text, e.g. 1.5 gives
        // "1.5".
        return value != null && value.isJsonPrimitive() ? value.getAsString() : defaultValue;
    }

    @Override
    public String getAndActivate(String paramName, String defaultValue) {
        return getString(paramName, defaultValue);
    }

    @Override
    public boolean getBoolean(String paramName, boolean defValue) {
        Boolean value = JsonHelper.toBoolean(read(paramName));
        return value == null ? defValue : value;
    }

    @Override
    public double getDouble(String key, double defaultValue) {
        JsonElement value = read(key);
        if (value == null || !value.isJsonPrimitive()) {
            return defaultValue;
        }
        try {
            // Parsing the text covers both numeric JSON and strings saved by putDouble; "abc" or a
            // boolean falls back to the default.
            return Double.parseDouble(value.getAsString());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /**
     * A null value removes the key.
     */
    @Override
    public void putDouble(String key, Double value) {
        if (value == null) {
            remove(key);
        } else {
            // Stored as text, e.g. 2.0 becomes "2.0"; getString then answers "2.0", and getBoolean
            // answers the default.
            localValues().edit().putString(key, String.valueOf(value)).apply();
        }
    }

    @Override
    public void remove(String key) {
        localValues().edit().remove(key).apply();
    }

    @Override
    public Entry getEntry(final String key) {
        // Each call of the entry's getString reads afresh, so it follows later puts and case
        // changes.
        return new Entry() {
            @Override
            public String getKey() {
                return key;
            }

            @Override
            public String getString(String defaultValue) {
                return StoreImpl.this.getString(key, defaultValue);
            }
        };
    }

    /**
     * Hears onSuccess() each time the topic's case changes.
     */
    @Override
    public void addListener(Listener listener) {
        coreManager.getModule(TopicService.class).addListener(namespace, listener);
    }

    /**
     * Reads the given store's keys: getString(defValue, key).
     */
    @Override
    public StringProvider getStringProvider(final String namespace) {
        // The argument order is defValue, then key. Each call builds a throwaway StoreImpl for the
        // other topic, which records that topic's case like any read.
        return new StringProvider() {
            @Override
            public String getString(String defValue, String key) {
                return new StoreImpl(context, coreManager, namespace).getString(key, defValue);
            }
        };
    }

    @Override
    public void logEvent(String eventName) {
        logEvent(eventName, null);
    }

    @Override
    public void logEvent(String eventName, Double value) {
        EventLogService service = coreManager.getService(EventLogService.class);
        if (service == null) {
            Logger.warn("Autopilot", "event logger not available, dropped " + eventName);
            return;
        }
        service.getEventLogger().logEvent(AutopilotEvent.newTopicEventBuilder(namespace, eventName).setValue(value).build());
    }
}
