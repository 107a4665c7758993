/*
 * Connects the event upload pipeline to the service framework. init looks up the event store
 * module and four services, returning false as soon as any is missing, and only then builds the
 * UploadManager from them. The lifecycle callbacks just forward to that manager, so each of them
 * needs init to have returned true first; otherwise the manager field is still null.
 */
package net.vallara.autopilot.core.serviceManager.service.builtin.upload;

import net.vallara.autopilot.core.serviceManager.module.storage.event.EventStore;
import net.vallara.autopilot.core.serviceManager.service.builtin.config.ConfigService;
import net.vallara.autopilot.core.serviceManager.service.builtin.device.DeviceInfoService;
import net.vallara.autopilot.core.serviceManager.service.builtin.event.EventDispatcher;
import net.vallara.autopilot.core.serviceManager.service.builtin.lifecycle.LifecycleService;
import net.vallara.autopilot.core.serviceManager.service.builtin.upload.impl.UploadManager;

public class EventUploadService extends UploadService {

    private UploadManager manager;

    @Override
    public void onInitialCompleted(boolean success) {
        // The success flag is passed on as the queue choice: true dispatches the realtime queue
        // with reason initial_completed, and false dispatches the normal queue.
        manager.sendInitialCompleted(success);
    }

    @Override
    protected boolean init() {

        EventStore eventStore = getModule(EventStore.class);
        if (eventStore == null)
            return false;

        EventDispatcher eventDispatcher = getService(EventDispatcher.class);
        if (eventDispatcher == null)
            return false;

        DeviceInfoService deviceInfoService = getService(DeviceInfoService.class);
        if (deviceInfoService == null)
            return false;

        ConfigService configService = getService(ConfigService.class);
        if (configService == null)
            return false;

        LifecycleService lifecycleService = getService(LifecycleService.class);
        if (lifecycleService == null)
            return false;

        // The manager registers itself with the dispatcher and the store in its constructor, so
        // event and result callbacks can start as soon as this line runs.
        manager = new UploadManager(context, eventStore, eventDispatcher, deviceInfoService, configService, lifecycleService);
        return true;
    }

    @Override
    protected void onStop() {
        // This only detaches the manager's event and store listeners. Requests that were already
        // handed to the sender still finish and still report back.
        manager.unregister();
    }

    @Override
    public void onSessionEnd() {
        manager.sendSessionEnd();
    }

}
