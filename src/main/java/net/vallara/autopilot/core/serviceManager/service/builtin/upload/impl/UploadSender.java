/*
 * Sends each upload request as a JSON HTTP call on a fixed-size executor and reports the outcome
 * to one listener. send builds a JsonRequest from the request's URL, method and body and attaches
 * callbacks that log and forward success or failure. It then queues the call, so results arrive
 * later on whatever thread the request library calls back on. Debug mode adds logging of the URL,
 * bodies and responses.
 */
package net.vallara.autopilot.core.serviceManager.service.builtin.upload.impl;

import android.content.Context;

import com.google.gson.JsonObject;

import net.vallara.autopilot.core.JsonHelper;
import net.vallara.autopilot.http.JsonRequest;
import net.vallara.autopilot.task.RequestExecutor;
import net.vallara.autopilot.utils.AutopilotError;
import net.vallara.autopilot.utils.Environment;
import net.vallara.autopilot.utils.Logger;

final class UploadSender {

    interface UploadListener {
        public void onResult(UploadRequest request, boolean success);
    }

    /**
     * Computed once when the class loads. For example, 4 processors give 7 threads and 1 processor
     * gives 1.
     */
    private static final int threadCount = Runtime.getRuntime().availableProcessors() * 2 - 1;

    private final Context context;
    private final RequestExecutor executor;

    /**
     * The listener is set after construction. A request that finishes while it is null is only
     * logged, and its events stay pending in the batcher.
     */
    private UploadListener listener;

    UploadSender(Context context) {
        this.context = context;
        executor = new RequestExecutor(threadCount);
    }

    /**
     * Returns as soon as the call is queued. The outcome comes later through onSuccess or
     * onFailure.
     */
    void send(final UploadRequest request) {

        final JsonObject body = request.getBody();
        if (Environment.isDebugMode(context)) {
            Logger.log("Autopilot-Submit-Request", "Submit Url : " + request.getUrl());
            Logger.log("Autopilot-Submit-Request", JsonHelper.formatJson(request.getBody().toString()));
        }
        JsonRequest httpRequest = new JsonRequest(context, request.getUrl(), request.getMethod(), body);
        httpRequest.setListener(new JsonRequest.Listener() {

            @Override
            public void onSuccess(JsonObject response) {
                if (Environment.isDebugMode(context)) {
                    Logger.log("Autopilot-Submit-Response", JsonHelper.toLogString(body));
                }
                Logger.log("Autopilot-Submit-Response", "Success");
                if (Environment.isDebugMode(context)) {
                    Logger.log("Autopilot-Submit-Response", JsonHelper.formatJson(JsonHelper.toLogString(response)));
                }
                if (listener != null) {
                    listener.onResult(request, true);
                }
            }

            @Override
            public void onFailure(AutopilotError error) {
                Logger.log("Autopilot-Submit-Response", "Failed : " + error.toString());
                if (Environment.isDebugMode(context)) {
                    Logger.log("Autopilot-Submit-Response", JsonHelper.toLogString(body));
                }
                if (listener != null) {
                    listener.onResult(request, false);
                }
            }
        });

        // Every request goes through the same executor, so at most threadCount uploads run at
        // once.
        executor.execute(httpRequest);
    }

    void setListener(UploadListener listener) {
        this.listener = listener;
    }
}
