/*
 * Applies a remote config payload to local stores and keeps a polling loop that requests more
 * topics until the config holds all of them. handleRemoteConfig first writes topics, sample event
 * settings, uids and timestamps, then decides whether polling should run. dispatch sends integer
 * events to the RemoteUpdateTask list, but only after shouldDispatch checks device status,
 * readiness and per-event time throttles. The poll task dispatches event 1007 on a factorial
 * backoff measured from the first launch time, and only on the first launch day. The throttle
 * timestamps and pollTask are mutable fields shared by these paths.
 */
package net.vallara.autopilot.core.serviceManager.service.isolated.remote.update;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.vallara.autopilot.core.AsyncRunner;
import net.vallara.autopilot.core.JsonHelper;
import net.vallara.autopilot.core.serviceManager.components.cases.model.Case;
import net.vallara.autopilot.core.serviceManager.components.services.topic.TopicService;
import net.vallara.autopilot.core.serviceManager.components.services.cases.CaseStateStore;
import net.vallara.autopilot.core.serviceManager.components.services.cases.CaseType;
import net.vallara.autopilot.core.serviceManager.components.services.cases.EventItem;
import net.vallara.autopilot.core.serviceManager.service.shared.config.AppConfig;
import net.vallara.autopilot.core.serviceManager.service.shared.event.EventDispatcher;
import net.vallara.autopilot.core.serviceManager.service.shared.event.ServiceListener;
import net.vallara.autopilot.core.serviceManager.service.isolated.device.DeviceInfoStore;
import net.vallara.autopilot.core.serviceManager.service.isolated.eventLog.processor.EventLogger;
import net.vallara.autopilot.core.serviceManager.service.isolated.config.CaseFactory;
import net.vallara.autopilot.core.serviceManager.service.isolated.config.ConfigCallback;
import net.vallara.autopilot.core.serviceManager.service.isolated.config2.EventConfig;
import net.vallara.autopilot.core.serviceManager.service.isolated.config2.ServiceConfig;
import net.vallara.autopilot.core.serviceManager.service.isolated.config.policy.CasePolicy;
import net.vallara.autopilot.core.serviceManager.service.isolated.event.AppEventConfig;
import net.vallara.autopilot.core.serviceManager.service.isolated.event.TopicEventConfig;
import net.vallara.autopilot.core.serviceManager.service.isolated.settings.SettingsStore;
import net.vallara.autopilot.core.serviceManager.service.isolated.topicConfig.TopicConfigService;
import net.vallara.autopilot.utils.CommonUtils;
import net.vallara.autopilot.utils.Environment;
import net.vallara.autopilot.utils.ErrorLogger;
import net.vallara.autopilot.utils.Logger;

public class RemoteConfigUpdater implements ServiceListener, RemoteUpdateListener {
    private final Context context;
    /**
     * Receivers of every event that passes shouldDispatch; the constructor adds exactly one task,
     * and stop() stops each of them.
     */
    private List<RemoteUpdateTask> listeners = new ArrayList<>();
    private final ConfigCallback configCallback;
    private final CaseStateStore topicRepository;
    private final TopicManager topicManager;
    private final EventDispatcher eventDispatcher;
    private final DeviceInfoStore deviceInfoStore;

    private final AppConfig appConfig;
    private final SettingsStore launchInfo;
    private final TopicService localStore;
    private final EventLogger eventLogger;
    private final CasePolicy topicFilter;

    /**
     * Wall-clock millis of the last event 1005 let through, compared against the check interval.
     * It can also be set from outside through setLastCheckTime.
     */
    private long lastCheckTime;
    /**
     * Wall-clock millis of the last event 1004 let through. It starts at 0, so the first 1004
     * passes the throttle.
     */
    private long lastEventTime;

    /**
     * Non-null exactly while polling is scheduled, so startPolling can use it to avoid a second
     * schedule and cancelPolling knows what to cancel.
     */
    private Runnable pollTask;

    public RemoteConfigUpdater(Context context,
                               ConfigCallback configCallback,
                               DefaultTopicManager topicManager,
                               EventLogger eventLogger,
                               DeviceInfoStore deviceInfoStore,
                               CaseStateStore topicRepository,
                               AppConfig appConfig,
                               TopicService localStore,
                               TopicConfigService topicConfigService,
                               EventDispatcher eventDispatcher,
                               SettingsStore launchInfo,
                               CasePolicy topicFilter) {
        this.context = context;
        this.configCallback = configCallback;
        this.topicManager = topicManager;
        this.deviceInfoStore = deviceInfoStore;
        this.topicRepository = topicRepository;
        this.appConfig = appConfig;
        this.localStore = localStore;
        this.eventLogger = eventLogger;
        this.eventDispatcher = eventDispatcher;
        this.launchInfo = launchInfo;
        this.topicFilter = topicFilter;

        // The single update task is built with this object as its listener, which is how remote
        // configs come back into handleRemoteConfig.
        listeners.add(new RemoteUpdateTask(context, topicManager, this, topicConfigService, launchInfo, false));

        // observe runs at construction, while addListener only runs when register() is called.
        this.eventDispatcher.observe(this);
    }

