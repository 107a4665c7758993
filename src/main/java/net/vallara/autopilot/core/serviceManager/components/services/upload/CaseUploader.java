package net.vallara.autopilot.core.serviceManager.components.services.upload;

import java.util.ArrayList;
import java.util.List;

import net.vallara.autopilot.core.serviceManager.ManagedModule;
import net.vallara.autopilot.core.serviceManager.components.cases.model.Case;
import net.vallara.autopilot.core.serviceManager.service.isolated.config.ConfigCallback;
import net.vallara.autopilot.core.serviceManager.service.isolated.config2.ServiceConfig;

/**
 * Cases waiting to be reported. TopicEventSender takes them and sends one topic event each.
 */
public class CaseUploader extends ManagedModule implements ConfigCallback {

    private final List<Case> queue = new ArrayList<>();

    public synchronized void upload(List<Case> cases) {
        queue.addAll(cases);
    }

    /**
     * Takes the waiting cases; each is handed out once.
     */
    public synchronized List<Case> getTestCases() {
        List<Case> cases = new ArrayList<>(queue);
        queue.clear();
        return cases;
    }

    @Override
    public void onConfigChanged(ServiceConfig config) {
    }
}
