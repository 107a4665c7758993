/*
 * Serialises a string map to one JSON object and posts it on a background request; the listener
 * only logs the response code or the error message, so no outcome is handed back.
 */
package com.oblario.coin.cn.main.feedback;

import com.tormerio.commons.config.Config;
import com.tormerio.commons.connection.HttpRequest;
import com.tormerio.commons.connection.http.HttpConstants;
import com.tormerio.commons.utils.HSError;
import com.tormerio.commons.utils.Logger;

import org.json.JSONObject;

import java.util.Map;

/**
 * Posts the feedback form as JSON to the address config.ya names under
 * Application/Config/Modules/Feedback/Url. The caller does not wait for the answer.
 */
public final class FeedbackManager {
    private static final String TAG = FeedbackManager.class.getSimpleName();

    public static void sendFeedback(Map<String, String> data) {
        String url = Config.optString("", new String[]{"Application", "Config", "Modules", "Feedback", "Url"});
        HttpRequest request = new HttpRequest(url, HttpConstants.HttpMethod.POST);
        request.setHeader("Content-Type", "application/json");
        // Each map entry becomes one JSON string property, e.g. key content with value hi gives
        // {"content":"hi"}.
        request.setBody(new JSONObject(data).toString());
        request.setListener(new HttpRequest.Listener() {
            @Override
            public void onConnectionFinished(HttpRequest request) {
                Logger.debug(TAG, "sendFeedback(), response code = " + request.getResponseCode());
            }

            @Override
            public void onConnectionFailed(HttpRequest request, HSError error) {
                Logger.warn(TAG, "sendFeedback(), failed: " + error.getMessage());
            }
        });
        // Returns at once; the listener runs when the request finishes or fails.
        request.startAsync();
    }
}
