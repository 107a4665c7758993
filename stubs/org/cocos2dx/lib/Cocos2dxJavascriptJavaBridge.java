/*
 * Stand-in for the Cocos2d-x engine's org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge (no script
 * engine here). evalString keeps each script it is handed, in order, so a run can show them.
 */
package org.cocos2dx.lib;

import java.util.ArrayList;
import java.util.List;

public class Cocos2dxJavascriptJavaBridge {

    private static final List<String> scripts = new ArrayList<>();

    public static synchronized int evalString(String script) {
        scripts.add(script);
        return 1;
    }

    public static synchronized List<String> getEvaluatedScripts() {
        return new ArrayList<>(scripts);
    }
}
