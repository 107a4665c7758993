package net.vallara.autopilot.core.serviceManager.service.isolated.config;

/**
 * Gives the config state the event logger works under.
 */
public interface ConfigProvider {
    ConfigState getConfigState();
}
