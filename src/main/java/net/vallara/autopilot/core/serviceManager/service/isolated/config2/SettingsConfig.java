package net.vallara.autopilot.core.serviceManager.service.isolated.config2;

/**
 * The settings part of a ServiceConfig.
 */
public interface SettingsConfig {
}
