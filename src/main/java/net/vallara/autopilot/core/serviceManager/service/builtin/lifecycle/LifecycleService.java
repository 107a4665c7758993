package net.vallara.autopilot.core.serviceManager.service.builtin.lifecycle;

import net.vallara.autopilot.core.serviceManager.ManagedService;

public class LifecycleService extends ManagedService {

    /**
     * Normal events are uploaded when the app goes to the background.
     */
    public boolean shouldUploadOnBackground() {
        return true;
    }
}
