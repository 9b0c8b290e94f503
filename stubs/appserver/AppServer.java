/*
 * Stand-in for the app server that WebService names (http://appserver.example:7674), which can't
 * be had here. It is not that server: a small HTTP server (the JDK's com.sun.net.httpserver) that
 * serves the files of the folder it is given, with Range and If-Range (ETag) for resumed
 * downloads, and answers GET /getAppConfig/{appId}/{versionName}/{lang}/ with
 * {"SAPPConfig": <update-config.json of that folder>}, or {"error": ...} when the folder has none.
 * Runs point appserver.example at this machine with a JVM hosts file (-Djdk.net.hosts.file).
 */
package appserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class AppServer {
    public static final int PORT = 7674;
    public static final String UPDATE_CONFIG = "update-config.json";

    private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");

    private final File folder;
    private final HttpServer server;

    public AppServer(File folder, int port) throws IOException {
        this.folder = folder.getCanonicalFile();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (path.startsWith("/getAppConfig/")) {
                answerConfig(exchange);
            } else {
                File file = new File(folder, path).getCanonicalFile();
                if (!file.isFile() || !file.getPath().startsWith(folder.getPath() + File.separator)) {
                    send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
                } else {
                    answerFile(exchange, file);
                }
            }
        } finally {
            exchange.close();
        }
    }

    private void answerConfig(HttpExchange exchange) throws IOException {
        File update = new File(folder, UPDATE_CONFIG);
        String body;
        if (update.isFile()) {
            body = "{\"SAPPConfig\":" + new String(Files.readAllBytes(update.toPath()), StandardCharsets.UTF_8) + "}";
        } else {
            body = "{\"error\":\"No configuration update available\"}";
        }
        send(exchange, 200, "application/json", body.getBytes(StandardCharsets.UTF_8));
    }

    private void answerFile(HttpExchange exchange, File file) throws IOException {
        long length = file.length();
        String etag = "\"" + Long.toHexString(length) + "-" + Long.toHexString(file.lastModified()) + "\"";
        exchange.getResponseHeaders().set("ETag", etag);
        exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
        exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");

        long start = 0;
        long end = length - 1;
        boolean partial = false;
        String range = exchange.getRequestHeaders().getFirst("Range");
        String ifRange = exchange.getRequestHeaders().getFirst("If-Range");
        Matcher matcher = range == null ? null : RANGE.matcher(range.trim());
        // A range applies unless If-Range names another version of the file.
        if (matcher != null && matcher.matches() && (ifRange == null || ifRange.equals(etag))) {
            start = Long.parseLong(matcher.group(1));
            if (!matcher.group(2).isEmpty()) {
                end = Math.min(end, Long.parseLong(matcher.group(2)));
            }
            if (start >= length || start > end) {
                exchange.getResponseHeaders().set("Content-Range", "bytes */" + length);
                exchange.sendResponseHeaders(416, -1);
                return;
            }
            partial = true;
            exchange.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + length);
        }
        long count = end - start + 1;
        exchange.sendResponseHeaders(partial ? 206 : 200, count);
        try (RandomAccessFile in = new RandomAccessFile(file, "r"); OutputStream out = exchange.getResponseBody()) {
            in.seek(start);
            byte[] buffer = new byte[8192];
            while (count > 0) {
                int read = in.read(buffer, 0, (int) Math.min(buffer.length, count));
                if (read < 0) {
                    break;
                }
                out.write(buffer, 0, read);
                count -= read;
            }
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** Serves the folder given as the first argument (default stubs/server-data) until stopped. */
    public static void main(String[] args) throws IOException {
        File folder = new File(args.length > 0 ? args[0] : "stubs/server-data");
        new AppServer(folder, PORT).start();
        System.out.println("App server stand-in serving " + folder + " on port " + PORT);
    }
}
