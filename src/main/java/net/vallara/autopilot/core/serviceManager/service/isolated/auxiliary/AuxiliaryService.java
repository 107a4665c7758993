/*
 * Creates one instance each of the settings, device-info, event-record and sampling stores at
 * init, all bound to the service's context. It hands the same instances to every caller, so
 * services such as ConfigSyncService share them, and what one caller writes through a store is
 * what the others read. The getters return null until init has run.
 */
package net.vallara.autopilot.core.serviceManager.service.isolated.auxiliary;

import net.vallara.autopilot.core.serviceManager.ManagedService;
import net.vallara.autopilot.core.serviceManager.service.isolated.config.record.RemoteConfigStore;
import net.vallara.autopilot.core.serviceManager.service.isolated.device.DeviceInfoStore;
import net.vallara.autopilot.core.serviceManager.service.isolated.sampling.SamplingChecker;
import net.vallara.autopilot.core.serviceManager.service.isolated.settings.SettingsStore;

/**
 * Holds the stores the isolated services share, one of each.
 */
public class AuxiliaryService extends ManagedService {

    private SettingsStore settingsStore;
    private DeviceInfoStore deviceInfoStore;
    private RemoteConfigStore remoteConfigStore;
    private SamplingChecker samplingChecker;

    @Override
    protected boolean init() {
        settingsStore = new SettingsStore(context);
        deviceInfoStore = new DeviceInfoStore(context);
        remoteConfigStore = new RemoteConfigStore(context);
        samplingChecker = new SamplingChecker(context);
        return true;
    }

    public SettingsStore getSettingsStore() {
        return settingsStore;
    }

    public DeviceInfoStore getDeviceInfoStore() {
        return deviceInfoStore;
    }

    public RemoteConfigStore getRemoteConfigStore() {
        return remoteConfigStore;
    }

    public SamplingChecker getSamplingChecker() {
        return samplingChecker;
    }
}
