/*
 * Each dispatchEvent() call runs a fetch, either inline or through AsyncRunner. The fetch reads
 * the URL and the topic names from TopicConfigService, stamps the dispatch time in SettingsStore,
 * and issues a GET request as a JsonRequest. On success it wraps the URL and topic names in a
 * RemoteConfig for the listener. stop() sets a flag that is checked before scheduling, at the
 * start of a fetch and again when the response arrives.
 */
package net.vallara.autopilot.core.serviceManager.service.isolated.remote.update;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.JsonObject;

import java.util.List;

import net.vallara.autopilot.core.AsyncRunner;
import net.vallara.autopilot.core.serviceManager.service.isolated.settings.SettingsStore;
import net.vallara.autopilot.core.serviceManager.service.isolated.topicConfig.TopicConfigService;
import net.vallara.autopilot.http.HttpConnection.HttpMethod;
import net.vallara.autopilot.http.JsonRequest;
import net.vallara.autopilot.utils.AutopilotError;
import net.vallara.autopilot.utils.Logger;

/**
 * Fetches the remote config from the URL the SDK config names, on each event that passed the
 * updater's gate, and hands a successful body to the listener. A failed fetch changes nothing.
 */
public final class RemoteUpdateTask {
    private final Context context;
    private final RemoteUpdateListener listener;
    private final TopicConfigService topicConfigService;
    private final SettingsStore settings;
    private final boolean synchronous;
    /**
     * This is volatile because stop() may be called on a different thread from the background
     * fetch that reads it.
     */
    private volatile boolean stopped;

    /**
     * Unless synchronous, each fetch runs on the SDK's background thread.
     */
    public RemoteUpdateTask(Context context, TopicManager topicManager, RemoteUpdateListener listener,
                            TopicConfigService topicConfigService, SettingsStore settings, boolean synchronous) {
        this.context = context;
        this.listener = listener;
        this.topicConfigService = topicConfigService;
        this.settings = settings;
        this.synchronous = synchronous;
    }

    public void dispatchEvent(final int event) {
        // Returning here skips both the inline and the background paths, so nothing is scheduled
        // after stop().
        if (stopped) {
            return;
        }
        Runnable fetch = new Runnable() {
            @Override
            public void run() {
                fetch(event);
            }
        };
        // When synchronous, the fetch and any listener callback it triggers run on the caller's
        // thread before dispatchEvent() returns.
        if (synchronous) {
            fetch.run();
        } else {
            AsyncRunner.execute(fetch);
        }
    }

    public void stop() {
        stopped = true;
    }

    private void fetch(int event) {
        // The URL is read at fetch time rather than at dispatch time, so it reflects the SDK
        // config as it stands when the fetch runs.
        final String url = topicConfigService.getRemoteConfigUrl();
        // Checking stopped again covers a stop() that came between the dispatch and the moment the
        // background thread starts the fetch.
        if (stopped || TextUtils.isEmpty(url)) {
            Logger.warn("RemoteConfigUpdateMgr", "no remote config url, event " + event + " ignored");
            return;
        }
        // The dispatch time is written before the request is made, so it is recorded even when the
        // fetch then fails.
        settings.edit().setLastDispatchTime(System.currentTimeMillis()).apply();
        // The topic names are captured before the request, so the RemoteConfig handed on describes
        // the topics as they were when the fetch began.
        final List<String> topicNames = topicConfigService.getTopicNames();
        JsonRequest request = new JsonRequest(context, url, HttpMethod.GET, null);
        request.setListener(new JsonRequest.Listener() {
            @Override
            public void onSuccess(JsonObject response) {
                // A response that arrives after stop() is dropped, so the listener never applies a
                // config once the task is stopped.
                if (!stopped) {
                    listener.handleRemoteConfig(new RemoteConfig(url, topicNames), response);
                }
            }

            @Override
            public void onFailure(AutopilotError error) {
                // A failure is only logged. Settings and the listener are left untouched, apart
                // from the dispatch time already written.
                Logger.warn("RemoteConfigUpdateMgr", "fetch failed for event " + event + ": " + error);
            }
        });
        request.run();
    }
}
