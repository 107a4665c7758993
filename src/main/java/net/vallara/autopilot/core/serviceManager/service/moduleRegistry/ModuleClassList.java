/*
 * Names, in a fixed order, the classes whose instances UpdateService collects as config-change
 * listeners. UpdateService resolves each one by whether it is a ManagedService or a ManagedModule,
 * and notifies them in this list's order.
 */
package net.vallara.autopilot.core.serviceManager.service.moduleRegistry;

import java.util.ArrayList;
import java.util.List;

import net.vallara.autopilot.core.serviceManager.components.services.cases.CaseStateStore;

class ModuleClassList {

    /**
     * Builds a new list on every call, so callers may change it freely.
     */
    static final List<Class> getServiceClasses() {
        List<Class> classes = new ArrayList<>();
        classes.add(net.vallara.autopilot.core.serviceManager.components.services.topic.TopicService.class);
        classes.add(net.vallara.autopilot.core.serviceManager.components.services.upload.CaseUploader.class);
        classes.add(net.vallara.autopilot.core.serviceManager.components.services.event.EventService.class);
        classes.add(net.vallara.autopilot.core.serviceManager.components.services.audience.AudienceService.class);
        classes.add(CaseStateStore.class);
        classes.add(net.vallara.autopilot.core.serviceManager.service.internal.data.DataService.class);
        classes.add(net.vallara.autopilot.core.serviceManager.service.builtin.device.DeviceInfoService.class);
        return classes;
    }

}
