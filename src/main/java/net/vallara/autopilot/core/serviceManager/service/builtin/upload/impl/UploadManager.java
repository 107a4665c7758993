/*
 * Decides when to upload and drives the batcher and the sender. New events, backgrounding and
 * calls from the service each become a dispatch with a reason string. Each dispatch collects
 * batches for one queue, normal or realtime, and sends every request. Results return through
 * onResult, which lets the batcher dequeue the request and delete its events. Construction
 * registers the listeners and starts an sdk_init dispatch for both queues on the async runner.
 */
package net.vallara.autopilot.core.serviceManager.service.builtin.upload.impl;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import java.util.List;

import net.vallara.autopilot.core.AsyncRunner;
import net.vallara.autopilot.core.serviceManager.module.storage.event.EventStore;
import net.vallara.autopilot.core.serviceManager.module.storage.event.model.Event;
import net.vallara.autopilot.core.serviceManager.module.storage.event.model.EventProperty;
import net.vallara.autopilot.core.serviceManager.service.builtin.config.ConfigService;
import net.vallara.autopilot.core.serviceManager.service.builtin.device.DeviceInfoService;
import net.vallara.autopilot.core.serviceManager.service.builtin.event.EventDispatcher;
import net.vallara.autopilot.core.serviceManager.service.builtin.event.EventListener;
import net.vallara.autopilot.core.serviceManager.service.builtin.lifecycle.LifecycleService;
import net.vallara.autopilot.utils.Environment;
import net.vallara.autopilot.utils.Logger;
import net.vallara.autopilot.utils.OneTimeTriggers;

public final class UploadManager implements EventStore.EventStoreListener, UploadSender.UploadListener, EventListener {

    private final Context context;
    private final EventStore eventStore;
    private final EventDispatcher eventDispatcher;
    private final LifecycleService lifecycle;

    private final UploadBatcher batcher;
    private final UploadSender sender;
    /**
     * new Handler() binds to the Looper of the constructing thread, so the constructor must run on
     * a thread with a Looper. Delayed dispatches run on that thread.
     */
    private final Handler handler;

    public UploadManager(Context context, EventStore eventStore, EventDispatcher eventDispatcher, DeviceInfoService deviceInfo, ConfigService configService, LifecycleService lifecycleService) {

        this.context = context;
        this.eventStore = eventStore;
        this.lifecycle = lifecycleService;

        this.eventDispatcher = eventDispatcher;
        // These registrations are reversed by unregister.
        eventDispatcher.addListener(this);

        eventStore.addListener(this);

        batcher = new UploadBatcher(context, eventStore, deviceInfo, configService);
        sender = new UploadSender(context);
        sender.setListener(this);

        handler = new Handler();

        // The first collect runs off the calling thread, so the constructor does not wait for the
        // store query or the sends.
        AsyncRunner.runAsync(new Runnable() {
            @Override
            public void run() {
                sendSdkInit();
            }
        });
    }

    public void unregister() {
        eventDispatcher.removeListener(this);
        eventStore.removeListener(this);
    }

    @Override
    public void onEvent(Event event) {

        boolean realtime = event.isRealtime();
        // Counts stored events of this kind that are not pending. For example, with 20 counted and
        // none in flight, a storage_20 dispatch runs at once and the one-time check is skipped.
        if (eventStore.getEventCount(realtime, batcher.pendingEvents(realtime)) >= 20) {
            dispatch("storage_20", realtime);
            return;
        }

        // Only normal events are checked for one-time triggers. A realtime event below the
        // threshold waits for another trigger.
        if (!realtime && hasOneTimeTrigger(event)) {
            dispatch("one_time", false);
        }
    }

    @Override
    public void onResult(UploadRequest request, boolean success) {

        if (success && Environment.isDebugMode(context)) {
            for (Event event : request.getEvents()) {
                Logger.log("EventUploader ", "success - " + event.toJson().toString());
            }
        }
        batcher.onRequestFinished(request, success);
    }

    /**
     * The flag is used directly as the realtime choice for the initial_completed dispatch.
     */
    public void sendInitialCompleted(boolean realTimeOnly) {
        dispatch("initial_completed", realTimeOnly);
    }

    public void sendSessionEnd() {
        dispatch("session_end", false);
    }

    private void sendSdkInit() {
        dispatch("sdk_init", false);
        dispatch("sdk_init", true);
    }

    @Override
    public void onEnterBackground(long backgroundedAt) {
        // The normal queue is sent on backgrounding only when the lifecycle service allows it. The
        // realtime queue is always sent.
        if (lifecycle.shouldUploadOnBackground()) {
            dispatch("enter_bg", false);
        }
        dispatch("enter_bg", true);
    }

    /**
     * Returns true when any property has type one_time and a non-empty value that OneTimeTriggers
     * does not report as already triggered. It returns false for an empty property list.
     */
    private boolean hasOneTimeTrigger(Event event) {

        List<EventProperty> properties = event.getProperties();
        if (properties.size() <= 0)
            return false;

        for (EventProperty property : properties) {
            String type = property.getType();
            String value = property.getValue();
            if ("one_time".equals(type) && !TextUtils.isEmpty(value) && !OneTimeTriggers.isTriggered(value))
                return true;
        }
        return false;
    }

    private void dispatch(final String reason, final boolean realtime) {

        // A new dispatch cancels any pending delayed one.
        handler.removeCallbacksAndMessages(null);

        // For reasons other than one_time, collect and send run right away on the caller's thread,
        // which can be the event thread, the async runner or a service callback.
        Runnable dispatch = new Runnable() {
            @Override
            public void run() {
                List<UploadRequest> requests = batcher.collectBatches(realtime, reason);
                for (UploadRequest request : requests) {
                    sender.send(request);
                }
            }
        };

        // One-time triggers are sent after a short delay.
        if ("one_time".equals(reason)) {
            // For example, two one_time events 100 ms apart give a single dispatch 200 ms after
            // the second, because the second call cancels the first run. Any other dispatch in
            // between also cancels a waiting one_time run.
            handler.postDelayed(dispatch, 200);
        } else {
            dispatch.run();
        }
    }
}
