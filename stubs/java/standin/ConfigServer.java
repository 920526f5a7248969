/*
 * Serves files from a folder over HTTPS behind a loopback CONNECT proxy, both bound to free
 * loopback ports by the constructor. start() must run before requests are made: it starts the
 * server, an accept loop that gives each client its own daemon tunnel thread, and the proxy and
 * trust-store properties. stop() clears only the proxy properties.
 */
package standin;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the SDK's config server: serves the JSON files under a folder by request path
 * (/union_sdk/pro/game/<gameCode>.json, /union_sdk/pro/union_ad_plans.json) over HTTPS on
 * loopback, and 404 for anything else. Its certificate, for sdk-config.example, is in
 * stubs/config-server.p12. start() points Java's standard HTTPS proxy settings at a tunnel to it
 * and trusts that certificate, so the SDK's own URLs reach it unchanged.
 */
public class ConfigServer {
    private static final Path KEYSTORE = Paths.get("stubs/config-server.p12").toAbsolutePath();
    private static final char[] PASSWORD = "standin".toCharArray();

    private final HttpsServer server;
    private final ServerSocket proxy;

    public ConfigServer(Path folder) throws IOException {
        final Path root = folder.toAbsolutePath().normalize();
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        server.createContext("/", exchange -> {
            Path file = root.resolve(exchange.getRequestURI().getPath().substring(1)).normalize();
            byte[] body = file.startsWith(root) && Files.isRegularFile(file) ? Files.readAllBytes(file) : null;
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            if (body != null) {
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
            exchange.close();
        });
        proxy = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
    }

    private static SSLContext sslContext() throws IOException {
        try (InputStream in = Files.newInputStream(KEYSTORE)) {
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            keyStore.load(in, PASSWORD);
            KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keys.init(keyStore, PASSWORD);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(keys.getKeyManagers(), null, null);
            return context;
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    public ConfigServer start() {
        server.start();
        Thread accept = new Thread(() -> {
            while (!proxy.isClosed()) {
                try {
                    Socket client = proxy.accept();
                    Thread tunnel = new Thread(() -> tunnel(client));
                    tunnel.setDaemon(true);
                    tunnel.start();
                } catch (IOException closed) {
                    return;
                }
            }
        });
        accept.setDaemon(true);
        accept.start();
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(proxy.getLocalPort()));
        System.setProperty("javax.net.ssl.trustStore", KEYSTORE.toString());
        System.setProperty("javax.net.ssl.trustStorePassword", new String(PASSWORD));
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        return this;
    }

    /**
     * Answers a CONNECT request, whatever host it names, and then relays bytes both ways between
     * the client and the HTTPS server.
     */
    private void tunnel(Socket client) {
        try (Socket c = client; Socket target = new Socket(InetAddress.getLoopbackAddress(), server.getAddress().getPort())) {
            InputStream in = c.getInputStream();
            byte[] end = "\r\n\r\n".getBytes(StandardCharsets.US_ASCII);
            for (int matched = 0; matched < end.length; ) {
                int b = in.read();
                if (b < 0) {
                    return;
                }
                // Counts how much of the blank line ending the CONNECT headers has been seen; a
                // stray \r restarts the count at 1, so \r\r\n\r\n still ends them.
                matched = b == end[matched] ? matched + 1 : (b == '\r' ? 1 : 0);
            }
            c.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            Thread back = new Thread(() -> {
                try {
                    target.getInputStream().transferTo(c.getOutputStream());
                } catch (IOException ignored) {
                    // The other direction closed the sockets.
                }
            });
            back.setDaemon(true);
            back.start();
            in.transferTo(target.getOutputStream());
        } catch (IOException ignored) {
            // The client went away.
        }
    }

    public void stop() {
        server.stop(0);
        try {
            proxy.close();
        } catch (IOException ignored) {
            // Already closed.
        }
        System.clearProperty("https.proxyHost");
        System.clearProperty("https.proxyPort");
    }
}
