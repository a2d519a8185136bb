/*
 * The replacement for the merchant back end (pay_user/*, pay_app/*) and the payment gateway
 * (pay/gateway), which can't be had here: a stand-in with its state in memory, nothing canned.
 * Its contract with the app is stubs/API.md.
 * This file: HTTP on 127.0.0.1:80 and HTTPS on 127.0.0.1:443 (every host name answered alike, by
 * path), started once per JVM, and the static hooks for tests.
 *
 * Robolectric loads this class anew in every sandbox, so nothing JVM-wide is kept in static fields:
 * the state lives in the one Store that the running servers' handlers hold, and the hooks talk to
 * it through System properties (String values only): "stubserver.started", "stubserver.generation"
 * (bumped by reset(); the servers reseed on their next request), "stubserver.version" and
 * "stubserver.sms.<phone>".
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.Provider;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StubServer {
    private static final String STARTED = "stubserver.started";
    private static final String GENERATION = "stubserver.generation";
    private static final String VERSION = "stubserver.version";
    private static final String SMS = "stubserver.sms.";
    private static final String VERBOSE = "stubserver.verbose";

    private StubServer() {}

    /** an HTTP answer */
    static final class Answer {
        final int status;
        final String type;
        final byte[] body;

        Answer(int status, String type, byte[] body) {
            this.status = status; this.type = type; this.body = body;
        }

        static Answer of(int status, String type, String body) {
            return new Answer(status, type, body.getBytes(StandardCharsets.UTF_8));
        }

        static Answer json(Map<String, Object> m) {
            return of(200, "application/json; charset=utf-8", Codec.json(m));
        }
    }

    // ---- hooks for tests (work from any class loader) ----

    /** starts the servers once per JVM: HTTP on 127.0.0.1:80, HTTPS on 127.0.0.1:443 */
    public static void start() {
        synchronized (System.getProperties()) {
            if (System.getProperty(STARTED) != null) return;
            try {
                startServers();
            } catch (Exception e) {
                throw new IllegalStateException("stub server did not start: " + e, e);
            }
            System.setProperty(STARTED, "true");
        }
    }

    /** reseeds all state (trades, users, sessions, SMS codes ...) and the update version (1) */
    public static void reset() {
        synchronized (System.getProperties()) {
            System.setProperty(GENERATION, String.valueOf(Long.parseLong(generation()) + 1));
            System.clearProperty(VERSION);
            for (String k : System.getProperties().stringPropertyNames()) if (k.startsWith(SMS)) System.clearProperty(k);
        }
    }

    /** the versionCode getversion announces (default 1, the app's own: no update) */
    public static void setVersion(int version) {
        System.setProperty(VERSION, String.valueOf(version));
    }

    /** the last SMS code sent to that phone since reset(), or null */
    public static String smsCode(String phone) {
        return System.getProperty(SMS + phone);
    }

    static String generation() {
        return System.getProperty(GENERATION, "0");
    }

    static int version() {
        try {
            return Integer.parseInt(System.getProperty(VERSION, "1"));
        } catch (NumberFormatException e) {
            return 1;
        }
    }

    static void smsSent(String phone, String code) {
        System.setProperty(SMS + phone, code);
        System.out.println("SMS to " + phone + ": " + code);
    }

    /** runs the servers until the process is stopped */
    public static void main(String[] args) throws InterruptedException {
        start();
        System.out.println("stub server: http://127.0.0.1:80 and https://127.0.0.1:443");
        Thread.currentThread().join();
    }

    // ---- plumbing ----

    private static void startServers() throws Exception {
        Store store = new Store();
        BackEnd backEnd = new BackEnd(store);
        Gateway gateway = new Gateway(store);
        HttpHandler handler = ex -> serve(ex, store, backEnd, gateway);
        AtomicInteger n = new AtomicInteger();
        // several threads: the wallet's notice comes back to this same server while it waits
        ExecutorService pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stubserver-" + n.incrementAndGet());
            t.setDaemon(true);
            return t;
        });

        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        http.createContext("/", handler);
        http.setExecutor(pool);

        String ks = System.getProperty("javax.net.ssl.trustStore");
        HttpsServer https = null;
        if (ks == null) {
            System.err.println("stubserver: no javax.net.ssl.trustStore key store given: no HTTPS");
        } else {
            char[] pw = System.getProperty("javax.net.ssl.trustStorePassword", "changeit").toCharArray();
            KeyStore keys = KeyStore.getInstance(System.getProperty("javax.net.ssl.trustStoreType", "PKCS12"));
            try (FileInputStream in = new FileInputStream(ks)) {
                keys.load(in, pw);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keys, pw);
            SSLContext ssl = sslContext();
            ssl.init(kmf.getKeyManagers(), null, null);
            https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(ssl));
            https.createContext("/", handler);
            https.setExecutor(pool);
        }
        http.start();
        if (https != null) https.start();
    }

    /**
     * Conscrypt's TLS: Robolectric puts Conscrypt first among the providers, and the JDK's own
     * SSLEngine then fails on the server side. Outside Robolectric, the JDK's TLS if Conscrypt is absent.
     */
    private static SSLContext sslContext() throws Exception {
        try {
            Provider conscrypt = (Provider) Class.forName("org.conscrypt.OpenSSLProvider").getDeclaredConstructor().newInstance();
            return SSLContext.getInstance("TLS", conscrypt);
        } catch (ReflectiveOperationException | LinkageError e) {
            return SSLContext.getInstance("TLS");
        }
    }

    private static void serve(HttpExchange ex, Store store, BackEnd backEnd, Gateway gateway) throws IOException {
        try {
            String body;
            try (InputStream in = ex.getRequestBody()) {
                body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
            String path = ex.getRequestURI().normalize().getRawPath();
            while (path.startsWith("/")) path = path.substring(1);
            while (path.endsWith("/")) path = path.substring(0, path.length() - 1);
            Map<String, String> q = Codec.query(ex.getRequestURI().getRawQuery());
            if (System.getProperty(VERBOSE) != null)
                System.out.println("stubserver: " + ex.getRequestMethod() + " " + ex.getRequestHeaders().getFirst("Host")
                        + ex.getRequestURI() + (body.isEmpty() ? "" : " " + body));
            store.syncGeneration();
            Answer a;
            if (path.equals("pay/gateway")) {
                a = gateway.gateway(body);
            } else if (path.equals("pay/wallet")) {
                if (q.get("token_id") == null && body.contains("token_id=")) q = Codec.query(body.trim());
                a = gateway.wallet(q);
            } else {
                a = backEnd.handle(path, q, body);
            }
            if (a == null) a = Answer.of(404, "application/json; charset=utf-8", Codec.json(Map.of("error", "no such path: /" + path)));
            send(ex, a);
        } catch (Throwable t) {
            t.printStackTrace();
            send(ex, Answer.of(500, "text/plain; charset=utf-8", "stub server error: " + t));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, Answer a) throws IOException {
        ex.getResponseHeaders().set("Content-Type", a.type);
        ex.sendResponseHeaders(a.status, a.body.length == 0 ? -1 : a.body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(a.body);
        }
    }
}
