/*
 * Loads the bundled SDK config JSON once at init and answers typed lookups from it. When the asset
 * can't be loaded, init logs a warning and falls back to an empty object, so each getter then
 * returns its default: an empty string, false or 0.
 */
package net.vallara.autopilot.core.serviceManager.service.builtin.config;

import android.text.TextUtils;

import com.google.gson.JsonObject;

import net.vallara.autopilot.core.JsonHelper;
import net.vallara.autopilot.core.serviceManager.ManagedService;
import net.vallara.autopilot.utils.ErrorLogger;
import net.vallara.autopilot.utils.ManifestUtils;

/**
 * The SDK settings of the bundled config (the asset named by the manifest meta-data
 * net.vallara.autopilot.SDKConfigFileName): app id, SDK version and the event upload URLs.
 */
public class ConfigService extends ManagedService {

    private JsonObject config;

    @Override
    protected boolean init() {
        String name = ManifestUtils.getMetaData(context).getString("net.vallara.autopilot.SDKConfigFileName");
        config = JsonHelper.loadJson(context, name);
        if (config == null) {
            ErrorLogger.logWarning(context, "ConfigService SDK config '" + name + "' not loaded");
            config = new JsonObject();
        }
        return true;
    }

    public String getEventUrl() {
        return getText("event_url");
    }

    public String getRealtimeEventUrl() {
        return getText("realtime_event_url");
    }

    public boolean isEventUploadDisabled() {
        // Only an explicit true counts; a missing key leaves uploads enabled.
        return Boolean.TRUE.equals(JsonHelper.getBoolean(config, "event_upload_disabled"));
    }

    public int getAutopilotId() {
        Long id = JsonHelper.getLong(config, "autopilot_id");
        // intValue keeps only the low 32 bits, so an id outside the int range is not preserved.
        return id == null ? 0 : id.intValue();
    }

    public String getSdkVersion() {
        return getText("sdk_version");
    }

    private String getText(String key) {
        String value = JsonHelper.getString(config, key);
        return TextUtils.isEmpty(value) ? "" : value;
    }
}
