/*
 * Builds Case objects from topic configuration JSON and drops or trims language-dependent content
 * that the topic or the app cannot handle. Each create path first asks shouldSkipCase whether a
 * "text_rtot" case must be dropped, and returns null if so. It then takes the "variations" object,
 * with language fields removed when the topic supports languages but the app does not, and hands
 * it to CaseBuilder. createCase and createCaseWithExtras also attach a CaseEngine from
 * ConfigEngineFactory, while createCaseByIdentifier builds a case without one.
 */
package net.vallara.autopilot.core.serviceManager.service.isolated.config;

import android.content.Context;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

import net.vallara.autopilot.core.JsonHelper;
import net.vallara.autopilot.core.serviceManager.components.cases.model.Case;
import net.vallara.autopilot.core.serviceManager.components.cases.model.CaseBuilder;
import net.vallara.autopilot.core.serviceManager.components.cases.model.CaseEngine;
import net.vallara.autopilot.utils.ConfigEngineFactory;

public final class CaseFactory {
    /**
     * Works on a deep copy, so the caller's configuration is left as it was. Only members whose
     * "type" is "string" lose their "language" and "langs" fields; every other member is kept
     * untouched.
     */
    private static JsonObject removeLanguageFields(JsonObject vars) {
        JsonObject copied = vars.deepCopy();
        for (Map.Entry<String, JsonElement> entry : copied.entrySet()) {
            JsonObject elem = JsonHelper.asObject(entry.getValue());
            String type = JsonHelper.getString(elem, "type");
            if (elem == null || !"string".equals(type)) {
                continue;
            }

            elem.remove("language");
            elem.remove("langs");
        }

        return copied;
    }

    /**
     * A missing "variations" object becomes an empty one, so the builder never receives null.
     * Stripping happens only when isSpLan is true and appSupportsLanguages is false.
     */
    private static JsonObject getVariations(JsonObject conf, boolean isSpLan, boolean appSupportsLanguages) {
        JsonObject variations = JsonHelper.getObject(conf, "variations");
        if (variations == null) {
            variations = new JsonObject();
        } else if (!appSupportsLanguages && isSpLan) {
            variations = removeLanguageFields(variations);
        }
        return variations;
    }

    /**
     * Returns null when the case is skipped, so callers must check the result. Here the case id is
     * always read from "case_id", even when usedConfigAsCaseId is set.
     */
    public static Case createCase(Context appContext, String identifier, JsonObject topicConf,
                                  boolean usedConfigAsCaseId, boolean isSpLan, boolean appSupportsLanguages) {
        String caseType = JsonHelper.getString(topicConf, "case_type");
        if (shouldSkipCase(caseType, isSpLan, appSupportsLanguages)) {
            return null;
        }

        JsonObject variations = getVariations(topicConf, isSpLan, appSupportsLanguages);

        CaseEngine engine = ConfigEngineFactory.create(appContext, identifier, variations);

        return new CaseBuilder(identifier, variations, usedConfigAsCaseId)
            .setCaseType(caseType)
            .setLanguage(JsonHelper.getString(topicConf, "case_lan"))
            .setCaseId(JsonHelper.getString(topicConf, "case_id"))
            .setEngine(engine)
            .build();
    }

    public static Case createCaseWithExtras(Context appContext, Case aCase, JsonObject extras) {
        JsonObject newExtras = extras.deepCopy();
        // Entries from the existing case's extras are added after the copy, so on a shared key the
        // case's own value wins. For example, extras {a:1,b:2} with case extras {b:3} gives
        // {a:1,b:3}.
        for (Map.Entry<String, JsonElement> entry : aCase.getExtras().entrySet()) {
            newExtras.add(entry.getKey(), entry.getValue());
        }

        // A fresh engine is built from the merged extras and set on the builder for the new case.
        CaseEngine engine = ConfigEngineFactory.create(appContext, aCase.getIdentifier(), newExtras);
        return new CaseBuilder(aCase)
            .setExtras(newExtras)
            .setEngine(engine)
            .build();
    }

    public static Case createCaseByIdentifier(String identifier, JsonObject conf,
                                              boolean usedConfigAsCaseId, boolean isSpLan, boolean appSupportsLanguages) {
        String caseType = JsonHelper.getString(conf, "case_type");
        if (shouldSkipCase(caseType, isSpLan, appSupportsLanguages)) {
            return null;
        }

        JsonObject variations = getVariations(conf, isSpLan, appSupportsLanguages);
        // Unlike createCase, this path reads the id from "config_id" when usedConfigAsCaseId is
        // set.
        String caseId = JsonHelper.getString(conf, usedConfigAsCaseId ? "config_id" : "case_id");
        return new CaseBuilder(identifier, variations, usedConfigAsCaseId)
            .setCaseType(caseType)
            .setLanguage(JsonHelper.getString(conf, "case_lan"))
            .setCaseId(caseId)
            .build();
    }

    // "text_rtot" cases are only kept when both the topic and the app support languages
    private static boolean shouldSkipCase(String caseType, boolean isSpLan, boolean appSupportsLanguages) {
        // Example: isSpLan true, appSupportsLanguages false and caseType "text_rtot" gives true,
        // and the caller returns null. Any other case type is never skipped.
        return (!appSupportsLanguages || !isSpLan) && "text_rtot".equals(caseType);
    }
}
