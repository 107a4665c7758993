/*
 * Debug-time check that resources of file path type 2, referenced by each topic in the packaged
 * config, exist in the app's assets and match their configured checksums. For every topic it
 * passes the topic config to ConfigEngineFactory together with a ResourceChecker. Problems are
 * reported through ErrorLogger rather than thrown.
 */
package net.vallara.autopilot.core.serviceManager.service.moduleRegistry.update;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import net.vallara.autopilot.core.JsonHelper;
import net.vallara.autopilot.core.resource.Resource;
import net.vallara.autopilot.utils.ChecksumUtils;
import net.vallara.autopilot.utils.ConfigEngineFactory;
import net.vallara.autopilot.utils.ErrorLogger;

final class  TopicAssetVerifier  {

    private final Context context;
    private final JsonObject config;

    TopicAssetVerifier(Context context, JsonObject config) {
        this.context = context;
        this.config = config;
    }

    void verifyAssetTopics() {
        JsonObject topicConfigs = JsonHelper.getJsonObject(config, "topics");
        if (topicConfigs == null) {
            return;
        }
        for (Map.Entry<String, JsonElement> topic : topicConfigs.entrySet()) {
            final String topicId = topic.getKey();
            // Each topic value must be a JSON object; Gson's getAsJsonObject throws otherwise and
            // ends the whole pass.
            JsonObject topicConfig = topic.getValue().getAsJsonObject();

            // A new checker instance is made per topic, so its log messages carry that topic's ID.
            ConfigEngineFactory.create(context, topicId, topicConfig, new ConfigEngineFactory.ResourceChecker() {
                @Override
                public boolean check(Resource theResource) {
                    // 类型2的资源从assets中读取；校验失败或文件缺失时返回true
                    if (theResource.getFilePathType() == 2) {
                        String filename = theResource.getFilePath();

                        InputStream inputStream = null;
                        try {
                            inputStream = context.getAssets().open(filename);
                            String checksum = theResource.getChecksum();
                            // With no configured checksum only the file's presence is checked, so
                            // a file that opens passes.
                            if (TextUtils.isEmpty(checksum)) {
                                return false;
                            } else if (TextUtils.equals(ChecksumUtils.compute(inputStream), checksum)) {
                                return false;
                            } else {
                                ErrorLogger.logError(context, "err : the checksum of file in assets folder does not match the checksum in config, topicID:'" + topicId + "' fileName:'" + filename + "'");
                                return true;
                            }
                        } catch (IOException e) {
                            ErrorLogger.logError(context, "err :  file is not found in assets folder, topicID:'" + topicId + "' fileName:'" + filename + "'");
                        } finally {
                            // Runs before any of the returns above, so the stream is closed on
                            // every path; a failure while closing is ignored.
                            if (inputStream != null) {
                                try {
                                    inputStream.close();
                                } catch (IOException e) {
                                }
                            }
                        }
                        return true;
                    }
                    return false;
                }
            });
        }
    }
}
