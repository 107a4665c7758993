/*
 * Reconciles the event names currently held in the local event source with the stored event
 * records, and only runs when event sync is enabled in settings. Names present locally but not in
 * the records get new records, built from the cases the topic service returns for them. Names
 * present in the records but not locally have their records removed, and those names go to the
 * config callback together with the pending cases. Triggered events are then reported, which also
 * removes their records, so a triggered event added in the same pass ends up with no record.
 */
package net.vallara.autopilot.core.serviceManager.service.isolated.config.sync;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.vallara.autopilot.core.serviceManager.components.cases.model.Case;
import net.vallara.autopilot.core.serviceManager.components.services.cases.CaseStateStore;
import net.vallara.autopilot.core.serviceManager.components.services.cases.EventItem;
import net.vallara.autopilot.core.serviceManager.components.services.topic.TopicService;
import net.vallara.autopilot.core.serviceManager.components.topic.dispatch.CaseDispatcher;
import net.vallara.autopilot.core.serviceManager.components.topic.remote.RemoteCaseStore;
import net.vallara.autopilot.core.serviceManager.service.isolated.config.ConfigCallback;
import net.vallara.autopilot.core.serviceManager.service.isolated.config2.ServiceConfig;
import net.vallara.autopilot.core.serviceManager.service.isolated.config.record.EventRecord;
import net.vallara.autopilot.core.serviceManager.service.isolated.config.record.RemoteConfigStore;
import net.vallara.autopilot.core.serviceManager.service.isolated.settings.SettingsStore;
import net.vallara.autopilot.core.serviceManager.service.shared.user.UserState;

public class EventSynchronizer {

	private final UserState userState;
	private final CaseDispatcher localStore;
	private final RemoteCaseStore remoteStore;

	private final CaseStateStore eventSource;
	private final TopicService topicSource;
	private final RemoteConfigStore recordStore;
	private final SettingsStore settings;
	private final ConfigCallback configCallback;

	public EventSynchronizer(SettingsStore settings, UserState userState,
            CaseDispatcher localStore, RemoteCaseStore remoteStore,
                             RemoteConfigStore recordStore,
                             CaseStateStore eventSource, TopicService topicSource,
                             ConfigCallback configCallback) {
        this.settings = settings;
        this.userState = userState;
		this.localStore = localStore;
		this.remoteStore = remoteStore;

		this.recordStore = recordStore;
        this.eventSource = eventSource;
        this.topicSource = topicSource;
		this.configCallback = configCallback;
    }

    /**
     * Collects the names of triggered items in list order, keeping duplicates, and only when
     * reporting is enabled for the user. For events A (triggered) and B (not), names is [A], both
     * stores are told about A, and A's record is dropped. When reporting is disabled, the stores
     * are not notified and the records stay.
     */
    private void reportEvents(List<EventItem> events) {
        if (!userState.isReportEnabled()) {
            return;
        }

        List<String> names = new ArrayList<>();
        for (EventItem item: events) {
            if (item.isTriggered()) {
                names.add(item.getName());
            }
        }

        // The list is passed even when it is empty, so both stores are called on every enabled
        // sync.
        localStore.onEventsTriggered(names);
	    remoteStore.onEventsTriggered(names);
        recordStore.removeRecords(names);
    }

    public void syncEvents() {
        if (!settings.isEventSyncEnabled()) {
            return;
        }

        List<EventItem> localEvents = eventSource.getEvents();

        // Sets are used so duplicate names from the source count once in the differences below.
        Set<String> localEventNames = new HashSet<>();
        for (EventItem item: localEvents) {
            localEventNames.add(item.getName());
        }

        List<EventRecord> remoteEvents = recordStore.getRecords();
        Set<String> remoteEventNames = new HashSet<>();
        for (EventRecord item: remoteEvents) {
            remoteEventNames.add(item.getName());
        }

        // 找出新添加的事件，并把它们的集合记录在 EventRecord 中
        Set<String> appendingNames = new HashSet<>(localEventNames);
        // With local names {A, B, C} and record names {B, D}, the set to append is {A, C}.
        appendingNames.removeAll(remoteEventNames);

        List<EventRecord> recordAppending = new ArrayList<>();
        // Records are built from the cases returned, one per case rather than one per name, so
        // their count follows what the topic service gives back.
        List<Case> appending = topicSource.getCases(new ArrayList<>(appendingNames));
        for (Case item: appending) {
            recordAppending.add(new EventRecord(item.getTopicId(), item.getCaseId(),
                    0, item.isMarked()));
        }
        recordStore.addRecords(recordAppending);

        // 找出已删除的事件名
		Set<String> removingNames = new HashSet<>(remoteEventNames);
		// Continuing the example, the set to remove is {D}.
		removingNames.removeAll(localEventNames);

		List<String> deleteList = new ArrayList<>(removingNames);
		// The same list is later handed to the config as its names, so removal and notification
		// always cover identical names.
		recordStore.removeRecords(deleteList);

        // Only names and pending are set here, so every other field of the resulting config is
        // null.
        ServiceConfig config = new ServiceConfig.Builder()
                .setNames(deleteList)
                .setPending(topicSource.getPendingCases())
                .build();
        configCallback.onConfigChanged(config);

        // 上报 appEvents 和 topicEvents
        reportEvents(localEvents);
    }
}
