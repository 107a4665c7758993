package net.vallara.autopilot.core.serviceManager.service.isolated.config2;

/**
 * The listener a ServiceConfig carries.
 */
public interface ConfigListener {
}
