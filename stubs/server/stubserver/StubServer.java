/*
 * Stand-in for the app's backend (every host in stubs/hosts): a small HTTP server on port 80 of
 * the address that stubs/hosts gives the hosts (127.0.0.1). It keeps its state in memory, starts
 * from stubs/server/seed.json and computes each reply from that state and the request. Each area's endpoints are registered by its *Routes class.
 * The same routes are served over https on port 443 of that address (log in and register go
 * there), with the key pair that the build makes (system property stub.keystore, see pom.xml).
 */
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StubServer {

    /** A reply computed from the request: a JSON object, or bytes for a file. */
    public interface Route {
        Object handle(Request request) throws Exception;
    }

    private static StubServer instance;

    /** The whole state, first read from the seed file. */
    public final JSONObject db;
    /** Stored files by path, served back under /files/. */
    public final Map<String, byte[]> files = new HashMap<>();
    private final Map<String, Route> routes = new HashMap<>();
    private HttpServer http;
    private HttpsServer https;

    private StubServer(JSONObject db) {
        this.db = db;
        UpdateRoutes.register(this);
        InteractionRoutes.register(this);
        LoginRoutes.register(this);
        ReportRoutes.register(this);
        Users.register(this);
        GoLiveRoutes.register(this);
        IndexRoutes.register(this);
        WatchRoutes.register(this);
        MyselfRoutes.register(this);
        TripRoutes.register(this);
        DynamicRoutes.register(this);
    }

    /** Starts the server once per JVM and gives it back. */
    public static synchronized StubServer start() {
        if (instance == null) {
            try {
                StubServer server = new StubServer(readSeed());
                // Listens where stubs/hosts (jdk.net.hosts.file) sends the app's hosts.
                InetAddress address = InetAddress.getByName("api.example");
                server.http = HttpServer.create(new InetSocketAddress(address, 80), 50);
                server.http.createContext("/", server::serve);
                server.http.setExecutor(Executors.newCachedThreadPool());
                server.http.start();
                server.https = HttpsServer.create(new InetSocketAddress(address, 443), 50);
                server.https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
                server.https.createContext("/", server::serve);
                server.https.setExecutor(Executors.newCachedThreadPool());
                server.https.start();
                instance = server;
            } catch (Exception e) {
                throw new IllegalStateException("stub server could not start on ports 80 and 443", e);
            }
        }
        return instance;
    }

    /** The key pair of stub.keystore, for https. */
    private static SSLContext sslContext() throws Exception {
        char[] password = System.getProperty("stub.keystore.password").toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(System.getProperty("stub.keystore"))) {
            keys.load(in, password);
        }
        KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        factory.init(keys, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(factory.getKeyManagers(), null, null);
        return context;
    }

    /** Puts the state back to the seed, so that each test starts from it. */
    public static synchronized StubServer reset() {
        StubServer server = start();
        JSONObject seed = readSeed();
        server.db.clear();
        server.db.putAll(seed);
        server.files.clear();
        return server;
    }

    private static JSONObject readSeed() {
        try {
            File seed = new File(System.getProperty("user.dir"), "stubs/server/seed.json");
            return JSON.parseObject(new String(Files.readAllBytes(seed.toPath()), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Routes on the path; "host/path" wins where two hosts share a path. */
    public void route(String path, Route route) {
        routes.put(path, route);
    }

    private void serve(HttpExchange exchange) throws IOException {
        byte[] out;
        int status = 200;
        String type = "application/json; charset=utf-8";
        try {
            Request request = new Request(exchange);
            Route route = routes.get(request.host + request.path);
            if (route == null) {
                route = routes.get(request.path);
            }
            Object reply;
            synchronized (this) {
                if (request.path.startsWith("/files/")) {
                    reply = FileRoutes.serve(this, request);
                } else {
                    reply = route == null ? null : route.handle(request);
                }
            }
            log(request.method + " " + request.host + request.path + " " + request.summary() + " -> "
                    + (reply instanceof byte[] ? ((byte[]) reply).length + " bytes" : String.valueOf(reply)));
            if (reply == null) {
                status = 404;
                out = "{\"result\":404,\"msg\":\"not found\"}".getBytes(StandardCharsets.UTF_8);
            } else if (reply instanceof byte[]) {
                out = (byte[]) reply;
                type = request.path.endsWith(".png") ? "image/png" : "application/octet-stream";
            } else {
                out = JSON.toJSONString(reply).getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            log("error " + e);
            status = 500;
            out = ("{\"result\":500,\"msg\":\"" + e + "\"}").getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    /** The server's log, where a person trying the app reads what it did. */
    public static void log(String line) {
        System.out.println("[stub-server] " + line);
    }

    /** A successful reply holding the rows as its list. */
    public static JSONObject list(java.util.List<?> rows) {
        JSONObject reply = result(0);
        reply.put("list", rows);
        return reply;
    }

    /** A reply with the given result code. */
    public static JSONObject result(int result) {
        JSONObject reply = new JSONObject();
        reply.put("result", result);
        return reply;
    }
}
