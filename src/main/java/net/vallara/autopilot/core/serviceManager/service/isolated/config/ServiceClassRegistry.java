/*
 * Lists the service classes as a fixed sequence of four: ServiceEntry, AuxiliaryService,
 * TopicConfigService and ConfigSyncService, in that order.
 */
package net.vallara.autopilot.core.serviceManager.service.isolated.config;

import java.util.ArrayList;
import java.util.List;

import net.vallara.autopilot.core.serviceManager.components.topic.entry.ServiceEntry;
import net.vallara.autopilot.core.serviceManager.service.isolated.auxiliary.AuxiliaryService;
import net.vallara.autopilot.core.serviceManager.service.isolated.topicConfig.TopicConfigService;

public class ServiceClassRegistry {
    public static final List<Class> getServiceClasses() {
        // A new list is built on each call, so a caller can change its copy without affecting
        // later calls.
        List<Class> classes = new ArrayList<>();
        classes.add(ServiceEntry.class);
        classes.add(AuxiliaryService.class);
        classes.add(TopicConfigService.class);
        classes.add(ConfigSyncService.class);
        return classes;
    }
}
