/*
 * Wraps an HttpConnection for string bodies. It converts the two callbacks so that an HTTP error
 * status is reported as finished, and the caller reads the code and body itself.
 */
package com.tormerio.commons.connection;

import com.tormerio.commons.connection.http.HttpConstants;
import com.tormerio.commons.utils.ConnectionError;
import com.tormerio.commons.utils.HSError;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

/**
 * A text request over HttpConnection. Any HTTP status counts as finished; only a network error
 * reaches onConnectionFailed.
 */
public class HttpRequest {

    public interface Listener {
        void onConnectionFinished(HttpRequest request);

        void onConnectionFailed(HttpRequest request, HSError error);
    }

    private final HttpConnection connection;
    private Listener listener;

    public HttpRequest(String url, HttpConstants.HttpMethod method) {
        connection = new HttpConnection(url, method);
        connection.setConnectionFinishedListener(new HttpConnection.OnConnectionFinishedListener() {
            @Override
            public void onConnectionFinished(HttpConnection connection) {
                if (listener != null) {
                    listener.onConnectionFinished(HttpRequest.this);
                }
            }

            @Override
            public void onConnectionFailed(HttpConnection connection, ConnectionError error) {
                if (listener == null) {
                    return;
                }
                // A positive code means a status line arrived, so 404 or 500 go to
                // onConnectionFinished. Only failures where no status was read reach
                // onConnectionFailed.
                if (connection.getResponseCode() > 0) {
                    listener.onConnectionFinished(HttpRequest.this);
                } else {
                    listener.onConnectionFailed(HttpRequest.this, error);
                }
            }
        });
    }

    public void setHeader(String name, String value) {
        connection.setHeader(name, value);
    }

    public void setBody(String body) {
        // Encoded as UTF-8; HttpConnection sends it only with POST.
        connection.setRequestBody(body == null ? null : body.getBytes(StandardCharsets.UTF_8));
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void startSync() {
        connection.startSync();
    }

    public void startAsync() {
        connection.startAsync();
    }

    public int getResponseCode() {
        return connection.getResponseCode();
    }

    public String getResponseBody() {
        byte[] body = connection.getBody();
        // Empty text when nothing was kept, such as after a network failure.
        return body == null ? "" : new String(body, StandardCharsets.UTF_8);
    }

    /**
     * The body as a JSON object, or null when it is not one.
     */
    public JSONObject getResponseJson() {
        try {
            // An empty or non-object body, e.g. a JSON array, makes the constructor throw, so null
            // is returned.
            return new JSONObject(getResponseBody());
        } catch (Exception e) {
            return null;
        }
    }
}
