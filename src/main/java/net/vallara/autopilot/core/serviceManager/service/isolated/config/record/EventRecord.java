package net.vallara.autopilot.core.serviceManager.service.isolated.config.record;

/**
 * A topic that has been seen, with its case id, when it was updated and whether the config id
 * stands in for the case id.
 */
public final class EventRecord {
    private final String name;
    private final String caseId;
    private final long updateTime;
    private final boolean marked;

    public EventRecord(String name, String caseId, long updateTime, boolean marked) {
        this.name = name;
        this.caseId = caseId;
        this.updateTime = updateTime;
        this.marked = marked;
    }

    public String getName() {
        return name;
    }

    public String getCaseId() {
        return caseId;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public boolean isMarked() {
        return marked;
    }
}
