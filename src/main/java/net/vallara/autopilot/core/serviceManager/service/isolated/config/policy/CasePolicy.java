package net.vallara.autopilot.core.serviceManager.service.isolated.config.policy;

import android.content.Context;
import android.text.TextUtils;

import net.vallara.autopilot.core.serviceManager.components.cases.model.Case;
import net.vallara.autopilot.core.serviceManager.components.services.cases.CaseType;

/**
 * Decides whether a built case may serve its topic: it needs a topic, a type and a case id.
 */
public final class CasePolicy {

    private final Context context;

    public CasePolicy(Context context) {
        this.context = context;
    }

    public boolean accept(Case aCase, CaseType type) {
        return aCase != null && type != null && !TextUtils.isEmpty(aCase.getTopicId())
                && !TextUtils.isEmpty(aCase.getCaseId());
    }
}
