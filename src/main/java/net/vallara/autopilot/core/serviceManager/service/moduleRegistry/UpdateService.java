/*
 * Module that, on initialization, resolves its required services, gathers the config-change
 * listeners named in ModuleClassList and then runs a ConfigUpdateManager once, synchronously.
 * Updates produced by that run reach the manager's listener, a WeakListener, which forwards them
 * to the same gathered list. onConfigChanged does the same for calls made on the module itself.
 * The listener list is the only state these paths share, and it is filled before the manager runs,
 * so updates emitted during the run already reach every resolved module.
 */
package net.vallara.autopilot.core.serviceManager.service.moduleRegistry;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import net.vallara.autopilot.core.serviceManager.ManagedModule;
import net.vallara.autopilot.core.serviceManager.ManagedService;
import net.vallara.autopilot.core.serviceManager.components.services.cases.CaseStateStore;
import net.vallara.autopilot.core.serviceManager.service.internal.config.ConfigStore;
import net.vallara.autopilot.core.serviceManager.service.internal.data.DataService;
import net.vallara.autopilot.core.serviceManager.service.builtin.device.DeviceInfoService;
import net.vallara.autopilot.core.serviceManager.service.moduleRegistry.update.ConfigUpdateManager;
import net.vallara.autopilot.core.serviceManager.service.isolated.config.ConfigCallback;
import net.vallara.autopilot.core.serviceManager.service.isolated.config2.ServiceConfig;
import net.vallara.autopilot.core.serviceManager.service.isolated.config.policy.CasePolicy;

public final class UpdateService extends BaseModule implements ConfigCallback {

    // ModuleClassList中登记的、接收配置变更回调的模块
    private List<ConfigCallback> listeners = new ArrayList<>();

    @Override
    protected boolean initialize() {
        // If any of the four dependencies is missing, initialization fails at once, before any
        // listener is registered or the update runs.
        CaseStateStore caseStateStore = getService(CaseStateStore.class);
        if (caseStateStore == null) {
            return false;
        }
        DataService dataService = getModule(DataService.class);
        if (dataService == null) {
            return false;
        }
        DeviceInfoService deviceInfoProvider = getModule(DeviceInfoService.class);
        if (deviceInfoProvider == null) {
            return false;
        }
        ConfigStore configStore = getModule(ConfigStore.class);
        if (configStore == null) {
            return false;
        }
        CasePolicy policy = new CasePolicy(context);

        // A listed class is resolved through getService when it is a ManagedService and through
        // getModule when it is a ManagedModule. Unresolved or other classes are skipped silently,
        // so a missing listener never fails initialization.
        for (Class klass : ModuleClassList.getServiceClasses()) {
            Object serviceObject;
            if (ManagedService.class.isAssignableFrom(klass)) {
                serviceObject = getService(klass);
                if (serviceObject == null) {
                    continue;
                }
            } else if (ManagedModule.class.isAssignableFrom(klass)) {
                serviceObject = getModule(klass);
                if (serviceObject == null) {
                    continue;
                }
            } else {
                continue;
            }
            listeners.add((ConfigCallback) serviceObject);
        }
        // Runs on the calling thread. The manager gets a WeakListener rather than this module, so
        // the reference it keeps does not hold the module alive.
        new ConfigUpdateManager(context, new WeakListener(this), deviceInfoProvider, caseStateStore, dataService, configStore, policy).run();
        return true;
    }

    /**
     * Hands a config change from the isolated side to the same modules.
     */
    @Override
    public void onConfigChanged(ServiceConfig config) {
        for (ConfigCallback listener : listeners) {
            listener.onConfigChanged(config);
        }
    }

    /**
     * Forwarding callback that reaches the module only through a weak reference; once the module
     * has been collected, updates are dropped without error.
     */
    private static class WeakListener implements ConfigCallback {

        private final WeakReference<UpdateService> owner;

        WeakListener(UpdateService owner) {
            this.owner = new WeakReference<>(owner);
        }

        @Override
        public void onConfigChanged(ServiceConfig config) {
            UpdateService service = owner.get();
            if (service == null) {
                return;
            }
            for (ConfigCallback listener : service.listeners) {
                listener.onConfigChanged(config);
            }
        }
    }

}
