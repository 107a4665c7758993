/*
 * Turns the local test sets in the packaged config into cases for topics of type LOCAL_LIFE_TIME
 * and reports them in one ServiceConfig. For each such topic it picks one test-set content: in
 * debug mode by a stored order and order version, otherwise by matching request parameters built
 * from the device info. A candidate becomes a case only when the topic has an event item in
 * CaseStateStore, CaseFactory builds a case and CasePolicy accepts it. All fields are final, so
 * the generator keeps no state between calls.
 */
package net.vallara.autopilot.core.serviceManager.service.moduleRegistry.update;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.vallara.autopilot.core.JsonHelper;
import net.vallara.autopilot.core.serviceManager.components.cases.model.Case;
import net.vallara.autopilot.core.serviceManager.components.services.cases.CaseStateStore;
import net.vallara.autopilot.core.serviceManager.components.services.cases.CaseType;
import net.vallara.autopilot.core.serviceManager.components.services.cases.EventItem;
import net.vallara.autopilot.core.serviceManager.service.internal.config.ConfigStore;
import net.vallara.autopilot.core.serviceManager.service.internal.data.DataService;
import net.vallara.autopilot.core.serviceManager.service.common.deviceinfo.DeviceInfo;
import net.vallara.autopilot.core.serviceManager.service.builtin.device.DeviceInfoService;
import net.vallara.autopilot.core.serviceManager.service.isolated.config.CaseFactory;
import net.vallara.autopilot.core.serviceManager.service.isolated.config.ConfigCallback;
import net.vallara.autopilot.core.serviceManager.service.isolated.config2.ServiceConfig;
import net.vallara.autopilot.core.serviceManager.service.isolated.config.policy.CasePolicy;
import net.vallara.autopilot.utils.Logger;
import net.vallara.autopilot.utils.Environment;
import net.vallara.autopilot.utils.TestSetSelector;

final class LocalCaseGenerator {

    private final Context context;
    private final DeviceInfoService deviceInfoProvider;
    private final ConfigStore configStore;
    private final ConfigCallback listener;
    private final CaseStateStore caseStateStore;
    private final DataService dataService;
    private final JsonObject config;
    private final CasePolicy policy;

    LocalCaseGenerator(Context context, DeviceInfoService deviceInfoProvider, ConfigStore configStore, ConfigCallback listener,
                       CaseStateStore caseStateStore, DataService dataService, JsonObject config, CasePolicy policy) {
        this.context = context;
        this.deviceInfoProvider = deviceInfoProvider;
        this.configStore = configStore;
        this.caseStateStore = caseStateStore;
        this.dataService = dataService;
        this.config = config;
        this.policy = policy;
        this.listener = listener;
    }

    /**
     * Region falls back to the device region when the configured region is null or empty. For
     * example, a configured region of "" with a device region of "US" gives region "US".
     */
    private JsonObject buildRequestParams(DeviceInfo deviceInfo) {
        JsonObject params = new JsonObject();
        JsonHelper.put(params, "time_zone", deviceInfo.getTimeZone());
        JsonHelper.put(params, "bundle_id", deviceInfo.getBundleId());
        String region = deviceInfo.getConfiguredRegion();
        JsonHelper.put(params, "region", TextUtils.isEmpty(region) ? deviceInfo.getRegion() : region);
        JsonHelper.put(params, "platform", deviceInfo.getPlatform());
        JsonHelper.put(params, "os_version", deviceInfo.getOsVersion());
        JsonHelper.put(params, "app_version", deviceInfo.getAppVersion());
        JsonHelper.put(params, "device_brand", deviceInfo.getDeviceBrand());
        JsonHelper.put(params, "device_model", deviceInfo.getDeviceModel());
        params.addProperty("ap_segment", deviceInfo.getSegment());
        return params;
    }

    void generateLocalCases() {
        Logger.debug("LocalConfigUpdateMgr ", "Start to generate local cases");

        // Device-level opt-out: nothing is generated and the listener is not called.
        if (deviceInfoProvider.getDeviceInfo().isLocalCaseDisabled()) {
            return;
        }

        JsonObject localTestSets = JsonHelper.getJsonObject(config, "local_testsets");
        JsonObject topics = JsonHelper.getJsonObject(config, "topics");
        // Both sections are required; a config lacking either produces no cases and no callback.
        if (localTestSets == null || topics == null) {
            return;
        }

        // 生成local cases
        JsonObject requestParams = buildRequestParams(deviceInfoProvider.getDeviceInfo());
        // Outside debug mode the order stays an empty object and the version stays 0, and neither
        // is read on that path.
        JsonObject localTestSetsOrder = null;
        int localTestSetsOrderVersion = 0;

        boolean debugMode = Environment.isDebugMode(context);
        if (debugMode) {
            localTestSetsOrder = JsonHelper.getJsonObject(config, "local_testsets_order");
            localTestSetsOrderVersion = configStore.getLocalTestSetsOrderVersion();
        }

        // Guarantees a non-null object, so the per-topic lookup below yields null for a topic with
        // no order entry instead of failing on a null object; Gson returns null for an absent
        // member.
        if (localTestSetsOrder == null) {
            localTestSetsOrder = new JsonObject();
        }

        List<Case> cases = new ArrayList<>();

        for (Map.Entry<String, JsonElement> entry : topics.entrySet()) {
            String topicID = entry.getKey();
            JsonObject topic = JsonHelper.asJsonObject(entry.getValue());
            // Only topics whose topic_type string maps to LOCAL_LIFE_TIME go on.
            if (CaseType.fromString(JsonHelper.getString(topic, "topic_type"))
                    != CaseType.LOCAL_LIFE_TIME) {
                continue;
            }

            // Test sets are looked up under the same topic ID key used in topics.
            JsonObject testSets = JsonHelper.getJsonObject(localTestSets, topicID);
            if (testSets == null || testSets.isJsonNull()) {
                Logger.debug("LocalConfigUpdateMgr ", "Local test sets is empty for topic '" + topicID + "'");
                continue;
            }
            JsonObject localContent;
            if (debugMode) {
                JsonArray order = localTestSetsOrder.getAsJsonArray(topicID);
                localContent = TestSetSelector.selectByOrder(context, testSets, order, localTestSetsOrderVersion);
            } else {
                localContent = TestSetSelector.selectByParams(context, requestParams, testSets);
            }
            // An empty selection yields no case for this topic, and nothing is logged.
            if (localContent.size() > 0) {
                if (debugMode) {
                    Logger.debug("LocalConfigUpdateMgr ", "Generate local case for topic '" + topicID + "' : \n" + JsonHelper.toJsonString(localContent));
                }
                // Topics without an event item are skipped.
                EventItem eventItem = caseStateStore.getEventItem(topicID);
                if (eventItem == null) {
                    continue;
                }
                // A null result from CaseFactory skips the topic without logging.
                Case aCase = CaseFactory.createCase(context, topicID, localContent, false, false, false);
                if (aCase == null) {
                    continue;
                }
                // Cases the policy rejects are dropped silently; accepted ones keep the iteration
                // order of topics.
                if (policy.accept(aCase, CaseType.LOCAL_LIFE_TIME)) {
                    cases.add(aCase);
                }
            }
        }

        // The listener is called only when at least one case was accepted. All accepted cases are
        // passed in a single config built through setAdded.
        if (cases.size() > 0) {
            // This local config shadows the JsonObject field of the same name and carries only the
            // added cases set here.
            ServiceConfig config = new ServiceConfig.Builder()
                    .setAdded(cases)
                    .build();
            listener.onConfigChanged(config);
        }
    }


}
