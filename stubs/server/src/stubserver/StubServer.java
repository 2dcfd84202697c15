// Stand-in for the outside services the app talks to: the stats web API (api.bf3stats.com),
// Battlelog dogtags (battlelog.battlefield.com), the image host (files.bf3stats.com), the coupon
// licence server (coupons.example, always refuses) and the ACRA crash report store. It answers on
// 127.0.0.1 from the data files in stubs/data; see stubs/README.md.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.node.ObjectNode;

/**
 * Start with {@link #start()} (idempotent) and end with {@link #stop()}, or run {@link #main}.
 * Paths are relative to the working directory, which must be the project root.
 */
public final class StubServer {
    public static final String API = "api.bf3stats.com", BATTLELOG = "battlelog.battlefield.com",
            FILES = "files.bf3stats.com", COUPONS = "coupons.example";
    /** Key store of the coupon host and the trust store to hand to the app's JVM. */
    public static final String TLS_DIR = "target/stub-tls", KEYSTORE = TLS_DIR + "/server.p12",
            TRUSTSTORE = TLS_DIR + "/truststore.jks", STORE_PASSWORD = "changeit";
    /** Allowed difference, in seconds, between a signed request's time and the server clock. */
    public static final long TIME_WINDOW = 300;

    private static final Pattern API_PATH = Pattern.compile("/(global|pc|360|ps3)/(setupkey|playerlookup|playerupdate|player|dogtags)/?");
    private static final Pattern BL_PATH = Pattern.compile("/bf3/soldier/dogtagsPopulateStats/([^/]+)/(\\d+)/0/(\\d+)/0/?");
    private static StubServer running;

    private final ObjectMapper mapper = new ObjectMapper();
    private final Map<String, ObjectNode> players = new HashMap<>(); // "plat/lower-case name" -> data file
    /**
     * Keys issued by setupkey are held only in memory. After a restart their idents get
     * ident_not_found, and a new key must be set up.
     */
    private final Map<String, String> issuedKeys = new ConcurrentHashMap<>(); // ident -> key
    private final List<HttpServer> servers = new ArrayList<>();
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final SecureRandom random = new SecureRandom();
    private final String defaultIdent, defaultKey;
    private final byte[] placeholderPng;

    /**
     * Player data comes from stubs/data and is read once here, keyed by platform plus lower-cased
     * name. Lookups therefore ignore case, and edited files take effect only after a restart.
     */
    private StubServer() throws IOException {
        Properties apiKey = new Properties();
        try (InputStream in = Files.newInputStream(Paths.get("src/main/resources/apikey.properties"))) {
            apiKey.load(in);
        }
        defaultIdent = apiKey.getProperty("ident");
        defaultKey = apiKey.getProperty("key");
        placeholderPng = Files.readAllBytes(Paths.get("stubs/data/placeholder.png"));
        for (String plat : new String[] {"pc", "360", "ps3"}) {
            Path dir = Paths.get("stubs/data/players", plat);
            if (!Files.isDirectory(dir)) continue;
            try (DirectoryStream<Path> files = Files.newDirectoryStream(dir, "*.json")) {
                for (Path f : files) {
                    ObjectNode node = (ObjectNode) mapper.readTree(f.toFile());
                    players.put(plat + "/" + node.get("player").get("name").getTextValue().toLowerCase(Locale.ROOT), node);
                }
            }
        }
    }

    public static synchronized StubServer start() throws Exception {
        if (running == null) {
            StubServer server = new StubServer();
            try {
                server.listen();
            } catch (Exception e) {
                server.close();
                throw e;
            }
            running = server;
        }
        return running;
    }

    public static synchronized void stop() {
        if (running != null) {
            running.close();
            running = null;
        }
    }

    public static void main(String[] args) throws Exception {
        start();
        Runtime.getRuntime().addShutdownHook(new Thread(StubServer::stop));
        System.out.println("[stub] ready: http 127.0.0.1:80, https 127.0.0.1:443, acra 127.0.0.1:5984; trust store " + TRUSTSTORE);
    }

