/*
 * Stand-in for the score server, the game server that GameUploader posts highscores to
 * ("add": highscore[player], highscore[score], highscore[udid], highscore[country],
 * highscore[appid], ...) and asks for a player's ranks ("RankOfPlayer?country=&appid=&code=").
 * Listens on this machine at the host, port and path of the given URL (the app's
 * R.string.score_server_url), keeps the scores it is sent with the time they came in, and answers
 * <rank><person scope="d|w|m|y" rank=".." player=".." score=".."/></rank>: for the last 1, 7, 30
 * and 365 days the player's best score and its place among the players' best scores.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class ScoreServer {

    private static final String[] SCOPES = {"d", "w", "m", "y"};
    private static final long[] SCOPE_DAYS = {1, 7, 30, 365};

    private final HttpServer server;
    private final List<Map<String, String>> scores = new ArrayList<>();

    public ScoreServer(String url) throws IOException {
        URI uri = URI.create(url);
        server = HttpServer.create(new InetSocketAddress(uri.getHost(), uri.getPort()), 0);
        server.createContext(uri.getPath() + "add", exchange -> {
            Map<String, String> score = params(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            score.put("time", String.valueOf(System.currentTimeMillis()));
            synchronized (scores) {
                scores.add(score);
            }
            answer(exchange, "OK");
        });
        server.createContext(uri.getPath() + "RankOfPlayer", exchange -> {
            answer(exchange, ranks(params(exchange.getRequestURI().getRawQuery())));
        });
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private String ranks(Map<String, String> query) {
        StringBuilder xml = new StringBuilder("<rank>");
        for (int i = 0; i < SCOPES.length; i++) {
            long since = System.currentTimeMillis() - SCOPE_DAYS[i] * 24 * 3600 * 1000;
            // best score per player in the scope
            Map<String, Map<String, String>> best = new HashMap<>();
            synchronized (scores) {
                for (Map<String, String> score : scores) {
                    if (Long.parseLong(score.get("time")) < since
                            || !Objects.equals(score.get("highscore[appid]"), query.get("appid"))
                            || !Objects.equals(score.get("highscore[country]"), query.get("country"))) {
                        continue;
                    }
                    Map<String, String> old = best.get(score.get("highscore[udid]"));
                    if (old == null || value(score) > value(old)) {
                        best.put(score.get("highscore[udid]"), score);
                    }
                }
            }
            Map<String, String> mine = best.get(query.get("code"));
            if (mine == null) {
                continue;
            }
            int rank = 1;
            for (Map<String, String> other : best.values()) {
                if (value(other) > value(mine)) {
                    rank++;
                }
            }
            xml.append("<person scope=\"").append(SCOPES[i]).append("\" rank=\"").append(rank)
                    .append("\" player=\"").append(mine.getOrDefault("highscore[player]", "").replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;"))
                    .append("\" score=\"").append(value(mine)).append("\"/>");
        }
        return xml.append("</rank>").toString();
    }

    private static double value(Map<String, String> score) {
        return Double.parseDouble(score.get("highscore[score]"));
    }

    private static Map<String, String> params(String form) {
        Map<String, String> params = new HashMap<>();
        for (String pair : form == null ? new String[0] : form.split("&")) {
            int at = pair.indexOf('=');
            if (at > 0) {
                params.put(URLDecoder.decode(pair.substring(0, at), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(at + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    private static void answer(HttpExchange exchange, String text) throws IOException {
        byte[] answer = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        exchange.sendResponseHeaders(200, answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }
}
