/*
 * Receives the ServiceConfig built when configuration changes, such as migrated cases.
 */
package net.vallara.autopilot.core.serviceManager.service.isolated.config;

import net.vallara.autopilot.core.serviceManager.service.isolated.config2.ServiceConfig;

public interface ConfigCallback {
    void onConfigChanged(ServiceConfig config);
}
