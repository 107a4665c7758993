/*
 * Reads typed settings from a JSON object on each call, without caching. Booleans count as true
 * only when they are literally true, and intervals fall back to 0.
 */
package net.vallara.autopilot.core.serviceManager.service.shared.config;

import com.google.gson.JsonObject;

import net.vallara.autopilot.core.JsonHelper;

/**
 * The remote-config settings of the bundled SDK config. Intervals are in seconds; missing ones
 * are 0 (no throttle).
 */
public final class AppConfig {
    private final JsonObject config;

    public AppConfig(JsonObject config) {
        this.config = config;
    }

    public boolean isTestMode() {
        // A missing or null "test_mode" reads as false.
        return Boolean.TRUE.equals(JsonHelper.getBoolean(config, "test_mode"));
    }

    public boolean isDisabled() {
        return Boolean.TRUE.equals(JsonHelper.getBoolean(config, "disabled"));
    }

    public long getEventInterval() {
        Long interval = JsonHelper.getLong(config, "event_interval");
        // For example, {"event_interval":30} gives 30, and an object without the key gives 0.
        return interval == null ? 0 : interval;
    }

    public long getCheckInterval() {
        Long interval = JsonHelper.getLong(config, "check_interval");
        return interval == null ? 0 : interval;
    }
}
