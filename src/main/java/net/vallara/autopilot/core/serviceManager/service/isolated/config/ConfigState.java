/*
 * An immutable snapshot of the logging mode, a disabled flag and the config version.
 */
package net.vallara.autopilot.core.serviceManager.service.isolated.config;

/**
 * Mode 0 logs as each event asks, 1 sends every event at once, 2 logs nothing.
 */
public final class ConfigState {
    private final int mode;
    private final boolean disabled;
    private final long configVersion;

    public ConfigState(int mode, boolean disabled, long configVersion) {
        this.mode = mode;
        this.disabled = disabled;
        this.configVersion = configVersion;
    }

    /**
     * A caller's request to send at once always wins; otherwise only mode 1 forces it. So
     * shouldSendImmediately(false) is true only in mode 1.
     */
    public boolean shouldSendImmediately(boolean requested) {
        return requested || mode == 1;
    }

    public long getConfigVersion() {
        return configVersion;
    }

    public int getMode() {
        return mode;
    }

    public boolean isDisabled() {
        return disabled;
    }
}
