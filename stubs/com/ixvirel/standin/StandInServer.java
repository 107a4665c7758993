/*
 * Stand-in server (not part of the app): takes the place of the app's outside servers on this machine,
 * on 127.0.0.1 at the port that src/main/assets/config.ya names under StandInServer/Port.
 *   GET  /path  answers the file <data folder>/path (404 when there is none).
 *   POST /path  keeps the body as <received folder>/path/<time>-<n>.txt and answers <data folder>/path
 *               ("{}" when there is none) with the status in <data folder>/path.status (200 when none).
 *               A body that is Base64 of AES/ECB/PKCS5 under the analytics key (libBrinoTor/SecretKey, as
 *               the app's CryptoUtils sends it) is also kept decrypted as <time>-<n>.json, and the answer
 *               goes back encrypted the same way.
 * Run: java -cp <classes> com.ixvirel.standin.StandInServer [port] [data folder] [received folder]
 * Defaults: the port of config.ya, stubs/server-data, target/server-received.
 */
package com.ixvirel.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.yaml.snakeyaml.Yaml;

public class StandInServer {
    public static final File CONFIG = new File("src/main/assets/config.ya");

    private final HttpServer server;
    private final File dataDir;
    private final File receivedDir;
    private final String key;
    private final AtomicInteger count = new AtomicInteger();

    private StandInServer(int port, File dataDir, File receivedDir, String key) throws IOException {
        this.dataDir = dataDir;
        this.receivedDir = receivedDir;
        this.key = key;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread thread = new Thread(r, "stand-in-server");
            thread.setDaemon(true);
            return thread;
        }));
        server.start();
    }

    /** Serves dataDir, keeps posted bodies under target/server-received; the key comes from config.ya. */
    public static StandInServer start(int port, File dataDir) throws IOException {
        return start(port, dataDir, new File("target/server-received"));
    }

    public static StandInServer start(int port, File dataDir, File receivedDir) throws IOException {
        Object key = setting("libBrinoTor", "SecretKey");
        return new StandInServer(port, dataDir, receivedDir, key == null ? null : key.toString());
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.parseInt(String.valueOf(setting("StandInServer", "Port")));
        File dataDir = new File(args.length > 1 ? args[1] : "stubs/server-data");
        File receivedDir = new File(args.length > 2 ? args[2] : "target/server-received");
        StandInServer server = start(port, dataDir, receivedDir);
        System.out.println("Stand-in server on http://127.0.0.1:" + server.getPort() + "/, data " + dataDir
                + ", received bodies in " + receivedDir);
    }

    /** A value of config.ya by its path of keys, or null. */
    public static Object setting(String... path) throws IOException {
        Object node;
        try (InputStream in = new FileInputStream(CONFIG)) {
            node = new Yaml().load(in);
        }
        for (String name : path) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(name) : null;
        }
        return node;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public File getReceivedDir() {
        return receivedDir;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath().replace("..", "");
            File file = new File(dataDir, path);
            if ("POST".equals(exchange.getRequestMethod())) {
                byte[] body = exchange.getRequestBody().readAllBytes();
                String plain = decrypt(body);
                String name = System.currentTimeMillis() + "-" + count.incrementAndGet();
                File folder = new File(receivedDir, path);
                folder.mkdirs();
                Files.write(new File(folder, name + ".txt").toPath(), body);
                if (plain != null) {
                    Files.write(new File(folder, name + ".json").toPath(), plain.getBytes(StandardCharsets.UTF_8));
                }
                File statusFile = new File(dataDir, path + ".status");
                int status = statusFile.isFile() ? Integer.parseInt(new String(Files.readAllBytes(statusFile.toPath())).trim()) : 200;
                byte[] answer = file.isFile() ? Files.readAllBytes(file.toPath()) : "{}".getBytes(StandardCharsets.UTF_8);
                if (plain != null) {
                    answer = encrypt(answer);
                }
                send(exchange, status, answer);
            } else if (file.isFile()) {
                String type = URLConnection.guessContentTypeFromName(file.getName());
                if (type != null) {
                    exchange.getResponseHeaders().set("Content-Type", type);
                }
                send(exchange, 200, Files.readAllBytes(file.toPath()));
            } else {
                send(exchange, 404, new byte[0]);
            }
        } finally {
            exchange.close();
        }
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }

    /** The text of an upload encrypted as CryptoUtils does, or null when the body is not one. */
    private String decrypt(byte[] body) {
        String text = new String(body, StandardCharsets.UTF_8);
        if (key == null || text.trim().isEmpty() || !text.matches("[A-Za-z0-9+/=\\s]+")) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
            return new String(cipher.doFinal(Base64.getMimeDecoder().decode(text)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    private byte[] encrypt(byte[] plain) throws IOException {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
            return Base64.getEncoder().encode(cipher.doFinal(plain));
        } catch (Exception e) {
            throw new IOException(e);
        }
    }
}
