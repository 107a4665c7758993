/*
 * Moves data from legacy files and stores into the current stores in a single pass started by
 * runUpgrade. Two JSON files under files/autopilot are read, turned into topic records, cases and
 * fetch-time records, and then deleted. Stored cases are then split between the dispatcher and the
 * remote case store. Legacy events are uploaded on a background thread. Lifetime cases are
 * uploaded when the last recorded SDK version compares below "6.8.0". Every collaborator is
 * injected through the constructor.
 */
package net.vallara.autopilot.core.serviceManager.service.isolated.config;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.vallara.autopilot.core.AsyncRunner;
import net.vallara.autopilot.core.JsonHelper;
import net.vallara.autopilot.core.serviceManager.components.cases.model.Case;
import net.vallara.autopilot.core.serviceManager.components.cases.store.LocalCaseStore;
import net.vallara.autopilot.core.serviceManager.components.topic.entry.ServiceEntry;
import net.vallara.autopilot.core.serviceManager.components.topic.entry.TopicRecord;
import net.vallara.autopilot.core.serviceManager.data.local.sync.CaseSyncer;
import net.vallara.autopilot.core.serviceManager.components.topic.dispatch.CaseDispatcher;
import net.vallara.autopilot.core.serviceManager.components.topic.remote.RemoteCaseStore;
import net.vallara.autopilot.core.serviceManager.module.storage.event.model.Event;
import net.vallara.autopilot.core.serviceManager.module.storage.event.EventStore;
import net.vallara.autopilot.core.serviceManager.components.services.upload.CaseUploader;
import net.vallara.autopilot.core.serviceManager.components.services.cases.CaseStateStore;
import net.vallara.autopilot.core.serviceManager.components.services.cases.CaseType;
import net.vallara.autopilot.core.serviceManager.components.services.cases.EventItem;
import net.vallara.autopilot.core.serviceManager.service.isolated.config.record.EventRecord;
import net.vallara.autopilot.core.serviceManager.service.isolated.config.record.RemoteConfigStore;
import net.vallara.autopilot.core.serviceManager.service.isolated.config2.ServiceConfig;
import net.vallara.autopilot.core.serviceManager.service.isolated.settings.SettingsStore;
import net.vallara.autopilot.utils.CollectionUtils;
import net.vallara.autopilot.utils.Logger;
import net.vallara.autopilot.utils.VersionUtils;

final class CompatUpgradeService {
    private static final String TAG = "CompatUpgradeService";

    private final Context appContext;
    private final ServiceEntry topicStore;
    private final RemoteConfigStore remoteConfigStore;
    private final ConfigCallback configCallback;
    private final SettingsStore settings;
    private final LocalCaseStore localCaseStore;
    private final CaseDispatcher caseDispatcher;
    private final RemoteCaseStore remoteCaseStore;
    private final EventStore legacyEvents;
    private final CaseSyncer caseSyncer;
    private final CaseStateStore caseStateStore;
    private final CaseUploader caseUploader;

    CompatUpgradeService(Context appContext,
                         ServiceEntry topicStore,
                         RemoteConfigStore remoteConfigStore,
                         ConfigCallback configCallback,
                         SettingsStore settings,
                         LocalCaseStore localCaseStore,
                         CaseDispatcher caseDispatcher,
                         RemoteCaseStore remoteCaseStore,
                         EventStore legacyEvents,
                         CaseSyncer caseSyncer,
                         CaseStateStore caseStateStore,
                         CaseUploader caseUploader) {
        this.appContext = appContext;
        this.topicStore = topicStore;
        this.remoteConfigStore = remoteConfigStore;
        this.configCallback = configCallback;
        this.settings = settings;
        this.localCaseStore = localCaseStore;
        this.caseDispatcher = caseDispatcher;
        this.remoteCaseStore = remoteCaseStore;
        this.legacyEvents = legacyEvents;
        this.caseSyncer = caseSyncer;
        this.caseStateStore = caseStateStore;
        this.caseUploader = caseUploader;
    }

    private void syncTopics(boolean localOnly) {
        // Fetches the legacy events for one side (local when localOnly is true) and uploads each
        // through CaseSyncer. It then removes exactly the list it fetched, so an exception during
        // upload leaves all of those events stored.
        List<Event> events = legacyEvents.getEvents(localOnly, true, null);
        if (CollectionUtils.isEmpty(events)) {
            return;
        }

        for (Event event : events) {
            caseSyncer.upload(event);
        }

        legacyEvents.removeEvents(localOnly, events);
    }

    private void uploadLocalLifeTimeCases() {
        // Only cases the dispatcher still returns and that are not yet uploaded are sent. They go
        // in one upload call, and that list may be empty if every item was filtered out.
        List<EventItem> items = caseStateStore.getItems(CaseType.LOCAL_LIFE_TIME);
        if (items.size() <= 0) {
            return;
        }

        List<Case> cases = new ArrayList<>();
        for (EventItem item : items) {
            String caseId = item.getCaseId();
            Case aCase = caseDispatcher.getCase(caseId);
            if (aCase == null || aCase.isUploaded()) {
                continue;
            }

            cases.add(aCase);
        }
        caseUploader.upload(cases);
    }

    private void syncAllInBackground() {
        // Runs off the calling thread, so runUpgrade continues before the uploads finish. Local
        // events are synced before remote ones within the same task.
        AsyncRunner.runInBackground(
            new Runnable() {
                @Override
                public void run() {
                    syncTopics(true);
                    syncTopics(false);
                }
            }
        );
    }

