/*
 * Sends one request and keeps its status, in-memory body and error on the object, where the
 * listeners and getters read them after it ends. startSync or startAsync runs connect, which sets
 * timeouts, headers and an optional POST body, then hands the response stream to read;
 * notifyListener then picks the success or failure callback from isSucceeded. Headers, body, file
 * and listeners must be set before a start, since in the async case connect reads them on its own
 * thread.
 */
package com.tormerio.commons.connection;

import android.os.Handler;
import android.os.Looper;

import com.tormerio.commons.connection.http.HttpConstants.HttpMethod;
import com.tormerio.commons.utils.ConnectionError;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One HTTP exchange over HttpURLConnection. A 2xx status succeeds; another status fails with a
 * ConnectionError carrying it, a network error fails with code -1. With a download file set, the
 * body goes to the file (and to the data listener, chunk by chunk) instead of memory.
 */
public class HttpConnection {

    public interface OnConnectionFinishedListener {
        void onConnectionFinished(HttpConnection connection);

        void onConnectionFailed(HttpConnection connection, ConnectionError error);
    }

    /**
     * Called once per chunk read, on the thread running connect, also in the async case. total is
     * the Content-Length, or -1 when the server gives none.
     */
    public interface OnDataReceivedListener {
        void onDataReceived(HttpConnection connection, byte[] data, long received, long total);
    }

    private final String url;
    private final HttpMethod method;
    /**
     * Insertion order sends headers in the order they were set; setting a name again replaces its
     * value.
     */
    private final Map<String, String> headers = new LinkedHashMap<>();
    private byte[] requestBody;
    private File downloadFile;
    private OnDataReceivedListener dataReceivedListener;
    private OnConnectionFinishedListener finishedListener;

    /**
     * Stays -1 when no status line was received, which is how a network failure is told apart from
     * an HTTP one.
     */
    private int responseCode = -1;
    private byte[] body;
    private ConnectionError error;

    public HttpConnection(String url) {
        this(url, HttpMethod.GET);
    }

    public HttpConnection(String url, HttpMethod method) {
        this.url = url;
        this.method = method;
    }

    public void setHeader(String name, String value) {
        headers.put(name, value);
    }

    public void setRequestBody(byte[] requestBody) {
        this.requestBody = requestBody;
    }

    public void setDownloadFile(File file) {
        this.downloadFile = file;
    }

    public void setDataReceivedListener(OnDataReceivedListener listener) {
        this.dataReceivedListener = listener;
    }

    public void setConnectionFinishedListener(OnConnectionFinishedListener listener) {
        this.finishedListener = listener;
    }

    /**
     * Runs the exchange on this thread; the listener has been called when this returns.
     */
    public void startSync() {
        connect();
        notifyListener();
    }

    /**
     * Runs the exchange on a new thread; the listener is called on the looper of the calling
     * thread, or the main looper when the caller has none.
     */
    public void startAsync() {
        // Captured on the calling thread before the worker starts, so the finished callback lands
        // back on that thread's looper.
        Looper looper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
        final Handler handler = new Handler(looper);
        Thread thread = new Thread(() -> {
            connect();
            handler.post(this::notifyListener);
        }, "HttpConnection");
        thread.setDaemon(true);
        thread.start();
    }

    public boolean isSucceeded() {
        // Needs a 2xx status and no exception; a 2xx whose body read failed still counts as
        // failed, because error is set.
        return error == null && responseCode >= 200 && responseCode < 300;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public byte[] getBody() {
        return body;
    }

    public ConnectionError getError() {
        return error;
    }

    private void connect() {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15 * 1000);
            connection.setReadTimeout(30 * 1000);
            connection.setRequestMethod(method.name());
            for (Map.Entry<String, String> header : headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            // The body is only written for POST; a GET with a body set sends none.
            if (requestBody != null && method == HttpMethod.POST) {
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(requestBody);
                }
            }
            responseCode = connection.getResponseCode();
            boolean ok = responseCode >= 200 && responseCode < 300;
            // Non-2xx bodies come from the error stream, which HttpURLConnection may return as
            // null when there is no body, hence the check below.
            InputStream in = ok ? connection.getInputStream() : connection.getErrorStream();
            if (in != null) {
                try (InputStream stream = in) {
                    // Only a successful response goes to the download file; an error body is kept
                    // in memory so callers can read it.
                    read(stream, ok && downloadFile != null, connection.getContentLengthLong());
                }
            }
            if (!ok) {
                error = new ConnectionError(responseCode, "HTTP " + responseCode + " " + connection.getResponseMessage());
            }
        } catch (Exception e) {
            // Any exception, including one after a status arrived, sets error with code -1;
            // responseCode keeps whatever was already read.
            error = new ConnectionError(-1, String.valueOf(e));
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private void read(InputStream in, boolean toFile, long total) throws Exception {
        OutputStream out = toFile ? new FileOutputStream(downloadFile) : new ByteArrayOutputStream();
        try {
            byte[] buffer = new byte[8192];
            long received = 0;
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                received += n;
                if (dataReceivedListener != null) {
                    // Copied because the next read reuses the buffer; e.g. a 20000-byte body
                    // arrives as chunks of at most 8192 bytes, with received growing to 20000.
                    byte[] chunk = new byte[n];
                    System.arraycopy(buffer, 0, chunk, 0, n);
                    dataReceivedListener.onDataReceived(this, chunk, received, total);
                }
            }
        } finally {
            out.close();
        }
        // With a download file, body stays null.
        if (!toFile) {
            body = ((ByteArrayOutputStream) out).toByteArray();
        }
    }

    private void notifyListener() {
        if (finishedListener == null) {
            return;
        }
        if (isSucceeded()) {
            finishedListener.onConnectionFinished(this);
        } else {
            finishedListener.onConnectionFailed(this, error);
        }
    }
}
