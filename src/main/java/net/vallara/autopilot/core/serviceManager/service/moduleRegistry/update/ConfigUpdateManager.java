/*
 * Applies the packaged default config in up to three steps that share one parsed JSON object. It
 * refreshes packaged topics when the app version changed, generates local cases in debug mode or
 * when ConfigStore asks for it, and, in debug mode only, checks topic files in assets. Each step
 * runs through a helper object built fresh for that call, and ConfigStore both gates the first two
 * steps and records that they ran. The topic updater and the local case generator are both handed
 * the same ConfigCallback.
 */
package net.vallara.autopilot.core.serviceManager.service.moduleRegistry.update;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.JsonObject;

import net.vallara.autopilot.core.JsonHelper;
import net.vallara.autopilot.core.serviceManager.components.services.cases.CaseStateStore;
import net.vallara.autopilot.core.serviceManager.service.internal.config.ConfigStore;
import net.vallara.autopilot.core.serviceManager.service.internal.data.DataService;
import net.vallara.autopilot.core.serviceManager.service.builtin.device.DeviceInfoService;
import net.vallara.autopilot.core.serviceManager.service.isolated.config.ConfigCallback;
import net.vallara.autopilot.core.serviceManager.service.isolated.config.policy.CasePolicy;
import net.vallara.autopilot.utils.Environment;
import net.vallara.autopilot.utils.ErrorLogger;
import net.vallara.autopilot.utils.ManifestUtils;
import net.vallara.autopilot.utils.VersionUtils;

public final class ConfigUpdateManager {

    private final Context context;
    private final ConfigCallback listener;
    private final DeviceInfoService  deviceInfoProvider;
    private final CaseStateStore caseStateStore;
    private final DataService dataService;
    private final ConfigStore configStore;
    private final CasePolicy policy;
    private String configFileName;

    public ConfigUpdateManager(
            Context context,
            ConfigCallback listener,
            DeviceInfoService deviceInfoProvider,
            CaseStateStore caseStateStore,
            DataService dataService,
            ConfigStore configStore,
            CasePolicy policy) {
        this.context = context;
        this.listener = listener;
        this.deviceInfoProvider = deviceInfoProvider;
        this.caseStateStore = caseStateStore;
        this.dataService = dataService;
        this.configStore = configStore;
        this.policy = policy;
        // The file name comes from the manifest meta-data. An empty or absent value is only
        // logged, so construction still succeeds and run later attempts to load with that value.
        this.configFileName = ManifestUtils.getMetaData(context).getString("net.vallara.autopilot.SDKConfigFileName");
        if (TextUtils.isEmpty(configFileName)) {
            ErrorLogger.logError(context, "LocalConfigUpdateMgr net.vallara.autopilot.SDKConfigFileName is not defined in AndroidManifest.xml");
        }
    }

    /**
     * Returns null when the file cannot be loaded or parsed, which makes run skip all three steps.
     */
    private JsonObject loadDefaultConfig(String configFileName) {
        JsonObject defaultConfig = JsonHelper.loadJson(context, configFileName);
        if (defaultConfig == null) {
            ErrorLogger.logWarning(context, "LocalConfigUpdateMgr defaultConfig config parse failed!");
        }
        return defaultConfig;
    }

    private TopicUpdater createTopicUpdater(JsonObject config) {
        return new TopicUpdater(context, caseStateStore, listener, config, policy);
    }

    private TopicAssetVerifier createAssetVerifier(JsonObject config) {
        return new TopicAssetVerifier(context, config);
    }

    private LocalCaseGenerator createLocalCaseGenerator(JsonObject config) {
        return new LocalCaseGenerator(context, deviceInfoProvider, configStore, listener, caseStateStore, dataService, config, policy);
    }

    public void run() {
        boolean debugMode = Environment.isDebugMode(context);

        JsonObject defaultConfig = loadDefaultConfig(configFileName);
        if (defaultConfig == null) {
            return;
        }

        // 更新打包内Topic，第一次+每次升级时执行一次
        if (configStore.getSavedVersionCode() != VersionUtils.getVersionCode(context)) {
            createTopicUpdater(defaultConfig).update();
            configStore.saveVersionCode(VersionUtils.getVersionCode(context));
        }

        // 生成本地Topic，调试模式下或配置要求重新生成时执行
        if (debugMode || configStore.shouldRegenerateLocalCases()) {
            createLocalCaseGenerator(defaultConfig).generateLocalCases();
            configStore.markLocalCasesGenerated();
        }

        // 检查asset
        if (debugMode) {
            createAssetVerifier(defaultConfig).verifyAssetTopics();
        }
    }

}
