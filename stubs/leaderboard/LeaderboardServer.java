/*
 * Plain leaderboard server stand-in for the build here (not part of the app): an in-memory
 * HTTP server on 127.0.0.1 that keeps each player id's best (lowest) time per puzzle and size,
 * with the latest name sent for that id.
 *   GET or POST /submit?puzzle=P&size=S&id=ID&name=N&time=MILLIS  -> "OK"
 *   GET /top?puzzle=P&size=S  -> one line per player id, fastest first: name<TAB>millis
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
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LeaderboardServer {

    static final int TOP = 50;
    // "puzzle|size" -> (player id -> its latest name and best millis)
    static final Map<String, Map<String, Entry>> boards = new HashMap<>();

    static final class Entry {
        String name;
        long time = Long.MAX_VALUE;
    }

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
        String id = q.getOrDefault("id", "");
        long time;
        try {
            time = Long.parseLong(q.getOrDefault("time", ""));
        } catch (NumberFormatException e) {
            time = -1;
        }
        if (id.isEmpty() || name.isEmpty() || time <= 0 || !q.containsKey("puzzle") || !q.containsKey("size")) {
            reply(ex, 400, "bad request\n");
            return;
        }
        synchronized (boards) {
            Entry entry = boards.computeIfAbsent(q.get("puzzle") + "|" + q.get("size"), k -> new HashMap<>())
                    .computeIfAbsent(id, k -> new Entry());
            entry.name = name;
            entry.time = Math.min(entry.time, time);
        }
        reply(ex, 200, "OK\n");
    }

    static void top(HttpExchange ex) throws IOException {
        Map<String, String> q = query(ex);
        StringBuilder sb = new StringBuilder();
        synchronized (boards) {
            List<Entry> list = new ArrayList<>(boards.getOrDefault(q.get("puzzle") + "|" + q.get("size"), new HashMap<>()).values());
            list.sort(Comparator.comparingLong(e -> e.time));
            for (int i = 0; i < list.size() && i < TOP; i++)
                sb.append(list.get(i).name).append('\t').append(list.get(i).time).append('\n');
        }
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
