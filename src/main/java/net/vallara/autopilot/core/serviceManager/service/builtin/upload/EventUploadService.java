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
        manager.sendInitialCompleted(success);
    }

    /**
     * Fails unless the event store and all four services are found. The manager is created only
     * after every lookup has succeeded.
     */
    @Override
    protected boolean init() {

        EventStore config = getModule(EventStore.class);
        if (config == null)
            return false;

        EventDispatcher eventDispatcher = getService(EventDispatcher.class);
        if (eventDispatcher == null)
            return false;

        DeviceInfoService sdkInfoService = getService(DeviceInfoService.class);
        if (sdkInfoService == null)
            return false;

        ConfigService accountService = getService(ConfigService.class);
        if (accountService == null)
            return false;

        LifecycleService lifecycleService = getService(LifecycleService.class);
        if (lifecycleService == null)
            return false;

        manager = new UploadManager(context, config, eventDispatcher, sdkInfoService, accountService, lifecycleService);
        return true;
    }

    /**
     * Stops listening to events and store changes. Requests already sent still report their result
     * to the manager.
     */
    @Override
    protected void onStop() {
        manager.unregister();
    }

    @Override
    public void onSessionEnd() {
        manager.sendSessionEnd();
    }

}
