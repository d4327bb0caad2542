// Stand-in for the app's servers, which can't be had here: the mobservice (<File>.php by their
// "method" parameter), the SSO (SSO.ashx), the points service (IntergralSys.ashx) and the hjy
// platform (get_user_info, change_token). Plain JDK HTTP on a loopback port; its data comes from
// standin/data.json and what the app sends is kept while it runs.
package standin.server;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public final class StandInServer {

    /** One server call: answers the request's parameters or refuses it. */
    public interface Call {
        Object answer(Map<String, String> params) throws Refused;
    }

    /** A refusal; the mobservice answers it as {"error": message}. */
    public static final class Refused extends Exception {
        public Refused(String message) {
            super(message);
        }
    }

    private final HttpServer http;
    private final Store store;
    private final Gson gson = new Gson();
    /** Key: the last path segment and the method, e.g. "Challenge.php check.is.attend". */
    private final Map<String, Call> enveloped = new HashMap<>();
    private final Map<String, Call> raw = new HashMap<>();

    /** Listens on the loopback address; port 0 takes a free one. */
    public StandInServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        store = Store.load(baseUrl());
        http.createContext("/", this::handle);
        LoginCalls.register(this, store);
        AccountCalls.register(this, store);
        HomeCalls.register(this, store);
        PaperCalls.register(this, store);
    }

    public String baseUrl() {
        return "http://" + http.getAddress().getAddress().getHostAddress() + ":" + http.getAddress().getPort();
    }

    public Store store() {
        return store;
    }

    public void start() {
        http.start();
    }

    public void stop() {
        http.stop(0);
    }

    /** A mobservice call, answered as {"response": ...} or {"error": ...}. */
    void mobservice(String file, String method, Call call) {
        enveloped.put(file + " " + method, call);
    }

    /** A call answered with the bare JSON of its result (SSO, points service, hjy platform). */
    void plain(String file, String method, Call call) {
        raw.put(file + " " + method, call);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String file = path.substring(path.lastIndexOf('/') + 1);
        if (path.startsWith("/files/")) {
            byte[] content = Store.file(file);
            if (content == null) {
                send(exchange, 404, new byte[0], "text/plain");
            } else {
                send(exchange, 200, content, "application/octet-stream");
            }
            return;
        }
        Map<String, String> params = parse(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
        String key = file + " " + params.getOrDefault("method", "");
        Object reply;
        synchronized (store) {
            try {
                if (enveloped.containsKey(key)) {
                    reply = Map.of("response", enveloped.get(key).answer(params));
                } else if (raw.containsKey(key) || raw.containsKey(file + " ")) {
                    reply = raw.getOrDefault(key, raw.get(file + " ")).answer(params);
                } else {
                    send(exchange, 404, ("no call " + key).getBytes(StandardCharsets.UTF_8), "text/plain");
                    return;
                }
            } catch (Refused refused) {
                reply = Map.of("error", refused.getMessage());
            }
        }
        send(exchange, 200, gson.toJson(reply).getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
    }

    /** Form fields of a url-encoded body; a multipart body gives none. */
    private static Map<String, String> parse(String body) {
        Map<String, String> params = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, byte[] body, String type) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** Runs the stand-in alone, on the port of the system property standin.port (8080 unset). */
    public static void main(String[] args) throws IOException {
        StandInServer server = new StandInServer(Integer.getInteger("standin.port", 8080));
        server.start();
        System.out.println("Stand-in server at " + server.baseUrl()
                + " (start the app with -Dmeengine.server=" + server.baseUrl() + ")");
    }
}
