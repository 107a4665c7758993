package net.vallara.autopilot.core.serviceManager.service.common.status;

import net.vallara.autopilot.core.serviceManager.service.builtin.device.DeviceInfoService;

/**
 * The SDK is stopped while the server has purged this device (state 2).
 */
public final class StatusStore {
    private final DeviceInfoService deviceInfoService;

    public StatusStore(DeviceInfoService deviceInfoService) {
        this.deviceInfoService = deviceInfoService;
    }

    public boolean isStopped() {
        return deviceInfoService.getDeviceInfo().getState() == 2;
    }
}
