package com.solteza.stubs;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;
import java.util.Map;
import java.util.TreeMap;

/**
 * What the two stand-in servers share: an HTTP server on 127.0.0.1, form fields (from the query
 * and a form body), JSON answers and MD5.
 */
abstract class StubServer {
    private final HttpServer server;

    StubServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            try {
                String raw = exchange.getRequestURI().getRawQuery();
                String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                Map<String, String> fields = new TreeMap<>();
                for (String part : ((raw == null ? "" : raw) + "&" + body).split("&")) {
                    if (!part.isEmpty()) {
                        String[] pair = part.split("=", 2);
                        fields.put(URLDecoder.decode(pair[0], StandardCharsets.UTF_8),
                                pair.length > 1 ? URLDecoder.decode(pair[1], StandardCharsets.UTF_8) : "");
                    }
                }
                byte[] answer = new Gson().toJson(answer(exchange, fields)).getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
                exchange.sendResponseHeaders(200, answer.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(answer);
                }
            } catch (RuntimeException e) {
                exchange.sendResponseHeaders(500, -1);
            } finally {
                exchange.close();
            }
        });
        server.start();
    }

    /**
     * The JSON answer to a request whose fields, sorted by name, are given.
     */
    protected abstract Object answer(HttpExchange exchange, Map<String, String> fields);

    /**
     * The address to put in the app's setting.
     */
    public String address() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    static String md5(String text) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
