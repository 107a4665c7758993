package net.vallara.autopilot.core.serviceManager.components.services.audience;

import net.vallara.autopilot.core.serviceManager.ManagedModule;
import net.vallara.autopilot.core.serviceManager.service.isolated.config.ConfigCallback;
import net.vallara.autopilot.core.serviceManager.service.isolated.config2.ServiceConfig;

/**
 * Listed in ModuleClassList; receives the config changes. Nothing in this app reads from it.
 */
public class AudienceService extends ManagedModule implements ConfigCallback {

    @Override
    public void onConfigChanged(ServiceConfig config) {
    }
}
