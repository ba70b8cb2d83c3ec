/*
 * Keeps one static application context, an extras map and at most one loopback server socket,
 * guarded by the class lock. A single daemon thread accepts one connection at a time, reads only
 * the request line and answers with a JSON body over HTTP/1.0 before closing the connection.
 * start() does nothing until init() has stored a context. shutDown() ends the loop by closing the
 * socket the thread is blocked on.
 */
package com.belsaro.debugdb;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Debug database server. init() records the application (the debug endpoint it is also given is
 * not used). start() opens a small HTTP server on the loopback interface only (an ephemeral port,
 * logged when it starts) that answers:
 * <ul>
 * <li>GET / : library version, extras (addExtra) and the app's database names;</li>
 * <li>GET /db/NAME : the tables of database NAME with their row counts.</li>
 * </ul>
 * shutDown() closes it. Every call is safe before init() and when already started/stopped.
 */
public class DebugDB {

    private static final String TAG = "DebugDB";
    private static final String LIBRARY_VERSION = "1.0.0";

    private static Context sContext;
    /**
     * Insertion-ordered, so extras appear in the JSON in the order they were first added; a
     * repeated key replaces its value in place.
     */
    private static final Map<String, String> sExtras = new LinkedHashMap<>();
    private static ServerSocket sServer;
    private static Thread sThread;

    private DebugDB() {
    }

    public static synchronized void init(Context context, String host, int port) {
        // Prefers the application context and falls back to the passed one only when that is null;
        // host and port are not stored.
        sContext = context == null ? null : context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized void addExtra(String key, String value) {
        if (key != null) sExtras.put(key, value);
    }

    public static synchronized Map<String, String> getExtras() {
        // A copy taken under the lock, so the server thread can turn it into JSON while addExtra
        // keeps changing the map.
        return new LinkedHashMap<>(sExtras);
    }

    public static String getLibraryVersion() {
        return LIBRARY_VERSION;
    }

    public static synchronized boolean isRunning() {
        return sServer != null && !sServer.isClosed();
    }

    public static synchronized void start() {
        if (sContext == null || isRunning()) return;
        try {
            // Port 0 lets the system pick a free port; up to 4 pending connections are queued, on
            // the loopback address only.
            final ServerSocket server = new ServerSocket(0, 4, InetAddress.getLoopbackAddress());
            sServer = server;
            // The thread is handed this socket instead of reading sServer, so after shutDown() and
            // a new start() an old thread never serves the new socket.
            sThread = new Thread(() -> serve(server), "DebugDB");
            sThread.setDaemon(true);
            sThread.start();
            Log.d(TAG, "started on 127.0.0.1:" + server.getLocalPort());
        } catch (Exception e) {
            Log.e(TAG, "start failed", e);
            sServer = null;
        }
    }

    public static synchronized void shutDown() {
        if (sServer != null) {
            try {
                sServer.close();
            } catch (Exception ignore) {
            }
        }
        // Cleared even when close() throws, so isRunning() is false and start() can open a new
        // server.
        sServer = null;
        sThread = null;
    }

    private static void serve(ServerSocket server) {
        // close() from shutDown() makes accept() throw; the loop then sees the closed socket and
        // the thread ends.
        while (!server.isClosed()) {
            try (Socket socket = server.accept()) {
                BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
                String requestLine = in.readLine();
                String line;
                // Headers are read up to the blank line and discarded; a request body is never
                // read.
                while ((line = in.readLine()) != null && !line.isEmpty()) {
                    // skip headers
                }
                int status = 200;
                String body;
                try {
                    body = answer(requestLine);
                    // answer() returns null for empty or non-GET requests, unknown paths and
                    // missing databases, all sent as 404.
                    if (body == null) {
                        status = 404;
                        body = "{\"error\":\"not found\"}";
                    }
                } catch (Exception e) {
                    status = 500;
                    // The body is the message as a JSON string literal; a null message becomes the
                    // quoted text null.
                    body = JSONObject.quote(String.valueOf(e.getMessage()));
                }
                byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
                OutputStream out = socket.getOutputStream();
                // Content-Length counts the UTF-8 bytes, not the characters, so non-ASCII names
                // keep it right.
                out.write(("HTTP/1.0 " + status + (status == 200 ? " OK" : " Error") + "\r\nContent-Type: application/json; charset=utf-8\r\n"
                        + "Content-Length: " + bytes.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.UTF_8));
                out.write(bytes);
                out.flush();
            } catch (Exception e) {
                // Exceptions after the socket closed come from shutDown() and are not logged.
                if (!server.isClosed()) Log.e(TAG, "request failed", e);
            }
        }
    }

    private static String answer(String requestLine) throws Exception {
        if (requestLine == null) return null;
        // A request line looks like GET /db/app.db HTTP/1.1; only the method and path are used,
        // and a query string stays part of the path.
        String[] parts = requestLine.split(" ");
        if (parts.length < 2 || !"GET".equals(parts[0])) return null;
        // Percent-decoding turns /db/my%20data.db into the name my data.db.
        String path = URLDecoder.decode(parts[1], "UTF-8");
        Context ctx;
        // The context is read under the class lock because init() writes it from another thread.
        synchronized (DebugDB.class) {
            ctx = sContext;
        }
        if ("/".equals(path)) {
            JSONObject root = new JSONObject();
            root.put("version", LIBRARY_VERSION);
            root.put("extras", new JSONObject(getExtras()));
            JSONArray dbs = new JSONArray();
            for (String name : ctx.databaseList()) {
                // Skips the rollback journal, WAL and shared-memory files that databaseList()
                // lists beside each database.
                if (!name.endsWith("-journal") && !name.endsWith("-wal") && !name.endsWith("-shm")) dbs.put(name);
            }
            root.put("databases", dbs);
            return root.toString();
        }
        if (path.startsWith("/db/")) {
            String name = path.substring(4);
            // Empty names and names containing / or .. get a 404.
            if (name.isEmpty() || name.contains("/") || name.contains("..")) return null;
            File file = ctx.getDatabasePath(name);
            if (!file.exists()) return null;
            JSONObject root = new JSONObject();
            JSONArray tables = new JSONArray();
            // Opened read-only for each request and closed in the finally below even when a query
            // fails.
            SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
            try {
                Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table' ORDER BY name", null);
                try {
                    while (c.moveToNext()) {
                        String table = c.getString(0);
                        JSONObject t = new JSONObject();
                        t.put("name", table);
                        // The name is written as a double-quoted identifier with inner quotes
                        // doubled, e.g. a"b becomes "a""b".
                        Cursor cc = db.rawQuery("SELECT COUNT(*) FROM \"" + table.replace("\"", "\"\"") + "\"", null);
                        try {
                            if (cc.moveToFirst()) t.put("rows", cc.getLong(0));
                        } finally {
                            cc.close();
                        }
                        tables.put(t);
                    }
                } finally {
                    c.close();
                }
            } finally {
                db.close();
            }
            root.put("database", name);
            root.put("tables", tables);
            return root.toString();
        }
        return null;
    }
}
