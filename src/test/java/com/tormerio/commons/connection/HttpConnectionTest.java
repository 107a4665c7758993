package com.tormerio.commons.connection;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import com.tormerio.app.framework.AppFramework;
import com.tormerio.commons.connection.http.HttpConstants;
import com.tormerio.commons.utils.ConnectionError;
import com.tormerio.commons.utils.HSError;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * HttpConnection and HttpRequest against a local server on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppFramework.class)
public class HttpConnectionTest {

    private HttpServer server;
    private String base;
    private final List<String> posted = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            try (InputStream in = exchange.getRequestBody()) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                in.transferTo(body);
                posted.add(exchange.getRequestMethod() + " " + exchange.getRequestHeaders().getFirst("app-id") + " " + body.toString("UTF-8"));
            }
            boolean found = !exchange.getRequestURI().getPath().equals("/missing");
            byte[] reply = (found ? "0123456789abcdefghij" : "no such file").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(found ? 200 : 404, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void downloadsToFileWithProgress() throws Exception {
        File file = File.createTempFile("download", ".apk");
        HttpConnection connection = new HttpConnection(base + "/app.apk");
        connection.setDownloadFile(file);
        List<Long> progress = new ArrayList<>();
        connection.setDataReceivedListener((c, chunk, now, total) -> progress.add(now * 100 / total));
        List<String> events = new ArrayList<>();
        connection.setConnectionFinishedListener(new HttpConnection.OnConnectionFinishedListener() {
            @Override
            public void onConnectionFinished(HttpConnection c) {
                events.add("finished");
            }

            @Override
            public void onConnectionFailed(HttpConnection c, ConnectionError error) {
                events.add("failed " + error);
            }
        });
        connection.startSync();

        assertEquals(List.of("finished"), events);
        assertTrue(connection.isSucceeded());
        assertEquals(100L, (long) progress.get(progress.size() - 1));
        assertArrayEquals("0123456789abcdefghij".getBytes(StandardCharsets.UTF_8), Files.readAllBytes(file.toPath()));
    }

    @Test
    public void requestPostsBodyAndHeaderAndFinishesOnAnyStatus() {
        HttpRequest request = new HttpRequest(base + "/missing", HttpConstants.HttpMethod.POST);
        request.setHeader("app-id", "id1");
        request.setBody("{\"a\":1}");
        List<String> events = new ArrayList<>();
        request.setListener(listener(events));
        request.startSync();

        assertEquals(List.of("finished 404"), events);
        assertEquals("no such file", request.getResponseBody());
        assertNull(request.getResponseJson());
        assertEquals(List.of("POST id1 {\"a\":1}"), posted);

        HttpConnection connection = new HttpConnection(base + "/missing");
        connection.startSync();
        assertFalse(connection.isSucceeded());
        assertEquals(404, connection.getError().getCode());
    }

    @Test
    public void networkErrorReachesFailedListener() throws Exception {
        // a socket that accepts and closes at once, then a port nobody listens on
        try (ServerSocket socket = new ServerSocket(0)) {
            Thread closer = new Thread(() -> {
                // HttpURLConnection tries a GET twice
                while (!socket.isClosed()) {
                    try (Socket s = socket.accept()) {
                        s.getInputStream().read();
                    } catch (Exception ignore) {
                    }
                }
            });
            closer.start();
            HttpRequest request = new HttpRequest("http://127.0.0.1:" + socket.getLocalPort() + "/", HttpConstants.HttpMethod.GET);
            List<String> events = new ArrayList<>();
            request.setListener(listener(events));
            request.startSync();
            assertEquals(List.of("failed -1"), events);
            assertEquals(-1, request.getResponseCode());
        }
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        HttpConnection connection = new HttpConnection("http://127.0.0.1:" + closedPort + "/");
        connection.startSync();
        assertFalse(connection.isSucceeded());
        assertEquals(-1, connection.getError().getCode());
        assertNull(connection.getBody());
    }

    private static HttpRequest.Listener listener(List<String> events) {
        return new HttpRequest.Listener() {
            @Override
            public void onConnectionFinished(HttpRequest request) {
                events.add("finished " + request.getResponseCode());
            }

            @Override
            public void onConnectionFailed(HttpRequest request, HSError error) {
                events.add("failed " + ((ConnectionError) error).getCode());
            }
        };
    }
}
