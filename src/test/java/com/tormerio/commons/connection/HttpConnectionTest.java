/*
 * Runs HttpConnection and HttpRequest synchronously against a local HttpServer and a port that
 * refuses connections. An ordered events list collects both what the server received and what the
 * listeners reported. The tests check download to a file with progress, and how each class reports
 * a network failure versus an HTTP error status.
 */
package com.tormerio.commons.connection;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;
import com.tormerio.app.framework.AppFramework;
import com.tormerio.commons.connection.http.HttpConstants;
import com.tormerio.commons.utils.ConnectionError;
import com.tormerio.commons.utils.HSError;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * HttpConnection and HttpRequest against local sockets on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppFramework.class)
public class HttpConnectionTest {

    /**
     * Server-side and listener entries interleave in call order, because every request is made
     * with startSync.
     */
    private final List<String> events = new ArrayList<>();

    private String serve() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // Logs method, app-id header and body; "GET null " means a request with no app-id
            // header and an empty body.
            events.add(exchange.getRequestMethod() + " " + exchange.getRequestHeaders().getFirst("app-id") + " " + new String(exchange.getRequestBody().readAllBytes()));
            // The path /missing answers 404 with "no such file"; any other path answers 200 with
            // the 10 bytes "0123456789".
            byte[] reply = (exchange.getRequestURI().getPath().equals("/missing") ? "no such file" : "0123456789").getBytes();
            exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/missing") ? 404 : 200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private HttpConnection.OnConnectionFinishedListener connectionListener() {
        return new HttpConnection.OnConnectionFinishedListener() {
            public void onConnectionFinished(HttpConnection c) {
                events.add("finished");
            }

            public void onConnectionFailed(HttpConnection c, ConnectionError error) {
                events.add("failed " + error.getCode());
            }
        };
    }

    private HttpRequest.Listener requestListener() {
        return new HttpRequest.Listener() {
            public void onConnectionFinished(HttpRequest request) {
                events.add("finished " + request.getResponseCode() + " " + request.getResponseBody());
            }

            public void onConnectionFailed(HttpRequest request, HSError error) {
                events.add("failed " + ((ConnectionError) error).getCode());
            }
        };
    }

    @Test
    public void downloadsToFileWithProgress() throws Exception {
        File file = File.createTempFile("download", ".apk");
        HttpConnection connection = new HttpConnection(serve() + "/app.apk");
        connection.setDownloadFile(file);
        connection.setDataReceivedListener((c, chunk, now, total) -> events.add(now + "/" + total));
        connection.setConnectionFinishedListener(connectionListener());
        connection.startSync();

        // The 10-byte reply arrives as a single progress event, 10/10, before finished.
        assertEquals(List.of("GET null ", "10/10", "finished"), events);
        assertArrayEquals("0123456789".getBytes(), Files.readAllBytes(file.toPath()));
    }

    @Test
    public void failsOnNetworkErrorAndOnHttpStatusWhereRequestFinishes() throws Exception {
        int closedPort;
        // Binding port 0 and closing the socket leaves a free port with nothing listening, so
        // connecting to it fails.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        String missing = serve() + "/missing";
        for (String url : new String[]{"http://127.0.0.1:" + closedPort + "/", missing}) {
            HttpConnection connection = new HttpConnection(url);
            connection.setConnectionFinishedListener(connectionListener());
            connection.startSync();
            HttpRequest request = new HttpRequest(url, HttpConstants.HttpMethod.POST);
            request.setHeader("app-id", "id1");
            request.setBody("{}");
            request.setListener(requestListener());
            request.startSync();
        }
        // A refused connection fails both classes with code -1; on a 404, HttpConnection reports
        // failure but HttpRequest finishes with the status code and body.
        assertEquals(List.of("failed -1", "failed -1",
                "GET null ", "failed 404", "POST id1 {}", "finished 404 no such file"), events);
    }
}
