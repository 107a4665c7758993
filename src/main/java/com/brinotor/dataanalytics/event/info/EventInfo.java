package com.brinotor.dataanalytics.event.info;

import org.json.JSONObject;

/**
 * Adds the app, channel, device and user fields to an event.
 */
public class EventInfo {
    public static void attach(JSONObject eventJson) {
        AppInfo.attach(eventJson);
        ChannelInfo.attach(eventJson);
        DeviceInfo.attach(eventJson);
        UserInfo.attach(eventJson);
    }
}
