/*
 * Decides whether reporting is on, based on the device info held by DeviceInfoService.
 */
package net.vallara.autopilot.core.serviceManager.service.shared.user;

import net.vallara.autopilot.core.serviceManager.service.builtin.device.DeviceInfoService;

/**
 * Reporting follows the user's consent: a restricted device reports nothing.
 */
public final class UserState {
    private final DeviceInfoService deviceInfoService;

    public UserState(DeviceInfoService deviceInfoService) {
        this.deviceInfoService = deviceInfoService;
    }

    public boolean isReportEnabled() {
        // The device info is read on every call, so a change in the restricted flag takes effect
        // at the next check.
        return !deviceInfoService.getDeviceInfo().isRestricted();
    }
}
