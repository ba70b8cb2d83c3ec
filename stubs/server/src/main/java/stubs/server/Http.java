/*
 * Reads request bodies as JSON objects and writes responses for the local server's handlers. A
 * handler throws Fail, and sendError answers it with status, message, a counter-based traceId
 * (trace-1, trace-2, ...) and data. send closes the exchange after writing, and a 204 or a null
 * body goes out with no content.
 */
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicLong;

/** HTTP helpers of the local server replacement (stands in for the servers' web layer). */
final class Http {

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final AtomicLong TRACE = new AtomicLong();

    /** Thrown by handlers to answer with a RespError body. */
    static final class Fail extends Exception {
        final int code;
        final String status;
        final JsonObject data;

        Fail(int code, String status, String message) {
            this(code, status, message, new JsonObject());
        }

        Fail(int code, String status, String message, JsonObject data) {
            super(message);
            this.code = code;
            this.status = status;
            this.data = data == null ? new JsonObject() : data;
        }
    }

    private Http() {
    }

    static byte[] body(HttpExchange ex) throws IOException {
        InputStream in = ex.getRequestBody();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        return out.toByteArray();
    }

    /** The request body as a JSON object ({} when empty); Fail 400 when it isn't JSON. */
    static JsonObject json(HttpExchange ex) throws IOException, Fail {
        String s = new String(body(ex), StandardCharsets.UTF_8).trim();
        if (s.isEmpty()) return new JsonObject();
        try {
            JsonElement e = JsonParser.parseString(s);
            if (!e.isJsonObject()) throw new Fail(400, "BAD_REQUEST", "JSON object expected");
            return e.getAsJsonObject();
        } catch (com.google.gson.JsonParseException e) {
            throw new Fail(400, "BAD_REQUEST", "Body is not JSON");
        }
    }

    static String str(JsonObject o, String name) {
        JsonElement e = o == null ? null : o.get(name);
        return (e == null || e.isJsonNull()) ? "" : (e.isJsonPrimitive() ? e.getAsString() : e.toString());
    }

    static void send(HttpExchange ex, int code, String contentType, byte[] data) throws IOException {
        if (contentType != null) ex.getResponseHeaders().set("Content-Type", contentType);
        ex.getResponseHeaders().set("X-QueueAndExecTime", "0");
        if (code == 204 || data == null) {
            ex.sendResponseHeaders(code, -1);
        } else {
            ex.sendResponseHeaders(code, data.length);
            OutputStream os = ex.getResponseBody();
            os.write(data);
            os.close();
        }
        ex.close();
    }

    static void sendJson(HttpExchange ex, int code, JsonElement body) throws IOException {
        send(ex, code, "application/json; charset=utf-8", GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    /** RespError body {status, message, traceId, data}; data is always present. */
    static void sendError(HttpExchange ex, Fail f) throws IOException {
        JsonObject o = new JsonObject();
        o.addProperty("status", f.status);
        o.addProperty("message", f.getMessage());
        o.addProperty("traceId", "trace-" + TRACE.incrementAndGet());
        o.add("data", f.data);
        sendJson(ex, f.code, o);
    }
}
