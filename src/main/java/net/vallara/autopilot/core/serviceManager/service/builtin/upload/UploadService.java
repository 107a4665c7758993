/*
 * A base for upload services, told whether initial setup succeeded and when a session ends.
 */
package net.vallara.autopilot.core.serviceManager.service.builtin.upload;

import net.vallara.autopilot.core.serviceManager.ManagedService;

public abstract class UploadService extends ManagedService {

    public abstract void onInitialCompleted(boolean success);

    public abstract void onSessionEnd();
}
