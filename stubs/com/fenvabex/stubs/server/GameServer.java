// Stand-in for the game's servers (not part of this project): one small HTTP server on 127.0.0.1
// that answers, from the request it gets, the endpoints the app calls. The app's URLs name fixed
// .example hosts; interceptor() sends those requests here without editing the URLs, through the
// app's own HttpUtils.initClient(new HttpUtils.ClientBuilder().addInterceptor(...)).
package com.fenvabex.stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;

/**
 * The constructor binds to port 0, so the system picks a free port, which port() reads back; each
 * service's register() then fills the endpoints map, where a later route() to the same host and
 * path replaces the earlier one. interceptor() sends each *.example request to that port with its
 * original host in X-Original-Host, and handle() looks up that header plus the path: no match
 * gives 404, and a RuntimeException thrown by an endpoint gives 400 with its message. Header names
 * are lowercased and keep only their first value.
 */
public class GameServer {

    /** A request as the endpoint sees it. */
    public static class Request {
        public final String method;
        public final Map<String, String> query;
        public final Map<String, String> headers = new HashMap<>();
        public final String body;

        Request(String method, Map<String, String> query, String body) {
            this.method = method;
            this.query = query;
            this.body = body;
        }
    }

    /** An answer: HTTP status and body. */
    public static class Response {
        public final int status;
        public final String body;

        public Response(int status, String body) {
            this.status = status;
            this.body = body;
        }
    }

    public interface Endpoint {
        Response answer(Request request);
    }

    private static final String HOST_HEADER = "X-Original-Host";

    private final HttpServer server;
    private final Map<String, Endpoint> endpoints = new HashMap<>();

    public final ReviewService review = new ReviewService();
    public final FcmService fcm = new FcmService();
    public final UpgradeService upgrade = new UpgradeService();
    public final PraiseRewardService praiseReward = new PraiseRewardService();

    public GameServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        review.register(this);
        fcm.register(this);
        new RedeemService().register(this);
        upgrade.register(this);
        praiseReward.register(this);
    }

    /** Serves host + path (such as "review-status.example/review_app/...") with endpoint. */
    public void route(String hostAndPath, Endpoint endpoint) {
        endpoints.put(hostAndPath, endpoint);
    }

    public GameServer start() {
        server.start();
        System.out.println("[server] stand-in listening on 127.0.0.1:" + port());
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** Rewrites a request to any *.example host so that it reaches this server. */
    public Interceptor interceptor() {
        return chain -> {
            okhttp3.Request request = chain.request();
            HttpUrl url = request.url();
            if (!url.host().endsWith(".example")) {
                return chain.proceed(request);
            }
            HttpUrl local = url.newBuilder().scheme("http").host("127.0.0.1").port(port()).build();
            return chain.proceed(request.newBuilder().url(local).header(HOST_HEADER, url.host()).build());
        };
    }

    private void handle(HttpExchange exchange) throws IOException {
        String key = exchange.getRequestHeaders().getFirst(HOST_HEADER) + exchange.getRequestURI().getPath();
        Endpoint endpoint = endpoints.get(key);
        Response response;
        if (endpoint == null) {
            response = new Response(404, "no such endpoint: " + key);
        } else {
            Request request = new Request(exchange.getRequestMethod(),
                    parseQuery(exchange.getRequestURI().getRawQuery()), readBody(exchange.getRequestBody()));
            exchange.getRequestHeaders().forEach((name, values) -> request.headers.put(name.toLowerCase(), values.get(0)));
            try {
                response = endpoint.answer(request);
            } catch (RuntimeException e) {
                response = new Response(400, String.valueOf(e.getMessage()));
            }
        }
        System.out.println("[server] " + exchange.getRequestMethod() + " " + key + " -> " + response.status + " " + response.body);
        byte[] bytes = response.body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(response.status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> query = new LinkedHashMap<>();
        if (rawQuery == null || rawQuery.isEmpty()) {
            return query;
        }
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            query.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return query;
    }

    private static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toString(StandardCharsets.UTF_8);
    }

    /** A query parameter that must be present. */
    static String required(Request request, String name) {
        String value = request.query.get(name);
        if (value == null || value.isEmpty()) {
            throw new IllegalArgumentException("missing " + name);
        }
        return value;
    }
}
