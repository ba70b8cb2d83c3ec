package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for the live data REST service's state call (the indoor maps live SDK, LiveDataClient /
 * LiveDataManager): GET /maps/livedata/api/state?topic=T and POST /maps/livedata/api/state {"topics":[...]}
 * answer the last live updates (data/maps/livedata/state.json) whose topic matches one asked for, MQTT style
 * ("+" one level, "#" the rest).
 */
final class LiveState {

    private final File mFile;

    LiveState(File dataDir) {
        mFile = new File(dataDir, "maps/livedata/state.json");
    }

    void handle(HttpExchange ex) throws IOException {
        List<String> topics = new ArrayList<>();
        if ("POST".equals(ex.getRequestMethod())) {
            JsonElement body = JsonParser.parseString(new String(Http.body(ex), StandardCharsets.UTF_8));
            if (body.isJsonObject() && body.getAsJsonObject().has("topics")) {
                for (JsonElement t : body.getAsJsonObject().getAsJsonArray("topics")) topics.add(t.getAsString());
            }
        } else {
            String query = ex.getRequestURI().getRawQuery();
            if (query != null) {
                for (String p : query.split("&")) {
                    // the SDK encodes the topic once into the URL template, which encodes it again
                    if (p.startsWith("topic=")) topics.add(decode(decode(p.substring(6))));
                }
            }
        }
        JsonArray answer = new JsonArray();
        if (mFile.isFile()) {
            for (JsonElement u : JsonParser.parseString(new String(Files.readAllBytes(mFile.toPath()), StandardCharsets.UTF_8)).getAsJsonArray()) {
                JsonObject update = u.getAsJsonObject();
                for (String t : topics) {
                    if (matches(t, Http.str(update, "topic"))) {
                        answer.add(update);
                        break;
                    }
                }
            }
        }
        Http.sendJson(ex, 200, answer);
    }

    private static String decode(String s) throws IOException {
        return s.indexOf('%') < 0 ? s : URLDecoder.decode(s.replace("+", "%2B"), "UTF-8");
    }

    static boolean matches(String filter, String topic) {
        String[] f = filter.split("/"), t = topic.split("/");
        for (int i = 0; i < f.length; i++) {
            if (f[i].equals("#")) return true;
            if (i >= t.length || !(f[i].equals("+") || f[i].equals(t[i]))) return false;
        }
        // Java's split drops trailing empty levels, so the filter "a/+" does not match the topic
        // "a/", while in MQTT "+" also matches that empty last level.
        return f.length == t.length;
    }
}
