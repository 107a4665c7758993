package net.vallara.autopilot.core.serviceManager.common.source.config;

/**
 * An element of ServiceConfig's event list.
 */
public interface ConfigEvent {
}
