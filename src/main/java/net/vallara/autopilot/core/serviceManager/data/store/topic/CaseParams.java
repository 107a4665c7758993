package net.vallara.autopilot.core.serviceManager.data.store.topic;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The parameter names a topic declares for its events, in order.
 */
public final class CaseParams {

    private final List<String> paramNames;

    public CaseParams(List<String> paramNames) {
        this.paramNames = new ArrayList<>(paramNames);
    }

    public int indexOf(String name) {
        return paramNames.indexOf(name);
    }

    public List<String> getParamNames() {
        return Collections.unmodifiableList(paramNames);
    }
}
