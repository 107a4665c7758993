package net.vallara.autopilot.core.serviceManager.data.local.sync;

import net.vallara.autopilot.core.serviceManager.module.storage.event.EventStore;
import net.vallara.autopilot.core.serviceManager.module.storage.event.model.Event;

/**
 * The upload queues: an event to send at once goes to the realtime queue when it is flagged so,
 * and the upload service sends it from there.
 */
public final class CaseSyncer {
    private final EventStore eventStore;

    public CaseSyncer(EventStore eventStore) {
        this.eventStore = eventStore;
    }

    public void upload(Event event) {
        eventStore.save(event);
    }

    public void clear(boolean realtime) {
        eventStore.clearEvents(realtime);
    }
}
