package net.vallara.autopilot.core.serviceManager.service.isolated.topic.rule;

/**
 * A rule of a TopicConfig.
 */
public interface TopicEventRule {
}
