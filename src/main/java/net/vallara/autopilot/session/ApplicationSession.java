/*
 * Ends the upload session each time the app goes to the background, by registering with
 * EventDispatcher and forwarding each enterBackground event to EventUploadService.onSessionEnd().
 * start() must run before any event can arrive. If no CoreManager or dispatcher exists at that
 * moment, nothing is registered and later events are never seen.
 */
package net.vallara.autopilot.session;

import android.app.Application;

import net.vallara.autopilot.core.CoreHelper;
import net.vallara.autopilot.core.CoreManager;
import net.vallara.autopilot.core.serviceManager.service.builtin.event.EventDispatcher;
import net.vallara.autopilot.core.serviceManager.service.builtin.event.EventListener;
import net.vallara.autopilot.core.serviceManager.service.builtin.upload.EventUploadService;

/**
 * The app's use session: it ends each time the app goes to the background, which tells the
 * upload service.
 */
public final class ApplicationSession implements EventListener {

    private final Application application;

    public ApplicationSession(Application application) {
        this.application = application;
    }

    void start() {
        CoreManager coreManager = CoreHelper.getCoreManager();
        EventDispatcher dispatcher = coreManager == null ? null : coreManager.getService(EventDispatcher.class);
        if (dispatcher != null) {
            dispatcher.addListener(this);
        }
    }

    @Override
    public void onEnterBackground(long backgroundedAt) {
        // The upload service is looked up on every event rather than kept. The call reaches
        // whatever service CoreManager holds at that time.
        EventUploadService uploadService = CoreHelper.getCoreManager().getService(EventUploadService.class);
        if (uploadService != null) {
            uploadService.onSessionEnd();
        }
    }
}
