/*
 * A module that reads the customer user id from the DeviceInfoService device info. Initialization
 * fails when that service is missing, and config changes are ignored.
 */
package net.vallara.autopilot.core.serviceManager.service.internal.data;

import net.vallara.autopilot.core.serviceManager.ManagedModule;
import net.vallara.autopilot.core.serviceManager.service.builtin.device.DeviceInfoService;
import net.vallara.autopilot.core.serviceManager.service.isolated.config.ConfigCallback;
import net.vallara.autopilot.core.serviceManager.service.isolated.config2.ServiceConfig;

public class DataService extends ManagedModule implements ConfigCallback {

    private DeviceInfoService deviceInfoService;

    @Override
    protected boolean initialize() {
        deviceInfoService = getService(DeviceInfoService.class);
        return deviceInfoService != null;
    }

    /**
     * The app's user id (UserProperties setUserId), "" when none.
     */
    public String getUserId() {
        // Depends on initialize having succeeded; before that, deviceInfoService is null.
        return deviceInfoService.getDeviceInfo().getCustomerUserId();
    }

    @Override
    public void onConfigChanged(ServiceConfig config) {
    }
}
