/*
 * Sends one HTTP request with an optional JSON body through HttpConnection and reports the outcome
 * to the listener. run() executes the request, checks the status and parses the body, then calls
 * onSuccess or onFailure once; if no listener is set, the outcome is dropped. The listener is read
 * only when the outcome is known, so it must be set before run() returns to be called.
 */
package net.vallara.autopilot.http;

import android.content.Context;

import com.google.gson.JsonObject;

import net.vallara.autopilot.core.JsonHelper;
import net.vallara.autopilot.http.HttpConnection.HttpMethod;
import net.vallara.autopilot.utils.AutopilotError;

/**
 * A JSON request. run() blocks and reports on the calling thread: a 2xx answer whose body is a
 * JSON object is a success, anything else a failure.
 */
public final class JsonRequest {

    public interface Listener {
        void onSuccess(JsonObject response);

        void onFailure(AutopilotError error);
    }

    private final Context context;
    private final String url;
    private final HttpMethod method;
    private final JsonObject body;
    /**
     * Not final, so the listener can be set or replaced after construction; null is allowed and
     * means nobody is told.
     */
    private Listener listener;

    public JsonRequest(Context context, String url, HttpMethod method, JsonObject body) {
        this.context = context;
        this.url = url;
        this.method = method;
        this.body = body;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void run() {
        HttpConnection connection = new HttpConnection();
        try {
            // A null body is passed on as null, so no body text is sent. Any JSON object, even an
            // empty one, is serialised with toString().
            connection.execute(url, method, body == null ? null : body.toString());
        } catch (Exception e) {
            // -1 marks a failure that produced no HTTP status. The exception's toString() becomes
            // the message.
            fail(new AutopilotError(-1, e.toString()));
            return;
        }
        int code = connection.getResponseCode();
        // Only 200 to 299 pass: 204 goes on to parsing, while 199 or 304 fail with the raw
        // response body as message.
        if (code < 200 || code >= 300) {
            fail(new AutopilotError(code, connection.getResponseBody()));
            return;
        }
        JsonObject response = JsonHelper.parseObject(connection.getResponseBody());
        // A 2xx answer whose body did not give a JSON object still fails, and the failure keeps
        // the real status code.
        if (response == null) {
            fail(new AutopilotError(code, "response is not a JSON object"));
            return;
        }
        if (listener != null) {
            listener.onSuccess(response);
        }
    }

    private void fail(AutopilotError error) {
        if (listener != null) {
            listener.onFailure(error);
        }
    }
}
