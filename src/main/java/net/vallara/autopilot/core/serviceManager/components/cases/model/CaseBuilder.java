/*
 * Fills the package-private fields of one Case through chained setters and hands out copies, so a
 * builder can be reused without changing the cases it already built.
 */
package net.vallara.autopilot.core.serviceManager.components.cases.model;

import com.google.gson.JsonObject;

public final class CaseBuilder {

    /**
     * The working case; it never leaves the builder directly.
     */
    private final Case aCase = new Case();

    public CaseBuilder(String identifier, JsonObject variations, boolean usedConfigAsCaseId) {
        aCase.identifier = identifier;
        aCase.extras = variations;
        aCase.marked = usedConfigAsCaseId;
    }

    /**
     * Copies all ten fields, but the extras object and the engine are shared by reference, not
     * duplicated.
     */
    public CaseBuilder(Case other) {
        aCase.identifier = other.identifier;
        aCase.extras = other.extras;
        aCase.marked = other.marked;
        aCase.caseType = other.caseType;
        aCase.language = other.language;
        aCase.caseId = other.caseId;
        aCase.engine = other.engine;
        aCase.local = other.local;
        aCase.uploaded = other.uploaded;
        aCase.done = other.done;
    }

    public CaseBuilder setCaseType(String caseType) {
        aCase.caseType = caseType;
        return this;
    }

    public CaseBuilder setLanguage(String language) {
        aCase.language = language;
        return this;
    }

    public CaseBuilder setCaseId(String caseId) {
        aCase.caseId = caseId;
        return this;
    }

    public CaseBuilder setEngine(CaseEngine engine) {
        aCase.engine = engine;
        return this;
    }

    public CaseBuilder setExtras(JsonObject extras) {
        aCase.extras = extras;
        return this;
    }

    public CaseBuilder setLocal(boolean local) {
        aCase.local = local;
        return this;
    }

    public CaseBuilder setDone(boolean done) {
        aCase.done = done;
        return this;
    }

    /**
     * Each call gives a new case with the values set so far.
     */
    public Case build() {
        // Copying through the other constructor means a later setter call, e.g. setDone(true),
        // does not reach a case built before it.
        return new CaseBuilder(aCase).aCase;
    }
}
