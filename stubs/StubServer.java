/*
 * The stub server: a stand-in, on this machine, for every server the library's jobs talk to. It is
 * not part of the library. Run it as its own process from the project root:
 *
 *     java stubs/StubServer.java
 *
 * It listens on 127.0.0.1, port 80 (http), 443 (https, with stubs/stub-keystore.p12) and 8888 (an
 * HTTP proxy), and answers from the files in stubs/data:
 *   settings.obleno.com  /zc/<installationId>.xml   the SDK's settings file, 404 for an unknown id
 *   metrics.obleno.com   /ping                      302 to a new listeningSessionID, then 200
 *   ads.obleno.com       /www/delivery/swfIndex.php reqType=AdsSetup: the VAST file of zoneId
 *   tracking.obleno.com  any path                   200: tracking, impression and error URLs
 *   companion.obleno.com /companion                 a companion page for zoneId and context
 *   sonar.obleno.com     /upload                    the sonar upload
 *   events.example       getAppInfo, logEvent, getPortrait (?v1): the Ixberia API
 * Every request is logged on one line and kept; GET /__requests on any host lists those kept, one a
 * line ("METHOD url [proxy] body"), and GET /__reset forgets them.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.GZIPOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StubServer {
    static final Path STUBS = Paths.get(System.getProperty("stubs.dir", "stubs"));
    static final Path DATA = STUBS.resolve("data");
    static final String KEYSTORE_PASSWORD = "stubpass";

    static final List<String> requests = new ArrayList<>();
    static final AtomicInteger sessions = new AtomicInteger();
    static final Map<String, Integer> pingsBySession = new HashMap<>();

    public static void main(String[] args) throws Exception {
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        // The proxy port answers every request itself through the same handler, only marking it
        // "[proxy]" in the log, and never forwards it to the named host or opens a tunnel, as a
        // real HTTP proxy does.
        HttpServer proxy = HttpServer.create(new InetSocketAddress("127.0.0.1", 8888), 0);
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        for (HttpServer server : new HttpServer[] {http, proxy, https}) {
            boolean viaProxy = server == proxy;
            server.createContext("/", exchange -> {
                try {
                    handle(exchange, viaProxy);
                } catch (Exception e) {
                    System.out.println("stub: error " + e);
                    send(exchange, 500, "text/plain", e.toString());
                } finally {
                    exchange.close();
                }
            });
            server.setExecutor(Executors.newCachedThreadPool());
            server.start();
        }
        System.out.println("stub: listening on 127.0.0.1:80, :443 and :8888 (proxy)");
    }

    static SSLContext sslContext() throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(STUBS.resolve("stub-keystore.p12").toFile())) {
            keyStore.load(in, KEYSTORE_PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, KEYSTORE_PASSWORD.toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }

    static void handle(HttpExchange exchange, boolean viaProxy) throws IOException {
        URI uri = exchange.getRequestURI();
        String host = uri.isAbsolute() ? uri.getHost() : exchange.getRequestHeaders().getFirst("Host");
        host = host == null ? "" : host.replaceAll(":\\d+$", "");
        String scheme = exchange instanceof com.sun.net.httpserver.HttpsExchange ? "https" : "http";
        String path = uri.getPath();
        String query = uri.getRawQuery() == null ? "" : uri.getRawQuery();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);

        if (path.equals("/__requests")) {
            synchronized (requests) {
                send(exchange, 200, "text/plain", String.join("\n", requests));
            }
            return;
        }
        if (path.equals("/__reset")) {
            synchronized (requests) {
                requests.clear();
            }
            send(exchange, 200, "text/plain", "reset");
            return;
        }

        String line = exchange.getRequestMethod() + " " + scheme + "://" + host + path + (query.isEmpty() ? "" : "?" + query)
                + (viaProxy ? " [proxy]" : "") + (body.isEmpty() ? "" : " " + body.replace('\n', ' '));
        synchronized (requests) {
            requests.add(line);
        }
        System.out.println("stub: " + line);

        switch (host) {
            case "settings.obleno.com":
                sendFile(exchange, DATA.resolve("settings").resolve(path.replaceFirst("^/zc/", "")), "text/xml");
                break;
            case "metrics.obleno.com":
                ping(exchange, scheme, host, path, query);
                break;
            case "ads.obleno.com":
                Map<String, String> params = queryParams(query);
                if (path.equals("/www/delivery/swfIndex.php") && "AdsSetup".equals(params.get("reqType")) && params.get("zoneId") != null) {
                    sendFile(exchange, DATA.resolve("vast").resolve(params.get("zoneId") + ".xml"), "text/xml");
                } else {
                    send(exchange, 404, "text/plain", "no ad");
                }
                break;
            case "companion.obleno.com":
                Map<String, String> companion = queryParams(query);
                send(exchange, 200, "text/html", "<html><body><p>Companion for zone " + companion.get("zoneId")
                        + " in context " + companion.get("context") + "</p></body></html>");
                break;
            case "tracking.obleno.com":
            case "sonar.obleno.com":
                send(exchange, 200, "text/plain", "ok");
                break;
            case "events.example":
                ixberia(exchange, path, query, body);
                break;
            default:
                send(exchange, 404, "text/plain", "unknown host " + host);
        }
    }

    /** A ping without a session is sent to a new one; a ping with one is counted for it. */
    static void ping(HttpExchange exchange, String scheme, String host, String path, String query) throws IOException {
        String session = queryParams(query).get("listeningSessionID");
        if (session == null) {
            String location = scheme + "://" + host + path + "?" + (query.isEmpty() ? "" : query + "&")
                    + "listeningSessionID=" + sessions.incrementAndGet();
            exchange.getResponseHeaders().set("Location", location);
            send(exchange, 302, "text/plain", "");
        } else {
            int count;
            synchronized (pingsBySession) {
                count = pingsBySession.merge(session, 1, Integer::sum);
            }
            send(exchange, 200, "text/plain", "ping " + count + " for session " + session);
        }
    }

    /** The Ixberia API: credentials from the Authorization header and the body must match a partner. */
    static void ixberia(HttpExchange exchange, String path, String query, String body) throws IOException {
        Properties partners = new Properties();
        try (InputStream in = Files.newInputStream(DATA.resolve("ixberia").resolve("partners.properties"))) {
            partners.load(in);
        }
        String auth = String.valueOf(exchange.getRequestHeaders().getFirst("Authorization"));
        String partnerId = match(auth, "partnerId=\"([^\"]*)\"");
        String secret = match(auth, "partnerSecret=\"([^\"]*)\"");
        boolean known = partnerId != null && secret != null && secret.equals(partners.getProperty(partnerId + ".secret"))
                && partnerId.equals(jsonString(body, "partnerId")) && secret.equals(jsonString(body, "partnerSecret"));
        if (!known) {
            send(exchange, 401, "application/json", "{\"response\":\"unauthorized\"}");
            return;
        }
        if (!query.equals("v1")) {
            send(exchange, 404, "application/json", "{\"response\":\"unknown version\"}");
            return;
        }
        switch (path) {
            case "/getAppInfo": {
                StringBuilder competitors = new StringBuilder();
                String[] names = partners.getProperty(partnerId + ".competitors", "").split(",");
                for (int i = 0; i < names.length; i++) {
                    if (!names[i].isEmpty()) {
                        competitors.append(competitors.length() == 0 ? "" : ",")
                                .append("{\"id\":").append(i).append(",\"name\":\"").append(names[i]).append("\"}");
                    }
                }
                send(exchange, 200, "application/json", "{\"response\":\"ok\",\"senderId\":\"" + partners.getProperty(partnerId + ".senderId")
                        + "\",\"competitorList\":[" + competitors + "]}");
                break;
            }
            case "/logEvent":
                send(exchange, 200, "application/json", "{\"response\":\"ok\"}");
                break;
            case "/getPortrait": {
                Path forDevice = DATA.resolve("ixberia").resolve("portrait-" + partnerId + "-" + jsonString(body, "deviceId") + ".json");
                sendFile(exchange, Files.exists(forDevice) ? forDevice : DATA.resolve("ixberia").resolve("portrait-" + partnerId + ".json"),
                        "application/json");
                break;
            }
            default:
                send(exchange, 404, "application/json", "{\"response\":\"unknown call\"}");
        }
    }

    static String match(String text, String regex) {
        Matcher m = Pattern.compile(regex).matcher(text);
        return m.find() ? m.group(1) : null;
    }

    /** A top-level string value of a flat JSON body, as org.json writes it. */
    static String jsonString(String json, String key) {
        String value = match(json, "\"" + Pattern.quote(key) + "\":\"((?:[^\"\\\\]|\\\\.)*)\"");
        return value == null ? null : value.replace("\\/", "/").replace("\\\"", "\"");
    }

    static Map<String, String> queryParams(String query) {
        Map<String, String> params = new HashMap<>();
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(pair.substring(0, eq), java.net.URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    static void sendFile(HttpExchange exchange, Path file, String type) throws IOException {
        if (file.normalize().startsWith(DATA.normalize()) && Files.isRegularFile(file)) {
            send(exchange, 200, type, Files.readString(file));
        } else {
            send(exchange, 404, "text/plain", "not found");
        }
    }

    /**
     * Compresses the body when the request accepts exactly gzip or deflate and the body has at least
     * 20 bytes; as common servers do, shorter bodies go out plain.
     */
    static void send(HttpExchange exchange, int status, String type, String text) throws IOException {
        byte[] body = text.getBytes(StandardCharsets.UTF_8);
        String encoding = exchange.getRequestHeaders().getFirst("Accept-Encoding");
        if (("gzip".equals(encoding) || "deflate".equals(encoding)) && body.length >= 20) {
            ByteArrayOutputStream compressed = new ByteArrayOutputStream();
            try (OutputStream out = "gzip".equals(encoding) ? new GZIPOutputStream(compressed) : new DeflaterOutputStream(compressed)) {
                out.write(body);
            }
            body = compressed.toByteArray();
            exchange.getResponseHeaders().set("Content-Encoding", encoding);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            exchange.getResponseBody().write(body);
        }
    }
}
