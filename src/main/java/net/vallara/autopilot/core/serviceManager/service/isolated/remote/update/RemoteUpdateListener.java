package net.vallara.autopilot.core.serviceManager.service.isolated.remote.update;

import com.google.gson.JsonObject;

/**
 * Receives the body of each successful fetch.
 */
public interface RemoteUpdateListener {
    void handleRemoteConfig(RemoteConfig config, JsonObject json);
}
