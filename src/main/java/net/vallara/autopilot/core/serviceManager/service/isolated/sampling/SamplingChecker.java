/*
 * Answers sampling questions from an EventConfig kept in memory and mirrored in SharedPreferences.
 * The constructor restores the saved text, and onConfigChanged() replaces both the in-memory and
 * the saved copy when a new ServiceConfig carries app events. Each query first looks for an entry
 * naming the event. App events are looked up by name and topic events by topic id, then by event
 * name. When no entry names the event, the config's default decides.
 */
package net.vallara.autopilot.core.serviceManager.service.isolated.sampling;

import android.content.Context;
import android.content.SharedPreferences;

import net.vallara.autopilot.core.serviceManager.service.isolated.config.ConfigCallback;
import net.vallara.autopilot.core.serviceManager.service.isolated.config2.EventConfig;
import net.vallara.autopilot.core.serviceManager.service.isolated.config2.ServiceConfig;
import net.vallara.autopilot.core.serviceManager.service.isolated.event.AppEventConfig;
import net.vallara.autopilot.core.serviceManager.service.isolated.event.TopicEventConfig;

/**
 * Answers from the last sampling config (ServiceConfig.getAppEvents()), kept in preferences. An
 * event the config does not name follows its default; before any config everything is sampled.
 */
public final class SamplingChecker implements ConfigCallback {
    private final SharedPreferences prefs;
    /**
     * The whole config is swapped in one assignment. Each reader copies it into a local first, so
     * a single answer is based on one config even if onConfigChanged() runs at the same time.
     */
    private volatile EventConfig config;

    public SamplingChecker(Context context) {
        this.prefs = context.getSharedPreferences("PREFS_AUTO_PILOT_SAMPLING", Context.MODE_PRIVATE);
        // This restores the config saved by onConfigChanged(), so the last answers carry over a
        // restart.
        this.config = EventConfig.parse(prefs.getString("event_config", null));
    }

    @Override
    public void onConfigChanged(ServiceConfig serviceConfig) {
        EventConfig eventConfig = serviceConfig.getAppEvents();
        // A ServiceConfig without app events leaves the current config in place rather than
        // clearing it.
        if (eventConfig == null) {
            return;
        }
        config = eventConfig;
        // The config is saved in its toString() form, which is the text the constructor passes
        // back to EventConfig.parse().
        prefs.edit().putString("event_config", eventConfig.toString()).apply();
    }

    public boolean isSampledUser() {
        EventConfig current = config;
        return current == null || current.isSampleEventDefault();
    }

    public boolean isSampledEvent(String eventName) {
        EventConfig current = config;
        if (current == null) {
            return true;
        }
        AppEventConfig event = current.getAppEvents().get(eventName);
        // For example, with a default of false and an entry for "buy" that is enabled, "buy" gives
        // true, while an event the config does not name gives false.
        return event != null ? event.isEnabled() : current.isSampleEventDefault();
    }

    public boolean isSampledTopicEvent(String topicId, String eventName) {
        EventConfig current = config;
        if (current == null) {
            return true;
        }
        TopicEventConfig topic = current.getTopicEvents().get(topicId);
        if (topic != null) {
            for (AppEventConfig event : topic.getEvents()) {
                // The first entry with a matching name wins. A topic that is found but does not
                // list the event falls through to the global default, not to any topic-wide
                // setting.
                if (event.getName().equals(eventName)) {
                    return event.isEnabled();
                }
            }
        }
        return current.isSampleEventDefault();
    }
}
