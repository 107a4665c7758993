/*
 * Holds one upload: target URL, queue kind, JSON body, HTTP method and the exact events the body
 * was built from. The constructor stores the body and the list as given, and the batcher later
 * deletes exactly that list after a successful send.
 */
package net.vallara.autopilot.core.serviceManager.service.builtin.upload.impl;

import com.google.gson.JsonObject;

import java.util.List;

import net.vallara.autopilot.core.serviceManager.module.storage.event.model.Event;
import net.vallara.autopilot.http.HttpConnection.HttpMethod;

/**
 * There is no equals override, so queue removal in the batcher matches by instance.
 */
final class UploadRequest {

    private final String url;
    private final boolean realtime;
    private final JsonObject body;
    private final HttpMethod method;
    private final List<Event> events;

    UploadRequest(String url, boolean realtime, JsonObject body, HttpMethod method, List<Event> events) {
        this.url = url;
        this.realtime = realtime;
        this.body = body;
        this.method = method;
        this.events = events;
    }

    String getUrl() {
        return url;
    }

    boolean isRealtime() {
        return realtime;
    }

    JsonObject getBody() {
        return body;
    }

    HttpMethod getMethod() {
        return method;
    }

    List<Event> getEvents() {
        return events;
    }
}
