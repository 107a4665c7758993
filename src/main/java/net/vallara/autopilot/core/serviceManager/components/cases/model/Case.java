package net.vallara.autopilot.core.serviceManager.components.cases.model;

import com.google.gson.JsonObject;

/**
 * The case a topic currently answers with: its id, type and language, its variations (extras)
 * and the engine that reads them. Built by CaseBuilder.
 */
public final class Case {

    String identifier;
    JsonObject extras;
    boolean marked;
    String caseType;
    String language;
    String caseId;
    CaseEngine engine;
    boolean local;
    boolean uploaded;
    boolean done;

    Case() {
    }

    /**
     * The topic id.
     */
    public String getIdentifier() {
        return identifier;
    }

    public String getTopicId() {
        return identifier;
    }

    public JsonObject getExtras() {
        return extras;
    }

    /**
     * True when the config id stands in for the case id.
     */
    public boolean isMarked() {
        return marked;
    }

    public String getCaseType() {
        return caseType;
    }

    public String getLanguage() {
        return language;
    }

    public String getCaseId() {
        return caseId;
    }

    /**
     * Never null: a case built without an engine reads its own variations.
     */
    public CaseEngine getEngine() {
        return engine != null ? engine : new CaseEngine(extras);
    }

    public boolean isLocal() {
        return local;
    }

    public boolean isUploaded() {
        return uploaded;
    }

    public boolean isDone() {
        return done;
    }

    /**
     * A case is named by its case id.
     */
    public String getName() {
        return caseId;
    }

    /**
     * A done case has expired.
     */
    public boolean isExpired() {
        return done;
    }
}
