/*
 * Only in debug builds, and only while the config flag allows it, reports a finished upload to a
 * validation endpoint. The report holds the names of the uploaded events, the upload's status code
 * and the decrypted server reply. It is tagged with an app-id header taken from the identity
 * provider's user id. The request is sent asynchronously and its outcome is only logged.
 */
package com.brinotor.dataanalytics.report;

import android.text.TextUtils;

import com.brinotor.dataanalytics.DataAnalytics;
import com.brinotor.dataanalytics.DataAnalytics.IdentityProvider;
import com.tormerio.app.framework.AppFramework;
import com.tormerio.commons.config.AppConfig;
import com.tormerio.commons.connection.HttpRequest;
import com.tormerio.commons.connection.HttpRequest.Listener;
import com.tormerio.commons.connection.http.HttpConstants;
import com.tormerio.commons.utils.HSError;
import com.tormerio.commons.utils.Logger;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 集成测试器
 */
public class IntegrationTester {
    private static final String TAG = "DA_IntegrationTester";

    public static void doTest(List<EventBean> eventBeans, int responseCode, String responseBody) {
        Logger.info(TAG, "doTest(), response code = " + responseCode
                + ", response body = " + responseBody + ", event bean list = " + eventBeans);
        if (!AppFramework.debug) {
            return;
        }
        // The flag defaults to true, so testing runs unless the config turns it off.
        if (!AppConfig.getBoolean(true, new String[]{"libBrinoTor", "IntegrationTestingValid"})) {
            Logger.info(TAG, "doTest(), config closed, just return");
            return;
        }
        if (eventBeans == null || eventBeans.isEmpty()) {
            Logger.info(TAG, "doTest(), event beans is empty");
            return;
        }

        // 上报事件
        HttpRequest request = new HttpRequest("https://client-console.tracker.example/validation/datalog", HttpConstants.HttpMethod.POST);

        // Add app-id to header
        IdentityProvider provider = DataAnalytics.getIdentityProvider();
        // This point is reached only in debug builds, so a missing provider always throws here.
        if (provider == null) {
            if (AppFramework.debug) {
                throw new RuntimeException("Please set DataAnalyticsListener");
            }
            return;
        }
        String appUUID = provider.getUserId();
        if (AppFramework.debug && TextUtils.isEmpty(appUUID)) {
            throw new RuntimeException("Please config server url by config [libBrinoTor]->[AppID]");
        }
        request.setHeader("app-id", appUUID);

        // The body has the shape {"events":[names...],"status_code":code,"error_info":{reply}}.
        JSONArray eventJSONArray = new JSONArray();
        for (EventBean eventBean : eventBeans) {
            eventJSONArray.put(eventBean.getEventName());
        }
        JSONObject body = new JSONObject();
        try {
            body.put("events", eventJSONArray);
            body.put("status_code", responseCode);
            // The reply must parse as a JSON object. Otherwise JSONException is caught and nothing
            // is sent.
            body.put("error_info", new JSONObject(responseBody));
        } catch (JSONException e) {
            Logger.info(TAG, "doTest(), create request body json failed, error = " + e);
            return;
        }

        String publicBody = body.toString();
        Logger.info(TAG, "doTest(), request body = " + publicBody);

        request.setBody(publicBody);

        request.setListener(new Listener() {
            @Override
            public void onConnectionFinished(HttpRequest request) {
                Logger.debug(TAG, "doTest(), onConnectionFinished(), response code = " + request.getResponseCode());
            }

            @Override
            public void onConnectionFailed(HttpRequest request, HSError e) {
                Logger.debug(TAG, "doTest(), onConnectionFailed(), error = " + e);
            }
        });

        request.startAsync();
    }
}
