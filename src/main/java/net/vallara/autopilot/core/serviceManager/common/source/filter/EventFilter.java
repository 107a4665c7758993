package net.vallara.autopilot.core.serviceManager.common.source.filter;

/**
 * An element of ServiceConfig's filter list.
 */
public interface EventFilter {
}
