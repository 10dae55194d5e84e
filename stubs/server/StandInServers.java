// Starts the stand-ins for the two servers the app talks to and these machines can't reach: the publisher
// platform (PlatformServer: accounts, api, msl, support .publisher.example and their -test twins) and the
// OctoMob core server (OctoCoreServer: core.* hosts). One HTTPS server on 127.0.0.1:443 routes each request
// by its Host header. Runs and tests point the app's hosts at 127.0.0.1 (-Djdk.net.hosts.file) and trust the
// keytool certificate (-Djavax.net.ssl.trustStore); the same certificate's PKCS12 key store, password changeit,
// is given here as -Dstandin.keystore.
package server;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.security.Security;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StandInServers {

    private static boolean started;
    private static boolean serving;

    private StandInServers() {
    }

    /**
     * Starts the server on 127.0.0.1:443 unless this class did already. When the port is taken, another
     * start (an earlier test, the console) is taken to be serving, and nothing is started.
     */
    public static synchronized void ensureStarted() {
        if (started) {
            return;
        }
        HttpsServer server;
        try {
            server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 443), 50);
        } catch (BindException e) {
            System.err.println("[platform] 127.0.0.1:443 is in use; using the stand-in already there");
            started = true;
            return;
        } catch (Exception e) {
            throw new IllegalStateException("stand-in servers: " + e, e);
        }
        try {
            server.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        } catch (Exception e) {
            server.stop(0);
            throw new IllegalStateException("stand-in servers: TLS setup failed: " + e, e);
        }
        final HttpHandler octomob = new OctoCoreServer();
        final HttpHandler platform = new PlatformServer();
        server.createContext("/", exchange -> {
            String host = exchange.getRequestHeaders().getFirst("Host");
            // Only the Host header's prefix, ignoring case, picks the handler:
            // core.publisher.example goes to OctoCoreServer, while a request with no Host header,
            // or any name that does not begin with "core", goes to PlatformServer.
            if (host != null && host.toLowerCase().startsWith("core")) {
                octomob.handle(exchange);
            } else {
                platform.handle(exchange);
            }
        });
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stand-in-server");
            t.setDaemon(true);
            return t;
        }));
        // Threads inherit the daemon flag, so the server's dispatcher, started from a daemon thread, does not
        // keep a run or test JVM alive once its own work is done.
        Thread starter = new Thread(server::start, "stand-in-server-start");
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        started = true;
        serving = true;
        System.err.println("[platform] stand-in servers listening on https://127.0.0.1:443");
    }

    private static SSLContext sslContext() throws Exception {
        String path = System.getProperty("standin.keystore");
        if (path == null) {
            throw new IllegalStateException("system property standin.keystore (PKCS12, password changeit) is not set");
        }
        char[] password = "changeit".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(path)) {
            keyStore.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, password);
        // Under Robolectric the app's HTTPS goes through Conscrypt; the server side then uses it too.
        SSLContext context = Security.getProvider("Conscrypt") != null
                ? SSLContext.getInstance("TLS", "Conscrypt")
                : SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }

    /** Runs the stand-ins alone until the process is stopped. */
    public static void main(String[] args) throws InterruptedException {
        ensureStarted();
        if (serving) {
            Thread.currentThread().join();
        }
    }
}
