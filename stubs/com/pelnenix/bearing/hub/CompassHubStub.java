/*
 * Stand-in for the Compass Hub, which can't be had here: a small HTTP server on a localhost port
 * that keeps the items sent to each endpoint path. POST stores the body (an empty one as an empty
 * item) under a new oid and answers with it; PUT to <path>/<oid> replaces that item and DELETE
 * removes it, each answering 404 for an item it doesn't hold.
 */
package com.pelnenix.bearing.hub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class CompassHubStub {
    private final HttpServer server;
    private final Map<String, Map<String, JSONObject>> items = new HashMap<>();
    private int lastOid;

    /**
     * Starts the hub on the given port of this machine; 0 takes a free one.
     */
    public CompassHubStub(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /**
     * @return a copy of the items held under the endpoint path, by oid
     */
    public synchronized Map<String, JSONObject> getItems(String path) {
        return new LinkedHashMap<>(items.getOrDefault(path, Map.of()));
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        int slash = path.lastIndexOf('/');
        Map<String, JSONObject> held = items.get(path.substring(0, slash));
        String oid = path.substring(slash + 1);
        int status = 200;
        JSONObject answer;
        try {
            String method = exchange.getRequestMethod();
            if (method.equals("POST")) {
                oid = String.valueOf(++lastOid);
                answer = (body.isEmpty() ? new JSONObject() : new JSONObject(body)).put("oid", oid);
                items.computeIfAbsent(path, key -> new LinkedHashMap<>()).put(oid, answer);
                status = 201;
            } else if (held == null || !held.containsKey(oid)) {
                status = 404;
                answer = new JSONObject().put("error", "No item " + oid);
            } else if (method.equals("PUT")) {
                answer = new JSONObject(body).put("oid", oid);
                held.put(oid, answer);
            } else if (method.equals("DELETE")) {
                answer = held.remove(oid);
            } else {
                status = 405;
                answer = new JSONObject();
            }
        } catch (JSONException e) {
            status = 400;
            answer = new JSONObject();
        }
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
