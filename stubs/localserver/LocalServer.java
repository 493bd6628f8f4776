// Stand-in for the app's servers: one local HTTP and HTTPS server on 127.0.0.1 that answers every
// host the app calls (news, categories, credit, gift pages, activation report, user, messages,
// upgrade, resources), each through its own handler in this folder. Tests and the start command run it and
// point the app's config files at it.
package localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.interlaken.common.utils.KeyProvider;
import org.interlaken.common.utils.TextCodec;

public final class LocalServer {

    /** The server's self-signed certificate and key (CN and SAN 127.0.0.1). */
    private static final String KEYSTORE = "stubs/localserver/localhost.p12";
    private static final char[] PASSWORD = "localpass".toCharArray();

    private static LocalServer running;

    private final HttpServer http;
    private final HttpsServer https;
    private final LuckyResHandler lucky = new LuckyResHandler();

    private LocalServer() throws Exception {
        SSLContext ssl = sslContext();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        for (Map.Entry<String, HttpHandler> e : handlers(lucky).entrySet()) {
            http.createContext(e.getKey(), e.getValue());
            https.createContext(e.getKey(), e.getValue());
        }
        http.start();
        https.start();
        // The app's HTTPS clients trust this server's certificate, as they would a real host's.
        HttpsURLConnection.setDefaultSSLSocketFactory(ssl.getSocketFactory());
        SSLContext.setDefault(ssl);
    }

    /** Each path prefix and the handler that serves it; the config files name these paths. */
    private static Map<String, HttpHandler> handlers(LuckyResHandler lucky) {
        Map<String, HttpHandler> map = new LinkedHashMap<>();
        NewsHandler news = new NewsHandler();
        map.put("/news/list", news);
        map.put("/news/image/", news);
        map.put(NewsPageHandler.PATH, new NewsPageHandler());
        map.put("/category/list", new CategoryHandler());
        UserHost users = new UserHost();
        CreditHost credit = new CreditHost(users);
        map.put("/rt/", new RtHost());
        map.put("/user/", users);
        map.put("/msg/", new MessageHost(users));
        map.put("/v1/credit/", credit);
        map.put("/v1/task/", credit);
        map.put("/v1/invite/", credit);
        map.put("/v1/gift/", new GiftHost(users, credit));
        map.put(LuckyResHandler.PATH, lucky);
        map.put("/upgrade/", new UpgradeHandler());
        return map;
    }

    public static synchronized LocalServer start() {
        if (running == null) {
            try {
                running = new LocalServer();
            } catch (Exception e) {
                throw new IllegalStateException("local server did not start", e);
            }
        }
        return running;
    }

    /** "127.0.0.1:port" of the plain HTTP server. */
    public String httpHost() {
        return "127.0.0.1:" + http.getAddress().getPort();
    }

    /** "127.0.0.1:port" of the HTTPS server. */
    public String httpsHost() {
        return "127.0.0.1:" + https.getAddress().getPort();
    }

    /**
     * Writes the app's config files into its files folder, where the config readers look before
     * the shipped assets, with every host pointed at this server.
     */
    public void pointApp(File filesDir) throws IOException {
        String h = httpHost();
        String s = httpsHost();
        write(new File(filesDir, "lglobal.prop"),
                "rt.host1=" + h + "\nrt.host2=" + h + "\nrt.path=/rt/report\n"
                        + "upgrade.host1=" + h + "\nupgrade.host2=" + h + "\nupgrade.path=/upgrade/check\n"
                        + "news.host1=http://" + h + "/news/list\n"
                        + "category.host1=http://" + h + "/category/list\n"
                        + "credit.host1=" + s + "\n"
                        + "recharge.hosts=127.0.0.1\nrecharge.host=" + s + "\n"
                        + "main.host=" + s + "\ninvite.host=" + s + "\n"
                        + "net.mobile=1\n");
        write(new File(filesDir, "im_global.prop"),
                "user_host1=https://" + s + "/\nuser_host2=https://" + s + "/\n"
                        + "message_host1=https://" + s + "/\nmessage_host2=https://" + s + "/\n");
        lucky.writeConfig(filesDir, h);
    }

    static void write(File file, String text) throws IOException {
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
    }

    private static SSLContext sslContext() throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(KEYSTORE)) {
            ks.load(in, PASSWORD);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, PASSWORD);
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(ks);
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
        return ctx;
    }

    // Helpers for the handlers.

    public static byte[] readBody(HttpExchange ex) throws IOException {
        try (InputStream in = ex.getRequestBody()) {
            return in.readAllBytes();
        }
    }

    /**
     * The form in a body the app encoded with its request-body codec (TextCodec, also named
     * CryptoUtils): URL-encode(encode(encrypt(form, key))); null when it is not one.
     */
    public static Map<String, String> decodeForm(byte[] body) {
        try {
            String coded = URLDecoder.decode(new String(body, StandardCharsets.UTF_8), StandardCharsets.UTF_8);
            return parseForm(TextCodec.decrypt(TextCodec.decode(coded), KeyProvider.getKey()));
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** Parses "a=1&b=2" (URL-encoded) into a map. */
    public static Map<String, String> parseForm(String form) {
        Map<String, String> map = new LinkedHashMap<>();
        if (form == null) {
            return map;
        }
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return map;
    }

    public static void send(HttpExchange ex, int status, String contentType, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    public static void sendJson(HttpExchange ex, String json) throws IOException {
        send(ex, 200, "application/json; charset=UTF-8", json.getBytes(StandardCharsets.UTF_8));
    }
}
