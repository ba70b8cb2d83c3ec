package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Local server replacement: stands in for the app's auth gateway (https://auth-gateway.example,
 * /redirect/...) and its sync server (/syncserver JSON and binary commands, /syncservermediamps,
 * /resources, /firebase/v0/app/info, /ipinfo (the caller's address), payments /v1/..., generic /api/NAME, /maps/... files,
 * the maps routing service /maps/routing/route) and Microsoft Graph's profile /graph/v1.0/me.
 * Loopback only (127.0.0.1). Data from stubs/server/data; what the app sends is kept in getStore().
 *
 * Settings (system properties, or main's args "[port] [dataDir]"):
 *   mdc.server.port                      port, 0 = any free port (default 0); the bound port is printed
 *   mdc.server.data                      data folder (default stubs/server/data)
 *   mdc.server.portFile                  if set, the bound port is written to this file
 *   mdc.server.accessTokenLifetimeSec    access token lifetime (default: server.json, 3600)
 *   mdc.server.storeDir                  if set, joined media files are also written there
 *   mdc.server.verbose                   "true": log each request to stderr
 */
public final class LocalServer {

    public static final String PROP_PORT = "mdc.server.port";
    public static final String PROP_DATA = "mdc.server.data";
    public static final String PROP_PORT_FILE = "mdc.server.portFile";
    public static final String PROP_ACCESS_TTL = "mdc.server.accessTokenLifetimeSec";
    public static final String PROP_STORE_DIR = "mdc.server.storeDir";
    public static final String PROP_VERBOSE = "mdc.server.verbose";

    private final int mRequestedPort;
    private final ServerData mData;
    private final ServerStore mStore = new ServerStore();
    private final Sessions mSessions;
    private final JsonApi mJsonApi;
    private final SyncBinary mSyncBinary;
    private final MediaUpload mMediaUpload;
    private HttpServer mHttp;
    private ExecutorService mExecutor;
    private final boolean mVerbose = Boolean.getBoolean(PROP_VERBOSE);

    public LocalServer(File dataDir, int port) throws IOException {
        mRequestedPort = port;
        mData = new ServerData(dataDir);
        long ttl = Long.getLong(PROP_ACCESS_TTL, mData.settingLong("accessTokenLifetimeSec", 3600));
        mSessions = new Sessions(ttl * 1000L, mData.settingLong("refreshTokenLifetimeSec", 30L * 24 * 3600) * 1000L);
        mJsonApi = new JsonApi(this);
        mSyncBinary = new SyncBinary(this);
        String storeDir = System.getProperty(PROP_STORE_DIR);
        mMediaUpload = new MediaUpload(this, storeDir == null ? null : new File(storeDir));
    }

    /** A server on the data folder of the settings (or stubs/server/data) and the port of the settings (or any). */
    public static LocalServer fromSettings() throws IOException {
        return new LocalServer(defaultDataDir(), Integer.getInteger(PROP_PORT, 0));
    }

    public static File defaultDataDir() {
        String d = System.getProperty(PROP_DATA);
        if (d != null && !d.isEmpty()) return new File(d);
        File f = new File("stubs/server/data");
        if (!f.isDirectory()) f = new File("../stubs/server/data");
        return f;
    }

    public synchronized LocalServer start() throws IOException {
        if (mHttp != null) return this;
        mHttp = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), mRequestedPort), 0);
        mExecutor = Executors.newFixedThreadPool(8);
        mHttp.setExecutor(mExecutor);
        mHttp.createContext("/", this::handle);
        mHttp.start();
        return this;
    }

    public synchronized void stop() {
        if (mHttp == null) return;
        mHttp.stop(0);
        mExecutor.shutdownNow();
        try {
            mExecutor.awaitTermination(5, TimeUnit.SECONDS);
        } catch (InterruptedException ignored) {
            Thread.currentThread().interrupt();
        }
        mHttp = null;
    }

    public synchronized int getPort() {
        return mHttp == null ? -1 : mHttp.getAddress().getPort();
    }

    /** http://127.0.0.1:PORT (no trailing slash): the syncUrl the gateway hands out. */
    public String getBaseUrl() {
        // The URLs handed out use plain HTTP on loopback, while the gateway this stands in for is
        // reached over HTTPS.
        return "http://127.0.0.1:" + getPort();
    }

    public ServerStore getStore() {
        return mStore;
    }

    public ServerData getData() {
        return mData;
    }

    public Sessions getSessions() {
        return mSessions;
    }

    /** Every access token issued so far becomes expired: the next call answers SESSION_EXPIRED. */
    public void expireAccessTokens() {
        mSessions.expireAccessTokens();
    }

    /** The session of the request's bearer token; Fail SESSION_EXPIRED (401) when it has expired. */
    Sessions.Session requireSession(HttpExchange ex) throws Http.Fail {
        return mJsonApi.session(ex);
    }

    /** Replaces ${baseUrl} in a data value with this server's base URL. */
    String expand(String v) {
        return v == null ? "" : v.replace("${baseUrl}", getBaseUrl());
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String method = ex.getRequestMethod();
        if (mVerbose) System.err.println("[server] " + method + " " + ex.getRequestURI());
        try {
            if (path.startsWith("/redirect/") || (path.startsWith("/syncserver/") && !path.equals("/syncserver/"))
                    || path.startsWith("/firebase/") || path.startsWith("/v1/") || path.startsWith("/api/")) {
                mJsonApi.handle(ex, path);
            } else if (path.equals("/graph/v1.0/me")) {
                mJsonApi.graphMe(ex);
            } else if (path.equals("/ipinfo")) {
                mJsonApi.ipInfo(ex);
            } else if (path.equals("/syncserver") || path.equals("/syncserver/")) {
                mSyncBinary.handle(ex);
            } else if (path.equals("/syncservermediamps")) {
                mMediaUpload.handle(ex);
            } else if (path.startsWith("/resources/")) {
                serveFile(ex, new File(mData.getDir(), "resources"), path.substring("/resources/".length()));
            } else if (path.equals("/maps/livedata/api/state")) { // the maps live data state call
                new LiveState(mData.getDir()).handle(ex);
            } else if (path.equals("/maps/routing/route")) { // the maps routing service
                new Routing(mData.getDir()).handle(ex);
            } else if (path.startsWith("/maps/")) {
                serveFile(ex, new File(mData.getDir(), "maps"), path.substring("/maps/".length()));
            } else {
                throw new Http.Fail(404, "NOT_FOUND", "No such endpoint: " + path);
            }
        } catch (Http.Fail f) {
            if (mVerbose) System.err.println("[server]   -> " + f.code + " " + f.status);
            Http.sendError(ex, f);
        } catch (Exception e) {
            e.printStackTrace();
            Http.sendError(ex, new Http.Fail(500, "GENERAL", String.valueOf(e)));
        }
    }

    private void serveFile(HttpExchange ex, File root, String rel) throws IOException, Http.Fail {
        if (!"GET".equals(ex.getRequestMethod()))
            throw new Http.Fail(405, "METHOD_NOT_ALLOWED", "GET only");
        File f = new File(root, java.net.URLDecoder.decode(rel, "UTF-8"));
        String canonRoot = root.getCanonicalPath() + File.separator;
        if (!f.getCanonicalPath().startsWith(canonRoot) || !f.isFile())
            throw new Http.Fail(404, "NOT_FOUND", "No such resource: " + rel);
        String type = Files.probeContentType(f.toPath());
        Http.send(ex, 200, type == null ? "application/octet-stream" : type, Files.readAllBytes(f.toPath()));
    }

    /** Runs the server until killed. Args: [port] [dataDir]. */
    public static void main(String[] args) throws Exception {
        if (args.length > 0) System.setProperty(PROP_PORT, args[0]);
        if (args.length > 1) System.setProperty(PROP_DATA, args[1]);
        final LocalServer server = fromSettings().start();
        String portFile = System.getProperty(PROP_PORT_FILE);
        if (portFile != null && !portFile.isEmpty())
            Files.write(new File(portFile).toPath(), String.valueOf(server.getPort()).getBytes(StandardCharsets.UTF_8));
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        System.out.println("LocalServer listening on " + server.getBaseUrl() + " (data " + server.getData().getDir().getAbsolutePath() + ")");
        System.out.flush();
        Thread.currentThread().join();
    }
}
