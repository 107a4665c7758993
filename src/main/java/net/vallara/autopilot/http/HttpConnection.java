/*
 * Runs one request per execute() call. It opens the connection, sets timeouts, a method and a JSON
 * content type, and writes a body only for POST. It then stores the status and the body, reading
 * the error stream for statuses of 400 and above. The results stay in fields until the next
 * execute() overwrites them.
 */
package net.vallara.autopilot.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * One blocking HTTP exchange over HttpURLConnection.
 */
public final class HttpConnection {

    public enum HttpMethod {
        GET,
        POST
    }

    /**
     * The same 15-second limit applies to connecting and to each read.
     */
    private static final int TIMEOUT_MS = 15000;

    /**
     * This stays at -1 if execute() throws before a status is received.
     */
    private int responseCode = -1;
    private String responseBody;

    /**
     * Sends the body (if any) as UTF-8 JSON. Throws on a connection error; any HTTP status is
     * kept for getResponseCode().
     */
    public void execute(String url, HttpMethod method, String body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setRequestMethod(method.name());
            // The content type is sent on GET requests too, even though no body is written for
            // them.
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            // A body passed with GET is ignored, and a null body on POST sends no output at all.
            if (body != null && method == HttpMethod.POST) {
                byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
                connection.setDoOutput(true);
                // Fixed-length streaming sends the known byte count instead of buffering the whole
                // body.
                connection.setFixedLengthStreamingMode(bytes.length);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(bytes);
                }
            }
            responseCode = connection.getResponseCode();
            // HttpURLConnection throws from getInputStream() for error statuses, so those bodies
            // are read from the error stream instead. That stream may be null, which gives an
            // empty body.
            InputStream in = responseCode >= 400 ? connection.getErrorStream() : connection.getInputStream();
            responseBody = in == null ? "" : read(in);
        } finally {
            // disconnect() runs in finally, so the connection is released even when writing or
            // reading throws.
            connection.disconnect();
        }
    }

    private static String read(InputStream in) throws IOException {
        // try-with-resources closes whichever stream was passed in, both on success and on error.
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = stream.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            // The bytes are decoded once at the end, so a multi-byte UTF-8 character split across
            // two 4096-byte reads is still decoded correctly.
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    public int getResponseCode() {
        return responseCode;
    }

    public String getResponseBody() {
        return responseBody;
    }
}
