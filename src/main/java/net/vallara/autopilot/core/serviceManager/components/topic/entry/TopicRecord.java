/*
 * Immutable value pairing a topic id with the case id and marked flag that ServiceEntry stored for
 * it.
 */
package net.vallara.autopilot.core.serviceManager.components.topic.entry;

/**
 * Which case a topic answered with when the app read it.
 */
public final class TopicRecord {

    private final String topicId;
    private final String caseId;
    private final boolean marked;

    public TopicRecord(String topicId, String caseId, boolean marked) {
        this.topicId = topicId;
        this.caseId = caseId;
        this.marked = marked;
    }

    public String getTopicId() {
        return topicId;
    }

    public String getCaseId() {
        return caseId;
    }

    public boolean isMarked() {
        return marked;
    }
}
