/*
 * Loads the bundled SDK config named in the manifest meta-data during init(), or an empty JSON
 * object if it cannot be loaded. The getters then read it without reloading. The topic names come
 * from the CaseStateStore rather than the file, and the config state combines the file's mode and
 * disabled flag with the remote timestamp held in the auxiliary SettingsStore.
 */
package net.vallara.autopilot.core.serviceManager.service.isolated.topicConfig;

import android.text.TextUtils;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import net.vallara.autopilot.core.JsonHelper;
import net.vallara.autopilot.core.serviceManager.ManagedService;
import net.vallara.autopilot.core.serviceManager.components.services.cases.CaseStateStore;
import net.vallara.autopilot.core.serviceManager.components.services.cases.EventItem;
import net.vallara.autopilot.core.serviceManager.service.isolated.auxiliary.AuxiliaryService;
import net.vallara.autopilot.core.serviceManager.service.isolated.config.ConfigProvider;
import net.vallara.autopilot.core.serviceManager.service.isolated.config.ConfigState;
import net.vallara.autopilot.core.serviceManager.service.shared.config.AppConfig;
import net.vallara.autopilot.utils.ErrorLogger;
import net.vallara.autopilot.utils.ManifestUtils;

/**
 * The remote-config side of the bundled SDK config: where to fetch, which topics to ask for, and
 * the state events are logged under (its config version is the last remote timestamp).
 */
public class TopicConfigService extends ManagedService implements ConfigProvider {

    /**
     * After a successful init() this is never null, because a failed load is replaced with an
     * empty object.
     */
    private JsonObject config;
    private CaseStateStore topics;
    private AuxiliaryService auxiliary;

    @Override
    protected boolean init() {
        topics = getService(CaseStateStore.class);
        auxiliary = getService(AuxiliaryService.class);
        // Both dependencies are checked before the file is loaded, so a false return leaves config
        // null.
        if (topics == null || auxiliary == null) {
            return false;
        }
        String name = ManifestUtils.getMetaData(context).getString("net.vallara.autopilot.SDKConfigFileName");
        config = JsonHelper.loadJson(context, name);
        // On a failed load a warning is logged and an empty object is used, so every getter falls
        // back to its default instead of failing.
        if (config == null) {
            ErrorLogger.logWarning(context, "TopicConfigService SDK config '" + name + "' not loaded");
            config = new JsonObject();
        }
        return true;
    }

    /**
     * Empty when the SDK config names none.
     */
    public String getRemoteConfigUrl() {
        String url = JsonHelper.getString(config, "remote_config_url");
        // A missing or empty value becomes "", so callers such as RemoteUpdateTask only need a
        // single TextUtils.isEmpty() check.
        return TextUtils.isEmpty(url) ? "" : url;
    }

    public List<String> getTopicNames() {
        List<String> names = new ArrayList<>();
        // The names are the ids of the items the CaseStateStore holds at the time of the call, so
        // they follow the store's last update rather than the file.
        for (EventItem item : topics.getEvents()) {
            names.add(item.getId());
        }
        return names;
    }

    public AppConfig getAppConfig() {
        // Each call wraps the same JSON object, so the returned AppConfig reads the loaded config
        // rather than a copy of it.
        return new AppConfig(config);
    }

    @Override
    public ConfigState getConfigState() {
        Long mode = JsonHelper.getLong(config, "event_mode");
        // For example, {"event_mode":2,"disabled":true} with a stored timestamp of 0 gives a state
        // of mode 2, disabled, version 0. Without those keys it gives mode 0 and not disabled.
        return new ConfigState(mode == null ? 0 : mode.intValue(),
                Boolean.TRUE.equals(JsonHelper.getBoolean(config, "disabled")),
                auxiliary.getSettingsStore().getTimestamp());
    }
}
