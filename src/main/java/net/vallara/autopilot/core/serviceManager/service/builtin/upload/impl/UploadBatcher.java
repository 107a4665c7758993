/*
 * Builds JSON upload requests from stored events and keeps track of which events are already in
 * flight. collectBatches first checks device state and config. It then queries the store, passing
 * in the events of queued requests, splits the result into per-account batches and queues the
 * requests it built. onRequestFinished dequeues a request and deletes its events only on success.
 * Normal and realtime events use separate queues and separate URLs but the same logic.
 */
package net.vallara.autopilot.core.serviceManager.service.builtin.upload.impl;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.vallara.autopilot.core.JsonHelper;
import net.vallara.autopilot.core.serviceManager.module.storage.event.EventStore;
import net.vallara.autopilot.core.serviceManager.module.storage.event.model.Event;
import net.vallara.autopilot.core.serviceManager.service.builtin.config.ConfigService;
import net.vallara.autopilot.core.serviceManager.service.common.deviceinfo.DeviceInfo;
import net.vallara.autopilot.core.serviceManager.service.builtin.device.DeviceInfoService;
import net.vallara.autopilot.http.HttpConnection.HttpMethod;

/**
 * Turns stored events into upload requests and keeps each sent request queued until it finishes.
 * Dispatches, new events and request results come on different threads, so the queues are used
 * under the batcher's lock.
 */
final class UploadBatcher {

    private final EventStore eventStore;
    private final DeviceInfoService deviceInfo;
    private final ConfigService configService;

    /**
     * Requests that have been handed out and have not finished yet. Their events are passed to the
     * store's query and count calls as the pending set.
     */
    private final List<UploadRequest> normalQueue;
    private final List<UploadRequest> realtimeQueue;

    UploadBatcher(Context context, EventStore eventStore, DeviceInfoService deviceInfo, ConfigService configService) {
        this.eventStore = eventStore;
        this.deviceInfo = deviceInfo;
        this.configService = configService;
        normalQueue = new ArrayList<>();
        realtimeQueue = new ArrayList<>();
    }

    private JsonObject buildMeta(DeviceInfo deviceInfo, String currentAccountId) {

        JsonObject metaData = new JsonObject();
        JsonHelper.put(metaData, "autopilot_id", deviceInfo.getAutopilotId());
        JsonHelper.put(metaData, "sdk_version", deviceInfo.getSdkVersion());
        metaData.addProperty("from_client", true);
        JsonHelper.put(metaData, "uids", buildUids(deviceInfo, currentAccountId));

        return metaData;
    }

    /**
     * The body is the shared meta block plus req_meta and the events array. For example, 3 events
     * with reason session_end give request_event_count 3. The same event list is kept on the
     * request, so exactly those events are deleted after a successful upload.
     */
    private UploadRequest buildRequest(String url, DeviceInfo deviceInfo, String currentAccountId, List<Event> eventList, String reason, boolean realtime) {

        JsonArray eventArray = new JsonArray();
        JsonObject metaData = buildMeta(deviceInfo, currentAccountId);

        for (Event event : eventList) {
            eventArray.add(event.toJson());
        }

        JsonObject reqMetaData = new JsonObject();
        reqMetaData.addProperty("request_reason", reason);
        reqMetaData.addProperty("request_event_count", eventList.size());
        metaData.add("req_meta", reqMetaData);

        metaData.add("events", eventArray);

        return new UploadRequest(url, realtime, metaData, HttpMethod.POST, eventList);
    }

    /**
     * Each request carries the account id of its own batch, so events of different accounts are
     * never mixed in one body.
     */
    private JsonObject buildUids(DeviceInfo deviceInfo, String currentAccountId) {
        JsonObject uids = new JsonObject();
        JsonHelper.put(uids, "device_id", deviceInfo.getDeviceId());
        JsonHelper.put(uids, "account_id", currentAccountId);
        return uids;
    }

    private List<UploadRequest> queueFor(boolean realtime) {
        return realtime ? realtimeQueue : normalQueue;
    }

    /**
     * Flattens the events of every queued request of one kind into a new list, which is empty when
     * nothing is in flight. The lock keeps this read consistent with concurrent collects and
     * finishes.
     */
    synchronized List<Event> pendingEvents(boolean realtime) {

        List<Event> eventList = new ArrayList<>();

        for (UploadRequest request : queueFor(realtime)) {
            eventList.addAll(request.getEvents());
        }

        return eventList;
    }

    /**
     * Returns the requests for the caller to send. An empty list means nothing to send, whether
     * because of state, config, URL or an empty store.
     */
    synchronized List<UploadRequest> collectBatches(boolean realtime, String reason) {

        List<UploadRequest> uploadRequests = new ArrayList<>();

        DeviceInfo deviceInfo = this.deviceInfo.getDeviceInfo();

        int state = deviceInfo.getState();
        // When this branch is taken, both the realtime and the normal stored events are cleared,
        // whichever kind was asked for.
        if (state == 2 || deviceInfo.isRestricted() || configService.isEventUploadDisabled()) {
            eventStore.clearEvents(true);
            eventStore.clearEvents(false);
            return uploadRequests;
        }

        // Any other state returns without touching the store, so the events stay stored for a
        // later dispatch.
        if (state != 1) {
            return uploadRequests;
        }

        // A missing URL also keeps the events stored.
        String eventUrl = realtime ? configService.getRealtimeEventUrl() : configService.getEventUrl();
        if (TextUtils.isEmpty(eventUrl)) {
            return uploadRequests;
        }

        // Events are grouped into requests per account, at most 20 events each.
        List<Event> eventList = eventStore.queryEvents(realtime, false, pendingEvents(realtime));
        // accountId starts empty and is only used once the first event has replaced it.
        List<Event> requestEvents = new ArrayList<>();
        String accountId = "";

        Iterator<Event> iterator = eventList.iterator();
        // The first event starts the first batch and sets its account.
        if (iterator.hasNext()) {
            Event event = iterator.next();
            accountId = event.getAccountId();
            requestEvents.add(event);
        }

        while (iterator.hasNext()) {
            Event event = iterator.next();
            // The batch is closed when the account changes or when it already holds 20 events. For
            // example, 22 events of account A followed by 1 of B give batches of 20 A, 2 A and 1
            // B. Only consecutive runs are grouped, so A, B, A gives three requests.
            if (!(TextUtils.equals(accountId, event.getAccountId())) || requestEvents.size() >= 20) {
                uploadRequests.add(buildRequest(eventUrl, deviceInfo, accountId, requestEvents, reason, realtime));
                requestEvents = new ArrayList<>();
                requestEvents.add(event);
                accountId = event.getAccountId();
            } else {
                requestEvents.add(event);
            }
        }

        // Flushes the last open batch. An empty query never opens one, so it builds no request.
        if (requestEvents.size() > 0) {
            uploadRequests.add(buildRequest(eventUrl, deviceInfo, accountId, requestEvents, reason, realtime));
        }

        // The requests are queued before the caller sends them. That way a result can never arrive
        // for a request that is not queued, and later collects see these events as pending.
        queueFor(realtime).addAll(uploadRequests);
        return uploadRequests;
    }

    synchronized void onRequestFinished(UploadRequest request, boolean success) {
        boolean realtime = request.isRealtime();
        // UploadRequest does not override equals, so this removes the exact instance. On failure
        // the events stay stored and are no longer pending, so the next collect picks them up
        // again.
        queueFor(realtime).remove(request);
        if (success) {
            eventStore.deleteEvents(realtime, request.getEvents());
        }
    }
}
