/*
 * Runs an HTTP server bound to the loopback address on a four-thread daemon pool, for the
 * simulated servers in this package to register their handlers on through server() before start().
 * Helpers read a request body as UTF-8, take the operation from the last path segment and send a
 * JSON reply. Each log line goes to standard output, to a temp-directory file cleared at
 * construction, and to a memory list capped at 500 lines.
 */
package com.zalnelio.cloudsim;

/*
 * Small shared part of the two server stand-ins in this package (LuCloudServer for the
 * account/device cloud, LuRouterApiServer for the 4G-router API): an HTTP server on 127.0.0.1 and
 * a log that goes to System.out, to a file in the temp dir and to memory for tests.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

final class SimHttp {

    private static final int MAX_LOG_LINES = 500;

    private final String mName;
    private final HttpServer mServer;
    private final ExecutorService mExecutor;
    private final List<String> mLog = new ArrayList<>();
    private final String mLogPath;

    SimHttp(String name, int port) throws IOException {
        mName = name;
        mLogPath = System.getProperty("java.io.tmpdir") + "/" + name + ".log";
        new java.io.File(mLogPath).delete();
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 16);
        mExecutor = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, name);
            t.setDaemon(true);
            return t;
        });
        mServer.setExecutor(mExecutor);
    }

    HttpServer server() {
        return mServer;
    }

    int port() {
        return mServer.getAddress().getPort();
    }

    void start() {
        mServer.start();
        log("listening on 127.0.0.1:" + port() + ", log " + mLogPath);
    }

    void stop() {
        mServer.stop(0);
        mExecutor.shutdownNow();
        log("stopped");
    }

    synchronized void log(String line) {
        String text = "[" + mName + "] " + line;
        System.out.println(text);
        mLog.add(line);
        if (mLog.size() > MAX_LOG_LINES) {
            mLog.remove(0);
        }
        try (FileWriter writer = new FileWriter(mLogPath, true)) {
            writer.write(text + "\n");
        } catch (IOException e) {
            // the in-memory log still has it
        }
    }

    synchronized List<String> logLines() {
        return new ArrayList<>(mLog);
    }

    static String readBody(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    static void send(HttpExchange exchange, int status, String contentType, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
        exchange.close();
    }

    static void sendJson(HttpExchange exchange, String json) throws IOException {
        send(exchange, 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }

    /** The operation is the last part of the path: "/api/app/getDevInfo" -> "getDevInfo". */
    static String operation(HttpExchange exchange) {
        String path = exchange.getRequestURI().getPath();
        return path.substring(path.lastIndexOf('/') + 1);
    }
}
