/*
 * Performs blocking HTTP GETs through one shared instance. fetch hands each request to a single
 * worker thread and waits for its body, returning null on any failure.
 */
package com.mellador.unionsdk.stats;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * HTTP GET for the config server. Android allows no network I/O on the main thread, so the
 * request runs on a worker thread and fetch waits for it.
 */
public class NetworkClient {
    private static final int TIMEOUT_MS = 10000;
    private static final NetworkClient instance = new NetworkClient();
    /**
     * There is one thread, so concurrent fetch calls run one after another.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static NetworkClient getInstance() {
        return instance;
    }

    private NetworkClient() {
    }

    /**
     * Returns the response body, or null when the request fails or the server does not answer 200.
     */
    public String fetch(final String url) {
        // Exceptions thrown inside the request come out of get wrapped. They land in the catch
        // together with timeouts, bad URLs and interruption.
        try {
            return executor.submit(new Callable<String>() {
                @Override
                public String call() throws Exception {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    // Connecting and each blocking read may each take up to 10 seconds before a
                    // timeout ends the request with null.
                    connection.setConnectTimeout(TIMEOUT_MS);
                    connection.setReadTimeout(TIMEOUT_MS);
                    try {
                        // Any status but 200 returns null without reading the body; the finally
                        // block still disconnects.
                        if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                            return null;
                        }
                        InputStream in = connection.getInputStream();
                        ByteArrayOutputStream out = new ByteArrayOutputStream();
                        byte[] buffer = new byte[4096];
                        for (int n; (n = in.read(buffer)) > 0; ) {
                            out.write(buffer, 0, n);
                        }
                        // The body is decoded as UTF-8, whatever charset the server declares.
                        return out.toString("UTF-8");
                    } finally {
                        connection.disconnect();
                    }
                }
            }).get();
        } catch (Exception e) {
            Logger.logMessage("NetworkClient", url + " : " + e);
            return null;
        }
    }
}