    private void listen() throws Exception {
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        http.createContext("/", ex -> handle(ex, this::http));
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(tlsContext()));
        https.createContext("/", ex -> handle(ex, this::coupon));
        HttpServer acra = HttpServer.create(new InetSocketAddress("127.0.0.1", 5984), 0);
        acra.createContext("/", ex -> handle(ex, this::acra));
        for (HttpServer s : new HttpServer[] {http, https, acra}) {
            s.setExecutor(executor);
            s.start();
            servers.add(s);
        }
    }

    private void close() {
        for (HttpServer s : servers) s.stop(0);
        servers.clear();
        executor.shutdownNow();
    }

    // ---- dispatch ----

    private interface Handler { Reply answer(HttpExchange ex, String host, String path) throws Exception; }

    private static final class Reply {
        final int code; final String type; final byte[] body;
        Reply(int code, String type, byte[] body) { this.code = code; this.type = type; this.body = body; }
    }

    private void handle(HttpExchange ex, Handler handler) throws IOException {
        String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "").toLowerCase(Locale.ROOT);
        String path = ex.getRequestURI().getPath();
        Reply reply;
        try {
            reply = handler.answer(ex, host, path);
        } catch (Exception e) {
            e.printStackTrace();
            reply = text(500, e.toString());
        }
        System.out.println("[stub] " + ex.getRequestMethod() + " " + host + ex.getRequestURI() + " -> " + reply.code);
        ex.getResponseHeaders().set("Content-Type", reply.type);
        // A length of -1 tells HttpExchange there is no body; 0 would mean a chunked reply.
        ex.sendResponseHeaders(reply.code, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(reply.body);
        }
    }

    private Reply http(HttpExchange ex, String host, String path) throws Exception {
        Matcher m;
        if (host.equals(API) && (m = API_PATH.matcher(path)).matches()) {
            return json(api(m.group(1), m.group(2), form(ex)));
        } else if (host.equals(BATTLELOG) && (m = BL_PATH.matcher(path)).matches()) {
            return json(battlelog(m.group(1), m.group(2), Integer.parseInt(m.group(3))));
        } else if (host.equals(FILES) && path.startsWith("/img/bf3/") && ex.getRequestMethod().equals("GET")) {
            // Every image path gets the same placeholder PNG, whatever picture was asked for.
            return new Reply(200, "image/png", placeholderPng);
        }
        return text(404, "not found");
    }

    /** The licence server: it never accepts a coupon. */
    private Reply coupon(HttpExchange ex, String host, String path) {
        if (!host.equals(COUPONS) || !path.equals("/read")) return text(404, "not found");
        return text(200, "status=failure\nmessage=This coupon is not valid.\n");
    }

    /** ACRA report store: accepts every report and logs it. */
    private Reply acra(HttpExchange ex, String host, String path) throws IOException {
        String method = ex.getRequestMethod();
        if (!method.equals("PUT") && !method.equals("POST")) return text(405, "method not allowed");
        String report = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        System.out.println("[stub] ACRA report (" + report.length() + " chars): "
                + (report.length() > 400 ? report.substring(0, 400) + "..." : report));
        return new Reply(201, "application/json", "{\"ok\":true}".getBytes(StandardCharsets.UTF_8));
    }

    // ---- stats API ----

    private ObjectNode api(String plat, String service, Map<String, String> params) throws IOException {
        boolean global = plat.equals("global");
        if (global != service.equals("setupkey")) return error(global ? "invalid_platform" : "unknown_service");
        if (service.equals("player") || service.equals("dogtags")) {
            ObjectNode data = findPlayer(plat, params.get("player"));
            if (data == null) return status("notfound");
            // playerupdate changes these shared nodes in place, so reads lock the node and hand
            // out deep copies made by copy.
            synchronized (data) {
                if (service.equals("player")) {
                    ObjectNode player = (ObjectNode) copy(data.get("player"));
                    player.put("status", "data");
                    player.put("time", now());
                    return player;
                }
                ObjectNode dogtags = status("dogtags");
                dogtags.put("name", data.get("player").get("name"));
                dogtags.put("plat", plat);
                dogtags.put("taken", copy(data.get("dogtags")));
                return dogtags;
            }
        }
        // Signed services: data is url-safe Base64 of {time, ident, player?, type?}.
        JsonNode request;
        try {
            request = mapper.readTree(Base64.getUrlDecoder().decode(params.get("data")));
        } catch (Exception e) {
            return error("invalid_ident");
        }
        String ident = request.path("ident").getTextValue();
        // Only the ident from apikey.properties may call setupkey, and platform services accept
        // only idents this server issued. For example, the default ident on /pc/playerupdate gives
        // ident_not_found.
        String key = global ? (defaultIdent.equals(ident) ? defaultKey : null) : (ident == null ? null : issuedKeys.get(ident));
        if (key == null) return error("ident_not_found");
        if (!sign(params.get("data"), key).equals(params.get("sig"))) return error("signature_wrong");
        // This check runs after the signature check, so a wrong signature is reported even for a
        // stale request. Times more than 300 seconds from now give invalid_time.
        if (Math.abs(request.path("time").getLongValue() - now()) > TIME_WINDOW) return error("invalid_time");
        if (global) {
            byte[] secret = new byte[24];
            random.nextBytes(secret);
            String newIdent = "stub-" + Long.toHexString(random.nextLong() & Long.MAX_VALUE);
            String newKey = Base64.getUrlEncoder().withoutPadding().encodeToString(secret);
            issuedKeys.put(newIdent, newKey);
            ObjectNode ok = status("ok");
            ok.put("ident", newIdent);
            ok.put("key", newKey);
            return ok;
        }
        ObjectNode data = findPlayer(plat, request.path("player").getTextValue());
        if (data != null && service.equals("playerupdate")) {
            synchronized (data) { // the update "happens" at once
                ObjectNode player = (ObjectNode) data.get("player");
                for (ObjectNode n : new ObjectNode[] {player, (ObjectNode) player.get("stats")}) {
                    n.put("date_update", now());
                    n.put("date_check", now());
                }
            }
        }
        // The task is always reported as finished, with result found or notfound, and never as
        // still running.
        ObjectNode task = status("task");
        ObjectNode t = task.putObject("task");
        t.put("state", "finished");
        t.put("result", data == null ? "notfound" : "found");
        return task;
    }

    // ---- Battlelog ----

    private ObjectNode battlelog(String name, String id, int platformNumber) {
        // Battlelog platform numbers 1, 2 and 4 map to pc, 360 and ps3. Any other number gives an
        // empty platform, so no player matches and SOLDIER_NOT_FOUND is returned.
        String plat = platformNumber == 1 ? "pc" : platformNumber == 2 ? "360" : platformNumber == 4 ? "ps3" : "";
        ObjectNode data = findPlayer(plat, name);
        ObjectNode answer = mapper.createObjectNode();
        if (data == null || !data.get("player").get("battlelog").getTextValue().contains("/stats/" + id + "/")) {
            answer.put("type", "error");
            answer.put("message", "SOLDIER_NOT_FOUND");
            answer.putNull("data");
        } else {
            answer.put("type", "success");
            answer.put("message", "OK");
            answer.put("data", data.get("battlelog"));
        }
        return answer;
    }

    // ---- helpers ----

    private ObjectNode findPlayer(String plat, String name) {
        return name == null ? null : players.get(plat + "/" + name.toLowerCase(Locale.ROOT));
    }

    /** HMAC-SHA256 of the ASCII data with the ASCII key, url-safe Base64 with padding (as the app signs). */
    public static String sign(String data, String key) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.US_ASCII), "HmacSHA256"));
            return Base64.getUrlEncoder().encodeToString(mac.doFinal(data.getBytes(StandardCharsets.US_ASCII)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private JsonNode copy(JsonNode node) throws IOException {
        return mapper.readTree(mapper.writeValueAsBytes(node));
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private ObjectNode status(String status) {
        ObjectNode node = mapper.createObjectNode();
        node.put("status", status);
        node.put("time", now());
        return node;
    }

    private ObjectNode error(String error) {
        ObjectNode node = status("error");
        node.put("error", error);
        return node;
    }

    private Reply json(JsonNode node) throws IOException {
        return new Reply(200, "application/json", mapper.writeValueAsBytes(node));
    }

    private static Reply text(int code, String body) {
        return new Reply(code, "text/plain; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    private static Map<String, String> form(HttpExchange ex) throws IOException {
        Map<String, String> params = new HashMap<>();
        String query = ex.getRequestURI().getRawQuery();
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
        for (String pair : ((query == null ? "" : query) + "&" + body).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return params;
    }

    /** Makes the coupon host's key pair and the trust store once (with keytool), then loads the key. */
    private static SSLContext tlsContext() throws Exception {
        // The key pair is made only when either store is missing. Both stores are then rebuilt so
        // they hold the same self-signed certificate, and a client must be given TRUSTSTORE to
        // accept it.
        if (!new File(KEYSTORE).isFile() || !new File(TRUSTSTORE).isFile()) {
            Files.createDirectories(Paths.get(TLS_DIR));
            Files.deleteIfExists(Paths.get(KEYSTORE));
            Files.deleteIfExists(Paths.get(TRUSTSTORE));
            String cert = TLS_DIR + "/coupons.crt";
            keytool("-genkeypair", "-alias", COUPONS, "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                    "-dname", "CN=" + COUPONS, "-ext", "SAN=dns:" + COUPONS, "-storetype", "PKCS12",
                    "-keystore", KEYSTORE, "-storepass", STORE_PASSWORD, "-keypass", STORE_PASSWORD);
            keytool("-exportcert", "-rfc", "-alias", COUPONS, "-keystore", KEYSTORE, "-storepass", STORE_PASSWORD, "-file", cert);
            keytool("-importcert", "-noprompt", "-alias", COUPONS, "-file", cert, "-storetype", "JKS",
                    "-keystore", TRUSTSTORE, "-storepass", STORE_PASSWORD);
        }
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(Paths.get(KEYSTORE))) {
            store.load(in, STORE_PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(store, STORE_PASSWORD.toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }

    private static void keytool(String... args) throws Exception {
        List<String> command = new ArrayList<>();
        command.add(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString());
        command.addAll(List.of(args));
        Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
        String output = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (p.waitFor() != 0) throw new IOException("keytool failed: " + output);
    }
}
