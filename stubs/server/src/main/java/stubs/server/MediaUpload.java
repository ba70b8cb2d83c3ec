package stubs.server;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stands in for the sync server's media upload POST /syncservermediamps: multipart/form-data, one
 * request per 512 KiB chunk (fields deviceParam, userParam, pwdParam, areaParam, idqParam, idgrParam,
 * iddParam, progressivoParam, filesegmenttot, filesegmentcount (1-based), file part "filename").
 * Chunks are kept until all have come, then joined into one ServerStore.MediaFile.
 */
final class MediaUpload {

    private final LocalServer mServer;
    private final File mStoreDir;
    private final Map<String, byte[][]> mPending = new HashMap<>();

    MediaUpload(LocalServer server, File storeDir) {
        mServer = server;
        mStoreDir = storeDir;
    }

    /** A form part: its text value or file bytes. */
    static final class Part {
        String name, filename;
        byte[] data;

        String text() {
            return new String(data, StandardCharsets.UTF_8).trim();
        }
    }

    void handle(HttpExchange ex) throws IOException, Http.Fail {
        if (!"POST".equals(ex.getRequestMethod())) throw new Http.Fail(405, "METHOD_NOT_ALLOWED", "POST only");
        Sessions.Session s = mServer.requireSession(ex);
        String ct = ex.getRequestHeaders().getFirst("Content-Type");
        if (ct == null || !ct.toLowerCase().startsWith("multipart/form-data") || !ct.contains("boundary="))
            throw new Http.Fail(400, "BAD_REQUEST", "multipart/form-data expected");
        // All text after "boundary=" is taken, so any parameter that follows becomes part of the
        // boundary; in MIME an unquoted boundary cannot hold ";" and ends there.
        String boundary = ct.substring(ct.indexOf("boundary=") + 9).trim();
        if (boundary.startsWith("\"")) boundary = boundary.substring(1, boundary.length() - 1);
        Map<String, Part> parts = parse(Http.body(ex), boundary);
        Part file = parts.get("filename");
        if (file == null || file.filename == null) throw new Http.Fail(400, "BAD_REQUEST", "file part missing");
        String user = text(parts, "userParam");
        if (!user.equalsIgnoreCase(s.username)) throw new Http.Fail(403, "INVALID_AUTH", "User does not match the session");
        int tot = num(parts, "filesegmenttot"), count = num(parts, "filesegmentcount");
        if (tot < 1 || count < 1 || count > tot) throw new Http.Fail(400, "BAD_REQUEST", "Bad segment " + count + "/" + tot);
        String device = text(parts, "deviceParam");
        int idq = num(parts, "idqParam"), idgr = num(parts, "idgrParam"), idd = num(parts, "iddParam"), progr = num(parts, "progressivoParam");
        String key = user.toLowerCase() + "|" + device + "|" + idq + "|" + idgr + "|" + idd + "|" + progr + "|" + file.filename;
        byte[] joined = null;
        synchronized (mPending) {
            byte[][] chunks = mPending.get(key);
            if (chunks == null || chunks.length != tot) {
                chunks = new byte[tot][];
                mPending.put(key, chunks);
            }
            chunks[count - 1] = file.data;
            boolean all = true;
            for (byte[] c : chunks) all &= c != null;
            if (all) {
                mPending.remove(key);
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                for (byte[] c : chunks) bos.write(c);
                joined = bos.toByteArray();
            }
        }
        if (joined != null) {
            ServerStore.MediaFile m = new ServerStore.MediaFile();
            m.user = user;
            m.deviceId = device;
            m.filename = file.filename;
            m.idq = idq;
            m.idgr = idgr;
            m.idd = idd;
            m.progressivo = progr;
            m.data = joined;
            mServer.getStore().addMedia(m);
            if (mStoreDir != null) {
                File dir = new File(mStoreDir, user.replaceAll("[^A-Za-z0-9@._-]", "_"));
                dir.mkdirs();
                String base = new File(file.filename).getName().replaceAll("[^A-Za-z0-9._-]", "_");
                Files.write(new File(dir, idq + "_" + idgr + "_" + idd + "_" + progr + "_" + base).toPath(), joined);
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("segment", count);
        o.addProperty("segments", tot);
        o.addProperty("complete", joined != null);
        Http.sendJson(ex, 200, o);
    }

    private static String text(Map<String, Part> parts, String name) {
        Part p = parts.get(name);
        return p == null ? "" : p.text();
    }

    private static int num(Map<String, Part> parts, String name) throws Http.Fail {
        try {
            return Integer.parseInt(text(parts, name));
        } catch (NumberFormatException e) {
            throw new Http.Fail(400, "BAD_REQUEST", "Field " + name + " missing or not a number");
        }
    }

    /** Splits a multipart/form-data body into its parts by name. */
    static Map<String, Part> parse(byte[] body, String boundary) throws Http.Fail {
        Map<String, Part> out = new LinkedHashMap<>();
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        if (pos < 0) throw new Http.Fail(400, "BAD_REQUEST", "boundary not found");
        while (true) {
            pos += delim.length;
            if (pos + 1 < body.length && body[pos] == '-' && body[pos + 1] == '-') break; // closing delimiter
            pos += 2; // CRLF
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), pos);
            if (headEnd < 0) throw new Http.Fail(400, "BAD_REQUEST", "part headers not ended");
            String head = new String(body, pos, headEnd - pos, StandardCharsets.UTF_8);
            int start = headEnd + 4;
            int next = indexOf(body, ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1), start);
            if (next < 0) throw new Http.Fail(400, "BAD_REQUEST", "part not ended");
            Part p = new Part();
            for (String line : head.split("\r\n")) {
                if (!line.toLowerCase().startsWith("content-disposition:")) continue;
                p.name = attr(line, "name");
                p.filename = attr(line, "filename");
            }
            p.data = java.util.Arrays.copyOfRange(body, start, next);
            if (p.name != null) out.put(p.name, p);
            pos = next + 2;
        }
        return out;
    }

    private static String attr(String line, String name) {
        String key = name + "=\"";
        int i = -1, from = 0;
        while ((i = line.indexOf(key, from)) >= 0) {
            char before = i == 0 ? ' ' : line.charAt(i - 1);
            if (before == ' ' || before == ';') break;
            from = i + 1;
        }
        if (i < 0) return null;
        int end = line.indexOf('"', i + key.length());
        return end < 0 ? null : line.substring(i + key.length(), end).replace("%22", "\"").replace("%0A", "\n").replace("%0D", "\r");
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = from; i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
            return i;
        }
        return -1;
    }
}
