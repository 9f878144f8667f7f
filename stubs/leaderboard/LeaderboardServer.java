/*
 * Plain leaderboard server stand-in for the build here (not part of the app): an in-memory
 * HTTP server on 127.0.0.1 that keeps each name's best (lowest) time per puzzle and size.
 *   GET or POST /submit?puzzle=P&size=S&name=N&time=MILLIS  -> "OK"
 *   GET /top?puzzle=P&size=S  -> one line per name, fastest first: name<TAB>millis
 * Start: java stubs/leaderboard/LeaderboardServer.java 8089
 */
package leaderboard;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LeaderboardServer {

    static final int TOP = 50;
    // "puzzle|size" -> (name -> best millis)
    static final Map<String, Map<String, Long>> boards = new HashMap<>();

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/submit", LeaderboardServer::submit);
        server.createContext("/top", LeaderboardServer::top);
        server.start();
        System.out.println("Leaderboard stand-in on 127.0.0.1:" + port);
    }

    static Map<String, String> query(HttpExchange ex) {
        Map<String, String> q = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) q.put(URLDecoder.decode(pair.substring(0, i), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
        }
        return q;
    }

    static void submit(HttpExchange ex) throws IOException {
        Map<String, String> q = query(ex);
        String name = q.getOrDefault("name", "").replaceAll("[\\t\\r\\n]", " ").trim();
        long time;
        try {
            time = Long.parseLong(q.getOrDefault("time", ""));
        } catch (NumberFormatException e) {
            time = -1;
        }
        if (name.isEmpty() || time <= 0 || !q.containsKey("puzzle") || !q.containsKey("size")) {
            reply(ex, 400, "bad request\n");
            return;
        }
        synchronized (boards) {
            boards.computeIfAbsent(q.get("puzzle") + "|" + q.get("size"), k -> new HashMap<>())
                    .merge(name, time, Math::min);
        }
        reply(ex, 200, "OK\n");
    }

    static void top(HttpExchange ex) throws IOException {
        Map<String, String> q = query(ex);
        List<Map.Entry<String, Long>> list;
        synchronized (boards) {
            list = new ArrayList<>(boards.getOrDefault(q.get("puzzle") + "|" + q.get("size"), new HashMap<>()).entrySet());
        }
        list.sort(Map.Entry.comparingByValue());
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.size() && i < TOP; i++)
            sb.append(list.get(i).getKey()).append('\t').append(list.get(i).getValue()).append('\n');
        reply(ex, 200, sb.toString());
    }

    static void reply(HttpExchange ex, int code, String body) throws IOException {
        byte[] b = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        ex.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(b);
        }
    }
}