    private void dispatchCases() {
        // Done cases are neither dispatched nor saved, yet they are still removed when the store
        // is cleared afterwards.
        List<Case> cases = localCaseStore.getAll();
        List<Case> localCases = new ArrayList<>();
        List<Case> remoteCases = new ArrayList<>();
        for (Case aCase : cases) {
            if (aCase.isDone()) {
                continue;
            }

            if (aCase.isLocal()) {
                localCases.add(aCase);
            } else {
                remoteCases.add(aCase);
            }
        }

        if (!localCases.isEmpty()) {
            caseDispatcher.dispatch(localCases);
        }

        if (!remoteCases.isEmpty()) {
            remoteCaseStore.save(remoteCases);
        }

        // Clearing comes last, so an exception in dispatch or save leaves the stored cases in
        // place.
        if (!cases.isEmpty()) {
            localCaseStore.clear();
        }
    }

    private void migrateCurrentConfig() {
        String path = appContext.getFilesDir() + "/autopilot/current_config.json";
        File file = new File(path);
        if (!file.exists()) {
            return;
        }

        JsonObject currentConfig = JsonHelper.readJson(path);

        // Each topic becomes a TopicRecord whose flag is true when it has no "case_id". setTopics
        // is still called with an empty list when "topics" is missing.
        List<TopicRecord> topicRecords = new ArrayList<>();
        JsonObject topics = JsonHelper.getObject(currentConfig, "topics");
        if (topics != null) {
            for (Map.Entry<String, JsonElement> elem : topics.entrySet()) {
                String topicName = elem.getKey();
                JsonObject topicConfig = JsonHelper.asObject(elem.getValue());
                String caseId = JsonHelper.getString(topicConfig, "case_id");
                TopicRecord record = new TopicRecord(topicName, caseId, TextUtils.isEmpty(caseId));
                topicRecords.add(record);
            }
        }

        topicStore.setTopics(topicRecords);

        // A failed delete is only logged, so the file still exists and would be migrated again if
        // runUpgrade ran again.
        try {
            if (!file.delete()) {
                Logger.warn(TAG, "Delete current config file failed!");
            }
        } catch (Exception e) {
            Logger.warn(TAG, "Delete current config file exception! exception = " + e.getMessage());
        }
    }

    private void migrateLastConfig() {
        String path = appContext.getFilesDir() + "/autopilot/last_config.json";
        File file = new File(path);
        if (!file.exists()) {
            return;
        }

        JsonObject lastConfig = JsonHelper.readJson(path);
        JsonObject topics = JsonHelper.getObject(lastConfig, "topics");
        // With no "topics" object the method returns before the delete, so nothing is migrated and
        // the file stays.
        if (topics == null) {
            return;
        }

        JsonObject appMeta = JsonHelper.getObject(lastConfig, "app_meta");
        // App-level language support defaults to false when "app_meta" or its flag is absent.
        Boolean appSupportsLanguages = JsonHelper.getBoolean(appMeta, "is_support_languages");
        if (appSupportsLanguages == null) {
            appSupportsLanguages = false;
        }

        List<EventRecord> records = new ArrayList<>();
        List<Case> cases = new ArrayList<>();
        long lastRemoteConfigTime = settings.getLastRemoteConfigTime();
        // A non-object topic entry, or a case that CaseFactory rejects, produces neither a case
        // nor a fetch-time record.
        for (Map.Entry<String, JsonElement> entry : topics.entrySet()) {
            String name = entry.getKey();
            JsonObject conf = JsonHelper.asObject(entry.getValue());
            if (conf == null) {
                continue;
            }

            String caseId = JsonHelper.getString(conf, "case_id");
            boolean usedConfigAsCaseId = TextUtils.isEmpty(caseId);
            Boolean isSpLan = JsonHelper.getBoolean(conf, "is_sp_lan");
            boolean caseIsSpLan = isSpLan == null ? false : isSpLan;
            Case aCase = CaseFactory.createCase(appContext, name, conf, usedConfigAsCaseId, caseIsSpLan, appSupportsLanguages);
            if (aCase == null) {
                continue;
            }

            cases.add(aCase);

            // Topics without their own fetch time fall back to the stored one, if any
            Long updateTime = JsonHelper.getLong(conf, "autopilot_sdk_last_get_remote_config_time");
            // Example: a topic without its own time and a stored time of 1000 gets a record at
            // 1000. If the stored value is -1, the case is still migrated but gets no record.
            if (updateTime == null && lastRemoteConfigTime != -1) {
                updateTime = lastRemoteConfigTime;
            }

            if (updateTime != null) {
                EventRecord record = new EventRecord(name, aCase.getCaseId(), updateTime, TextUtils.isEmpty(aCase.getCaseId()));
                records.add(record);
            }
        }

        // The callback receives the migrated cases before their fetch-time records are saved.
        ServiceConfig config = new ServiceConfig.Builder().setAdded(cases).build();
        configCallback.onConfigChanged(config);
        remoteConfigStore.save(records);

        try {
            if (!file.delete()) {
                Logger.warn(TAG, "Delete remote config file failed!");
            }
        } catch (Exception e) {
            Logger.warn(TAG, "Delete remote config file exception! exception = " + e.getMessage());
        }
    }

    void runUpgrade() {
        // Steps run one after another on the calling thread, except the event sync, which is
        // handed to a background runner. The lifetime upload below can therefore overlap with that
        // sync.
        migrateCurrentConfig();
        migrateLastConfig();
        dispatchCases();
        syncAllInBackground();

        // Lifetime cases are uploaded only when this comparison of the last recorded SDK version
        // with "6.8.0" is negative.
        int sdkCompareResult = VersionUtils.compare(settings.getLastSdkVersion(), "6.8.0", 3);
        if (sdkCompareResult < 0) {
            uploadLocalLifeTimeCases();
        }
    }

}
