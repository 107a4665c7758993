/*
 * Sends test events when the app runs in debug mode or test events are enabled in settings. The
 * test cases from the uploader become pending cases in a new config, which is handed to the
 * callback, and then each case is stored as a record. Finally, one log entry per case is written
 * on a background thread.
 */
package net.vallara.autopilot.core.serviceManager.service.isolated.config.sync;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import net.vallara.autopilot.core.AsyncRunner;
import net.vallara.autopilot.core.serviceManager.components.cases.model.Case;
import net.vallara.autopilot.core.serviceManager.components.services.upload.CaseUploader;
import net.vallara.autopilot.core.serviceManager.service.isolated.config.ConfigCallback;
import net.vallara.autopilot.core.serviceManager.service.isolated.config2.ServiceConfig;
import net.vallara.autopilot.core.serviceManager.service.isolated.config.record.EventRecord;
import net.vallara.autopilot.core.serviceManager.service.isolated.config.record.RemoteConfigStore;
import net.vallara.autopilot.core.serviceManager.service.isolated.eventLog.AutopilotEvent;
import net.vallara.autopilot.core.serviceManager.service.isolated.eventLog.processor.EventLogger;
import net.vallara.autopilot.core.serviceManager.service.isolated.settings.SettingsStore;
import net.vallara.autopilot.utils.Environment;

public final class TopicEventSender {
    private final Context context;

    private final SettingsStore settings;
    private final EventLogger eventLog;

    private final CaseUploader caseUploader;
    private final RemoteConfigStore recordStore;
    private final ConfigCallback configCallback;

    public TopicEventSender(Context context,
                            SettingsStore settings, EventLogger eventLog,
                            CaseUploader caseUploader,
                            RemoteConfigStore recordStore,
                            ConfigCallback configCallback) {
        this.context = context;

        this.settings = settings;
        this.configCallback = configCallback;

        this.caseUploader = caseUploader;
        this.recordStore = recordStore;

        this.eventLog = eventLog;
    }

    public void sendTestEvents() {
        // The method is skipped only when debug mode and the test-event setting are both off.
        if (!Environment.isDebugMode(context) && !settings.isTestEventEnabled()) {
            return;
        }

        final List<Case> events = caseUploader.getTestCases();
        // An empty list returns before any config is pushed or records are added.
        if (events.size() <= 0) {
            // 没有需要立刻上报的 events
            return;
        }

        List<EventRecord> appended = new ArrayList<>();
        for (Case item: events) {
            // Unlike the synchronizer, the marked flag is always false here instead of being
            // copied from the case.
            appended.add(new EventRecord(item.getTopicId(), item.getCaseId(),
                    0, false));
        }

        ServiceConfig config = new ServiceConfig.Builder()
                .setPending(events)
                .build();
        // The callback sees the pending cases before their records are stored.
        configCallback.onConfigChanged(config);
        recordStore.addRecords(appended);

        // The list is final, so the anonymous Runnable can capture it, and the logging may still
        // be running after this method returns.
        AsyncRunner.runInBackground(new Runnable() {
            @Override
            public void run() {
                for (Case event : events) {
                    // Each entry carries only the case's topic id and the fixed "test_sent" label.
                    eventLog.logEvent(AutopilotEvent.newTopicEventBuilder(event.getTopicId(), "test_sent").build());
                }
            }
        });
    }
}
