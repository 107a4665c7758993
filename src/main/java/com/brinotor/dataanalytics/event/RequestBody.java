package com.brinotor.dataanalytics.event;

import com.tormerio.commons.utils.Logger;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Upload body: {"events": [event, ...]} built from the stored event JSON texts, oldest first.
 */
public class RequestBody {
    private static final String TAG = "DA_RequestBody";

    private final List<String> events;

    public RequestBody(List<String> events) {
        this.events = events;
    }

    /**
     * Returns null when an event text is not a JSON object.
     */
    public JSONObject toJson() {
        JSONArray eventArray = new JSONArray();
        try {
            for (String event : events) {
                eventArray.put(new JSONObject(event));
            }
            JSONObject body = new JSONObject();
            body.put("events", eventArray);
            return body;
        } catch (JSONException e) {
            Logger.error(TAG, "toJson exception: " + e.getMessage());
            return null;
        }
    }
}
