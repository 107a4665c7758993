/*
 * Reads the "topics" object of a config and passes it whole to the CaseStateStore. It then looks
 * each topic's type back up in that store, builds a default Case for each topic that is not
 * LOCAL_LIFE_TIME, and keeps only the cases the CasePolicy accepts. The kept cases are sent to the
 * callback in a single ServiceConfig as added cases. No callback is made when nothing is kept.
 */
package net.vallara.autopilot.core.serviceManager.service.moduleRegistry.update;

import android.content.Context;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.vallara.autopilot.core.JsonHelper;
import net.vallara.autopilot.core.serviceManager.components.cases.model.Case;
import net.vallara.autopilot.core.serviceManager.components.services.cases.CaseStateStore;
import net.vallara.autopilot.core.serviceManager.components.services.cases.CaseType;
import net.vallara.autopilot.core.serviceManager.components.services.cases.EventItem;
import net.vallara.autopilot.core.serviceManager.service.isolated.config.CaseFactory;
import net.vallara.autopilot.core.serviceManager.service.isolated.config.ConfigCallback;
import net.vallara.autopilot.core.serviceManager.service.isolated.config.policy.CasePolicy;
import net.vallara.autopilot.core.serviceManager.service.isolated.config2.ServiceConfig;
import net.vallara.autopilot.utils.Logger;

/**
 * Takes the bundled topics: their definitions go to the CaseStateStore, and the default case of
 * every topic except LOCAL_LIFE_TIME ones (LocalCaseGenerator makes those) goes to the listener
 * as added.
 */
final class TopicUpdater {

    private final Context context;
    private final CaseStateStore caseStateStore;
    private final ConfigCallback listener;
    private final JsonObject config;
    private final CasePolicy policy;

    TopicUpdater(Context context, CaseStateStore caseStateStore, ConfigCallback listener, JsonObject config, CasePolicy policy) {
        this.context = context;
        this.caseStateStore = caseStateStore;
        this.listener = listener;
        this.config = config;
        this.policy = policy;
    }

    void update() {
        // A config without "topics" is treated as having no topics, so the store is still updated,
        // with an empty object.
        JsonObject topics = JsonHelper.getJsonObject(config, "topics");
        if (topics == null) {
            topics = new JsonObject();
        }
        // The store has to be updated before the loop, because the loop reads each topic's
        // EventItem and type back from it.
        caseStateStore.update(topics);

        List<Case> cases = new ArrayList<>();
        for (Map.Entry<String, JsonElement> entry : topics.entrySet()) {
            EventItem item = caseStateStore.getEventItem(entry.getKey());
            // A topic that the store did not keep as an item is skipped along with the
            // LOCAL_LIFE_TIME ones, so no case is built for it.
            if (item == null || item.getType() == CaseType.LOCAL_LIFE_TIME) {
                continue;
            }
            // Every case built here passes the same three false flags, so all bundled topics
            // produce their default case in the same way.
            Case aCase = CaseFactory.createCase(context, entry.getKey(), JsonHelper.asJsonObject(entry.getValue()), false, false, false);
            // The policy decides per case and per topic type, so an accepted case of one topic
            // does not affect the others.
            if (policy.accept(aCase, item.getType())) {
                cases.add(aCase);
            }
        }
        Logger.debug("LocalConfigUpdateMgr ", "Bundled topics updated, default cases: " + cases.size());
        // For example, three topics with one LOCAL_LIFE_TIME and one rejected by the policy give
        // one added case. If all three are filtered out, the listener is not called.
        if (cases.size() > 0) {
            listener.onConfigChanged(new ServiceConfig.Builder().setAdded(cases).build());
        }
    }
}