    public void register() {
        this.eventDispatcher.addListener(this);
    }

    public void dispatch(int event) {
        // Events that fail the gate are dropped silently; no listener sees them and nothing is
        // queued.
        if (!shouldDispatch(event)) {
            return;
        }
        for (RemoteUpdateTask listener : listeners) {
            listener.dispatchEvent(event);
        }
    }

    public void setLastCheckTime(long lastCheckTime) {
        this.lastCheckTime = lastCheckTime;
    }

    @Override
    public void handleRemoteConfig(RemoteConfig config, JsonObject json) {
        // Stores are updated before the polling decision. If json is null, applyRemoteConfig does
        // nothing but scheduleTopicSync still runs.
        applyRemoteConfig(config, json);
        scheduleTopicSync(config, json);
    }

    public void stop() {
        // Tasks are stopped before the poll task is cancelled.
        for (RemoteUpdateTask task : listeners) {
            task.stop();
        }
        cancelPolling();
    }

    public long getLastCheckTime() {
        return lastCheckTime;
    }

    private void applyRemoteTopics(RemoteConfig config, JsonObject json, boolean first) {
        // A missing "topics" object is logged and replaced by an empty one. An empty pending list
        // is then still pushed and updateTopics still receives an empty map.
        JsonObject allRemoteTopics = JsonHelper.getJsonObject(json, "topics");
        if (allRemoteTopics == null) {
            ErrorLogger.logWarning(context, "remoteAllTopics is null.");
            allRemoteTopics = new JsonObject();
        }
        List<EventItem> topics = topicRepository.getEvents(CaseType.RTOT_POPUP);
        // Only the first RTOT_POPUP event is checked. If the remote payload contains its key, the
        // pending-popup flag is cleared.
        if (topics.size() > 0 && allRemoteTopics.has(topics.get(0).getKey())) {
            launchInfo.edit().setPopupPending(false).apply();
        }

        Map<String, String> caseRenameMap = new HashMap<>();
        Map<String, Case> cases = new HashMap<>();
        for (Map.Entry<String, JsonElement> entry : allRemoteTopics.entrySet()) {
            String topicId = entry.getKey();
            JsonObject topicObject = JsonHelper.toJsonObject(entry.getValue());

            // Remote topics that have no local event, or that CaseFactory cannot build, are
            // skipped entirely: no pending case and no rename entry.
            EventItem event = topicRepository.getEvent(topicId);
            if (event == null) {
                continue;
            }
            Case topic = CaseFactory.createCaseByIdentifier(topicId, topicObject, false, event.isSampleEvent(), appConfig.isTestMode());
            if (topic == null) {
                continue;
            }

            // The policy decides only which cases are pushed. The rename check below runs whether
            // or not the case was accepted.
            if (topicFilter.accept(topic, event.getType())) {
                cases.put(topicId, topic);
            }

            // For a config from a new source, a lifetime case counts as renamed when the remote
            // copy is expired but the stored copy is named and not expired. The map key is the old
            // name and the value the new name; a repeated old name keeps the last topic seen.
            if (first && event.getType() == CaseType.LOCAL_LIFE_TIME && topic.isExpired()) {
                Case oldCase = localStore.getCase(topicId);
                if (oldCase != null && !TextUtils.isEmpty(oldCase.getName())
                        && !oldCase.isExpired()) {
                    caseRenameMap.put(oldCase.getName(), topic.getName());
                }
            }
        }
        if (caseRenameMap.size() > 0) {
            eventLogger.logRenamed(caseRenameMap);
        }
        // The accepted cases go out as pending config before topicManager.updateTopics gets the
        // same map.
        ServiceConfig pendingConfig = new ServiceConfig.Builder().setPending(new ArrayList<>(cases.values())).build();
        configCallback.onConfigChanged(pendingConfig);
        Logger.info("RemoteConfigUpdateMgr", "updatePilotConfigFromRemote succeed.");
        topicManager.updateTopics(config, cases);
    }

    private void applyUids(JsonObject remoteConfigJson) {
        DeviceInfoStore.Editor editor = deviceInfoStore.edit();
        JsonObject uids = JsonHelper.getJsonObject(remoteConfigJson, "uids");
        // Each id is written only when non-empty, so an absent or blank value keeps the stored id.
        // commit runs even when nothing was set.
        String deviceId = JsonHelper.getString(uids, "device_id");
        if (!TextUtils.isEmpty(deviceId)) {
            editor.setDeviceId(deviceId);
        }

        String apid = JsonHelper.getString(uids, "ap_uid");
        if (!TextUtils.isEmpty(apid)) {
            editor.setApUid(apid);
        }
        editor.commit();
    }

