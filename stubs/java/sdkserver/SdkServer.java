/*
 * Serves the session, measurement-event and unregister endpoints on the loopback address. It
 * parses each request's URL-encoded query and body and the first value of each header, and records
 * every request, refused or not. It then answers 200 with SUCCESS or 400 with FAILURE and a
 * reason. Every endpoint needs POST and an App-id header. The other two also need App-viewer-id,
 * measurement events need the same EVENT_ID in query and body, and unregister accepts each viewer
 * id only once for the life of the server.
 */
package sdkserver;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the SDK server (the real one can't be had here): it takes the SDK's three posts on
 * 127.0.0.1, checks that each carries what its endpoint needs, keeps what it took, and answers JSON
 * with "Status" "SUCCESS", or "FAILURE" and the reason.
 */
public class SdkServer {
    public static final String SESSION = "v2/session";
    public static final String MEASUREMENT_EVENT = "v1/MeasurementEvent";
    public static final String UNREGISTER = "v1/Unregister";

    /** One request that the server took. */
    public static final class Request {
        public final String endpoint;
        public final Map<String, String> query;
        public final Map<String, String> headers;
        public final Map<String, String> body;
        public final boolean accepted;

        Request(String endpoint, Map<String, String> query, Map<String, String> headers,
                Map<String, String> body, boolean accepted) {
            this.endpoint = endpoint;
            this.query = query;
            this.headers = headers;
            this.body = body;
            this.accepted = accepted;
        }

        @Override
        public String toString() {
            return "POST " + endpoint + " query=" + query + " headers=" + headers + " body=" + body
                    + (accepted ? " -> SUCCESS" : " -> FAILURE");
        }
    }

    private final HttpServer server;
    private final List<Request> requests = Collections.synchronizedList(new ArrayList<>());
    private final Set<String> unregisteredViewerIds = Collections.synchronizedSet(new HashSet<>());

    /** @param basePath the path under which the endpoints lie, such as "/api/" */
    public SdkServer(int port, String basePath) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        for (String endpoint : new String[]{SESSION, MEASUREMENT_EVENT, UNREGISTER}) {
            server.createContext(basePath + endpoint, exchange -> handle(endpoint, exchange));
        }
    }

    public SdkServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    /** What the server took, oldest first. */
    public List<Request> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    private void handle(String endpoint, HttpExchange exchange) throws IOException {
        Map<String, String> query = parse(exchange.getRequestURI().getRawQuery());
        Map<String, String> body = parse(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
        Map<String, String> headers = new HashMap<>();
        for (Map.Entry<String, List<String>> header : exchange.getRequestHeaders().entrySet()) {
            headers.put(header.getKey(), header.getValue().get(0));
        }
        String reason = check(endpoint, exchange.getRequestMethod(), exchange.getRequestHeaders(), query, body);
        requests.add(new Request(endpoint, query, headers, body, reason == null));

        String answer = reason == null ? "{\"Status\":\"SUCCESS\"}"
                : "{\"Status\":\"FAILURE\",\"Reason\":\"" + reason + "\"}";
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(reason == null ? 200 : 400, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The reason to refuse the request, or null to accept it. */
    private String check(String endpoint, String method, Headers headers, Map<String, String> query,
                         Map<String, String> body) {
        if (!"POST".equals(method)) {
            return "method must be POST";
        }
        if (isEmpty(headers.getFirst("App-id"))) {
            return "App-id is missing";
        }
        if (endpoint.equals(SESSION)) {
            return null;
        }
        String viewerId = headers.getFirst("App-viewer-id");
        if (isEmpty(viewerId)) {
            return "App-viewer-id is missing";
        }
        if (endpoint.equals(MEASUREMENT_EVENT)) {
            String eventId = query.get("EVENT_ID");
            if (isEmpty(eventId) || !eventId.equals(body.get("EVENT_ID"))) {
                return "EVENT_ID must be in the query and the body, and agree";
            }
            return null;
        }
        if (!unregisteredViewerIds.add(viewerId)) {
            return "App-viewer-id is already unregistered";
        }
        return null;
    }

    private static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }

    private static Map<String, String> parse(String urlEncoded) throws UnsupportedEncodingException {
        Map<String, String> map = new HashMap<>();
        if (urlEncoded == null || urlEncoded.isEmpty()) {
            return map;
        }
        for (String pair : urlEncoded.split("&")) {
            int equals = pair.indexOf('=');
            String key = equals < 0 ? pair : pair.substring(0, equals);
            String value = equals < 0 ? "" : pair.substring(equals + 1);
            map.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
        return map;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int length;
        while ((length = in.read(buffer)) != -1) {
            out.write(buffer, 0, length);
        }
        return out.toByteArray();
    }
}
