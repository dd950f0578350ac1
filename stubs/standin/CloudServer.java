package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the network server (software update and cloud upload), which can't be had here.
 * HTTP on loopback:
 * GET /version answers the newest software version it was started with, as text;
 * POST /upload?project=P&amp;file=F stores the request body as folder/P/F and answers OK.
 *
 * From the command line: java standin.CloudServer [port] [version] [folder]
 */
public class CloudServer {
    private final HttpServer server;
    private final File folder;
    public volatile String version;

    public CloudServer(int port, String version, File folder) throws IOException {
        this.version = version;
        this.folder = folder;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/version", this::version);
        server.createContext("/upload", this::upload);
        server.start();
    }

    /** host:port as the app stores it in sysPara.strServIP. */
    public String address() {
        return "127.0.0.1:" + server.getAddress().getPort();
    }

    private void version(HttpExchange exchange) throws IOException {
        answer(exchange, 200, version);
    }

    private void upload(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<String, String>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(pair.substring(0, eq),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8.name()));
            }
        }
        String project = query.get("project");
        String file = query.get("file");
        if (!"POST".equals(exchange.getRequestMethod()) || project == null || file == null) {
            answer(exchange, 400, "project and file expected");
            return;
        }
        File target = new File(new File(folder, project), file);
        target.getParentFile().mkdirs();
        try (InputStream in = exchange.getRequestBody()) {
            Files.write(target.toPath(), in.readAllBytes());
        }
        answer(exchange, 200, "OK");
    }

    private static void answer(HttpExchange exchange, int code, String text) throws IOException {
        byte[] body = text.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public void close() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        String version = args.length > 1 ? args[1] : "1.0.0";
        File folder = new File(args.length > 2 ? args[2] : "uploads");
        CloudServer server = new CloudServer(port, version, folder);
        System.out.println("cloud server on " + server.address() + ", files to " + folder);
    }
}
