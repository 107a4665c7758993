/*
 * Holds one analytics event in one of three forms and turns it into a ContentValues row whose
 * event column is a JSON string. The JSON gets the name and a fresh event id, then the parameters
 * of the event's form, and finally whatever EventInfo.attach adds.
 */
package com.brinotor.dataanalytics.event;

import android.content.ContentValues;

import com.brinotor.dataanalytics.event.info.EventInfo;
import com.tormerio.commons.utils.Logger;

import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Event {
    private static final String TAG = "DA_Event";

	private final int type; // 0=String[], 1=key/value, 2=Map
	private String key;
	private long value;
	private final String name;
	private String[] stringParams;
	private Map<String, Object> params;

	public Event(String name, String... params) {
		type = 0;
        this.name = name;
		this.stringParams = params;
	}
	
	public Event(String name, Map<String, Object> params) {
		type = 2;
        this.name = name;
		this.params = params;
	}
	
	public Event(String name, String key, long value) {
		type = 1;
		this.name = name;
		this.key = key;
		this.value = value;
	}
	
	public ContentValues toContentValues() {
		ContentValues values = new ContentValues();
		values.put("eventName", name);
		// Each call rebuilds the JSON, so calling this twice yields two different event_id values.
		values.put("event", toJson().toString());
		return values;
	}
	
	private JSONObject toJson() {
		JSONObject eventObject = new JSONObject();

		try {
			eventObject.put("event_name", name);
		} catch (JSONException e) {
			Logger.error(TAG, "add eventName exception: " + e.getMessage());
		}

		try {
			// The id is the current time in milliseconds, an underscore, and a random number from
			// 0 to 999999.
			eventObject.put("event_id", "" + System.currentTimeMillis() + "_" + new Random().nextInt(1000 * 1000));
		} catch (JSONException e) {
			Logger.error(TAG, "add eventID exception: " + e.getMessage());
		}

		try {
			switch (type) {
			case 0: {
				if (stringParams != null) {
					// Items are read two at a time as name then value; with an odd length the last
					// item has no partner and is skipped, e.g. {"a","1","b"} gives only a:"1".
					for (int i=0; i<stringParams.length - 1; i+=2) {
						try {
							eventObject.put(stringParams[i], stringParams[i + 1]);
						} catch (JSONException e) {
							Logger.error(TAG, "add params exception: " + e.getMessage());
						}
					}
				}
				break;
			}
			case 1: {
				if (key != null) {
					eventObject.put(key, value);
				}
				break;
			}
			case 2: {
				if (params != null) {
					try {
						// The try wraps the whole loop, so one failing entry abandons the
						// remaining ones; null keys or values are skipped, and List values become
						// JSONArrays without their null items.
						for (Map.Entry<String, Object> entry : params.entrySet()) {
							if (entry.getKey() != null && entry.getValue() != null) {
								if (entry.getValue() instanceof List) {
									List<Object> list = (List<Object>)entry.getValue();
									JSONArray jsonArray = new JSONArray();

									for (Object obj : list) {
										if (obj == null) {
											continue;
										}

										jsonArray.put(obj);
									}

									eventObject.put(entry.getKey(), jsonArray);
								} else {
									eventObject.put(entry.getKey(), entry.getValue());
								}
							}
						}
					} catch (Exception e) {
						Logger.error(TAG, "add key/value exception: " + e.getMessage());
					}
				}
				break;
			}
			}
		} catch (JSONException e) {
			Logger.error(TAG, "add key/value exception: " + e.getMessage());
		}

		// Logged before EventInfo.attach runs, so the debug output shows only the fields set
		// above.
		Logger.debug(TAG, eventObject.toString());

        EventInfo.attach(eventObject);

		return eventObject;
	}

	@Override
	public String toString() {
		return "Event{" +
				" name='" + name + "}";
	}
}