    private void applyRemoteConfig(RemoteConfig remoteConfig, JsonObject json) {
        if (json == null) {
            return;
        }

        // first is read once, before any store is written. The source is marked only at the end,
        // so if an earlier step throws, the same source still counts as new next time.
        boolean first = deviceInfoStore.getState().isNewSource(remoteConfig.getSourceId());
        applyRemoteTopics(remoteConfig, json, first);
        applySampleConfig(json);
        applyUids(json);

        SettingsStore.Editor editor = launchInfo.edit();

        // The timestamp is only overwritten when present, but markUpdated is applied on every
        // non-null payload.
        Long timestamp = JsonHelper.getLong(json, "timestamp");
        if (timestamp != null) {
            editor.setTimestamp(timestamp);
        }
        editor.markUpdated().apply();

        if (first) {
            // The toast reads the device id after applyUids has committed it, so a new id is
            // shown.
            showDeviceIdToast();

            deviceInfoStore.edit().markSource(remoteConfig.getSourceId()).commit();
            eventLogger.logSourceUpdated(remoteConfig.getSourceId());
        }
    }

    private void applySampleConfig(JsonObject json) {
        JsonObject sampleConfig = JsonHelper.getJsonObject(json, "sample");
        // Without a "sample" object no event config is pushed at all, as opposed to pushing an
        // empty one.
        if (sampleConfig == null) {
            return;
        }
        JsonObject eventConfig = JsonHelper.getJsonObject(sampleConfig, "event");
        List<AppEventConfig> appEventConfigs = new ArrayList<>();
        JsonObject appEventObject = JsonHelper.getJsonObject(eventConfig, "app_event");
        if (appEventObject != null) {
            for (Map.Entry<String, JsonElement> entry : appEventObject.entrySet()) {
                String event = entry.getKey();
                Boolean enabled = JsonHelper.toBoolean((entry.getValue()));
                // Entries with an empty name or a non-boolean value are skipped;
                // JsonHelper.toBoolean returns null for them.
                if (!TextUtils.isEmpty(event) && enabled != null)
                    appEventConfigs.add(new AppEventConfig(event, enabled));
            }
        }
        List<TopicEventConfig> topicEventConfigs = new ArrayList<>();
        JsonObject topicEventObject = JsonHelper.getJsonObject(eventConfig, "topic_event");
        if (topicEventObject != null) {
            for (Map.Entry<String, JsonElement> entry : topicEventObject.entrySet()) {
                String topic = entry.getKey();
                JsonObject eventObject = JsonHelper.toJsonObject(entry.getValue());
                // A topic entry must be an object. A topic whose events are all invalid is still
                // added, with an empty event list.
                if (!TextUtils.isEmpty(topic) && eventObject != null) {
                    List<AppEventConfig> appEvents = new ArrayList<>();
                    for (Map.Entry<String, JsonElement> eventEntry : eventObject.entrySet()) {
                        String event = eventEntry.getKey();
                        Boolean enabled = JsonHelper.toBoolean((eventEntry.getValue()));
                        if (!TextUtils.isEmpty(event) && enabled != null)
                            appEvents.add(new AppEventConfig(event, enabled));
                    }
                    topicEventConfigs.add(new TopicEventConfig(topic, appEvents));
                }
            }
        }

        // A missing "default" flag is treated as false.
        Boolean allEvent = JsonHelper.getBoolean(eventConfig, "default");
        if (allEvent == null) {
            allEvent = false;
        }
        ServiceConfig config = new ServiceConfig.Builder()
                .setAppEvents(new EventConfig(appEventConfigs, topicEventConfigs, allEvent))
                .build();
        configCallback.onConfigChanged(config);
    }

    private long getLastEventTime() {
        return lastEventTime;
    }

    private boolean shouldDispatch(int event) {
        // Nothing passes unless the device status is 1 and the app config is not disabled.
        if (deviceInfoStore.getState().getStatus() != 1 || appConfig.isDisabled()) {
            return false;
        }

        // Until the dispatcher is ready only these events may pass.
        if (!eventDispatcher.isReady()) {
            // Before the dispatcher is ready only 1001, 1007 and 1008 pass. 1007 is the event the
            // poll task sends, so polling works before readiness.
            if (!Arrays.asList(1001, 1007, 1008).contains(event)) {
                return false;
            }
        }

        // 1004 and 1005 are throttled by intervals given in seconds. For example, with a check
        // interval of 600, a 1005 arriving 500000 ms after the last one is dropped because 500000
        // < 600000; one at 600000 ms passes and resets the time. The stored time changes only when
        // the event passes.
        if (event == 1004) {
            long lastTime = getLastEventTime();
            long now = System.currentTimeMillis();
            if (now - lastTime < appConfig.getEventInterval() * 1000L) {
                return false;
            } else {
                setLastEventTime(System.currentTimeMillis());
            }
        } else if (event == 1005) {
            long lastCheckTime = getLastCheckTime();
            long now = System.currentTimeMillis();
            if (now - lastCheckTime < appConfig.getCheckInterval() * 1000L) {
                return false;
            } else {
                setLastCheckTime(System.currentTimeMillis());
            }
        }
        return true;
    }

