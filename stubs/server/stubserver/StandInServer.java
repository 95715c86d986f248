/*
 * Stand-in for the two services the app calls, which can't be had here: the news service
 * (POST pay-service/wxapp/getReadInfo, and the thumbnails its items name) and the config service
 * (GET pay-service/manager/checkConfig/). It serves what stubs/data/services.txt holds. Point the
 * app at it with the system property eyeshield.server=http://127.0.0.1:PORT/.
 * Run alone: java stubs/server/stubserver/StandInServer.java [port] [data folder]
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StandInServer {
    private final File dataDir;
    private final List<String[]> news = new ArrayList<>();
    private final Map<String, String> showAd = new HashMap<>();
    private int pageSize = 5;
    private HttpServer server;

    public StandInServer(File dataDir) throws IOException {
        this.dataDir = dataDir;
        for (String line : Files.readAllLines(new File(dataDir, "services.txt").toPath(), StandardCharsets.UTF_8)) {
            String[] words = line.trim().split(" ", 2);
            if (words[0].equals("pageSize")) {
                pageSize = Integer.parseInt(words[1]);
            } else if (words[0].equals("showad")) {
                String[] setting = words[1].split(" ");
                showAd.put(setting[0], setting[1]);
            } else if (words[0].equals("news")) {
                // id|title|name|time|thumbnail, highest id first
                news.add(words[1].split("\\|"));
            }
        }
        news.sort((a, b) -> Integer.parseInt(b[0]) - Integer.parseInt(a[0]));
    }

    /** Starts on the port (0 picks a free one) and returns the port it listens on. */
    public int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/pay-service/wxapp/getReadInfo", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                int lastId = Integer.parseInt(query(exchange).getOrDefault("lastID", "0"));
                StringBuilder list = new StringBuilder();
                int count = 0;
                for (String[] item : news) {
                    if (Integer.parseInt(item[0]) < lastId && count < pageSize) {
                        list.append(count++ == 0 ? "" : ",").append("{\"id\":").append(item[0])
                                .append(",\"title\":").append(quote(item[1])).append(",\"name\":").append(quote(item[2]))
                                .append(",\"time\":").append(quote(item[3])).append(",\"thumUrl\":").append(quote(item[4]))
                                .append(",\"contentUrl\":\"\"}");
                    }
                }
                reply(exchange, 200, "application/json", ("{\"list\":[" + list + "]}").getBytes(StandardCharsets.UTF_8));
            }
        });
        server.createContext("/pay-service/thumb/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                File file = new File(dataDir, exchange.getRequestURI().getPath().substring("/pay-service/".length()));
                if (file.isFile()) {
                    reply(exchange, 200, "image/png", Files.readAllBytes(file.toPath()));
                } else {
                    reply(exchange, 404, "text/plain", new byte[0]);
                }
            }
        });
        server.createContext("/pay-service/manager/checkConfig/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String value = showAd.getOrDefault(query(exchange).get("channel"), "0");
                reply(exchange, 200, "application/json", ("{\"showad\":" + value + "}").getBytes(StandardCharsets.UTF_8));
            }
        });
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> params = new HashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                String[] kv = pair.split("=", 2);
                params.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        return params;
    }

    private static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static void reply(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        File data = new File(args.length > 1 ? args[1] : "stubs/data");
        port = new StandInServer(data).start(port);
        System.out.println("stand-in serving " + data + " at http://127.0.0.1:" + port + "/");
    }
}
