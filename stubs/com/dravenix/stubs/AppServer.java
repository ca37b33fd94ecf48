package com.dravenix.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the service-alert feed and the version-check server, which can't be reached from
 * here. An HTTPS server on 127.0.0.1 that answers the two paths Constants use:
 * /mobile/service-alert.html with the alert markup and /mobile/android-version.json with
 * {"currentAndroidAppVersion": "N"}, both as a run sets them (nothing is served before that: an
 * empty body). Starting it sets the system property dravenix.host to localhost:PORT, which
 * Constants read when first loaded. Its certificate is the localhost key in a PKCS12 keystore
 * (stubs/localhost.p12, password changeit), the file the run also names as javax.net.ssl.trustStore.
 *
 * Run alone: java com.dravenix.stubs.AppServer PORT ALERT_MARKUP_FILE VERSION [KEYSTORE]
 */
public class AppServer {

    public static final String HOST_PROPERTY = "dravenix.host";
    public static final String ALERTS_PATH = "/mobile/service-alert.html";
    public static final String VERSION_PATH = "/mobile/android-version.json";
    private static final char[] PASSWORD = "changeit".toCharArray();

    private final HttpsServer server;
    private volatile String alertMarkup = "";
    private volatile String version;

    /**
     * Binds the port named in dravenix.host when that is localhost:PORT (so a run can fix the
     * address before Constants are loaded), otherwise a free port.
     */
    public AppServer() throws Exception {
        this(portFromProperty(), System.getProperty("javax.net.ssl.trustStore"));
    }

    public AppServer(int port, String keyStorePath) throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStorePath)) {
            keyStore.load(in, PASSWORD);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, PASSWORD);
        SSLContext sslContext = SSLContext.getInstance("TLS");
        sslContext.init(keyManagers.getKeyManagers(), null, null);

        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(sslContext));
        server.createContext(ALERTS_PATH, exchange -> respond(exchange, "text/html", alertMarkup));
        server.createContext(VERSION_PATH, exchange -> respond(exchange, "application/json",
                version == null ? "" : "{\"currentAndroidAppVersion\": \"" + version + "\"}"));
        server.start();
        System.setProperty(HOST_PROPERTY, "localhost:" + getPort());
    }

    public void setAlertMarkup(String markup) {
        alertMarkup = markup;
    }

    public void setAndroidVersion(String version) {
        this.version = version;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private static int portFromProperty() {
        String host = System.getProperty(HOST_PROPERTY, "");
        return host.startsWith("localhost:") ? Integer.parseInt(host.substring("localhost:".length())) : 0;
    }

    private static void respond(HttpExchange exchange, String contentType, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", contentType + "; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 3) {
            System.err.println("usage: AppServer PORT ALERT_MARKUP_FILE VERSION [KEYSTORE]");
            System.exit(2);
        }
        AppServer appServer = new AppServer(Integer.parseInt(args[0]), args.length > 3 ? args[3] : "stubs/localhost.p12");
        appServer.setAlertMarkup(new String(Files.readAllBytes(Paths.get(args[1])), StandardCharsets.UTF_8));
        appServer.setAndroidVersion(args[2]);
        System.out.println("AppServer on https://localhost:" + appServer.getPort());
    }
}