    private void scheduleTopicSync(RemoteConfig config, JsonObject json) {
        long firstLaunchTime = launchInfo.getFirstLaunchTime();
        // A first launch time of 0 is logged and stops the decision, leaving any existing poll
        // task as it was.
        if (firstLaunchTime == 0) {
            ErrorLogger.logWarning(context, "FirstLaunchTime should not be null");
            return;
        }

        // Polling is started or cancelled only when CommonUtils.isSameDay matches now with the
        // first launch time. On later days, calls leave pollTask unchanged.
        if (!CommonUtils.isSameDay(System.currentTimeMillis(), firstLaunchTime)) {
            return;
        }

        if (hasAllTopics(config, json)) {
            cancelPolling();
        } else {
            startPolling();
        }
    }

    private void cancelPolling() {
        if (pollTask != null) {
            AsyncRunner.cancel(pollTask);
            pollTask = null;
        }
    }

    private void startPolling() {
        // Repeated calls while a task exists do nothing, so there is at most one poll task.
        if (pollTask != null) {
            return;
        }
        pollTask = new Runnable() {
            @Override
            public void run() {
                long firstLaunchTime = launchInfo.getFirstLaunchTime();
                if (firstLaunchTime == 0) {
                    ErrorLogger.logWarning(context, "FirstLaunchTime should not be null");
                    return;
                }
                // On each run, 1007 is dispatched only when the backoff deadline after the last
                // dispatch time has passed. That request still goes through shouldDispatch.
                if (isBackoffExpired(firstLaunchTime, launchInfo.getLastDispatchTime())) {
                    dispatch(1007);
                }
            }
        };
        // Both delay values are 30000 ms, the same unit as the first backoff step.
        AsyncRunner.schedule(pollTask, 30000L, 30000L);
    }

    private boolean isBackoffExpired(long start, Long nextTime) {
        // A missing or zero last dispatch time counts as expired, so the first poll dispatches at
        // once.
        return nextTime == null || nextTime == 0L || System.currentTimeMillis() > nextBackoffTime(start, nextTime);
    }

    // Steps from start by 30s times the factorial of the step index until past current.
    private long nextBackoffTime(long start, long current) {
        long next = start;
        int step = 1;
        while (next <= current) {
            next += 30 * 1000 * factorial(step - 1);
            step++;
        }
        return next;
    }

    private int factorial(int value) {
        // Negative input returns 0, though nextBackoffTime only passes step - 1, which is at least
        // 0.
        if (value < 0) {
            return 0;
        }
        if (value == 0 || value == 1) {
            return 1;
        }
        int result = 1;
        for (int i = 2; i <= value; i++) {
            result *= i;
        }
        return result;
    }

    private boolean hasAllTopics(RemoteConfig config, JsonObject json) {
        JsonObject topicObject = JsonHelper.getJsonObject(json, "topics");
        Set<String> topics = new HashSet<>();
        if (topicObject != null) {
            topics.addAll(topicObject.keySet());
        }

        // If the required list is empty, this returns true and polling is cancelled. A null or
        // topic-less payload fails as soon as one topic is required.
        for (String topic : DefaultTopicManager.getRequiredTopics(config.getTopicNames())) {
            if (!topics.contains(topic)) {
                return false;
            }
        }
        return true;
    }

    private void showDeviceIdToast() {
        if (Environment.isDebugMode(context)) {
            // The toast is posted to the main looper because Android toasts must be shown from the
            // main thread, while this method is reached from config handling and from
            // onDeviceReady.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    String deviceId = deviceInfoStore.getState().getDeviceId();
                    // The id is read when the posted runnable runs, not when it is posted, and an
                    // empty id shows nothing.
                    if (TextUtils.isEmpty(deviceId)) {
                        return;
                    }
                    Toast.makeText(context, "device_id前两位为: " + deviceId.substring(0, 2) + "...", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    private void setLastEventTime(long lastEventTime) {
        this.lastEventTime = lastEventTime;
    }

    @Override
    public void onDeviceReady() {
        showDeviceIdToast();
    }
}
