package stubs.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stands in for the sync server's database: users, areas, activation tokens, the tables it sends to
 * the app (questionnaires, questions, answersitems, tabgen lookup tables, config, translations,
 * scripts), read from the JSON files under stubs/server/data.
 * Users are copied into memory: password changes and signups change the copy, never the files.
 */
public final class ServerData {

    /** A user of the sync server (users.json). */
    public static final class User {
        public String username;
        public String password;
        public String area;
        public boolean passwordExpired;
        public String passwordExpirationUtc;
        public boolean guest;
        public List<OAuth> oauth = new ArrayList<>();
        public JsonObject profile = new JsonObject();
        public JsonObject loginExtraData;
    }

    /** An id token a sign-in provider gives for a user. */
    public static final class OAuth {
        public String authProvider;
        public String authIdToken;
    }

    /** An activation token (activations.json). */
    public static final class Activation {
        public String token;
        public String username;
        public String authProvider;
        public String authIdToken;
        public boolean used;
    }

    /** An area (areas.json). */
    public static final class Area {
        public String area;
        public String description;
        public List<String> selfSignupDomains = new ArrayList<>();
        public List<String> topics = new ArrayList<>();
    }

    /** One table the server sends (tables/NAME.json). */
    public static final class TableDef {
        public String name;
        public List<String> fields = new ArrayList<>();
        public List<Integer> types = new ArrayList<>();
        public List<String> keys = new ArrayList<>();
        public List<JsonObject> rows = new ArrayList<>();
        /** sent in CMD_TABGEN steps instead of in the CMD_SYNCDATA reply */
        public boolean stepped;
    }

    /** A server function for CMD_FUNCTION (functions.json). */
    public static final class Function {
        public String name;
        public String kind;
        public String table;
        public String description;
    }

    private static final Gson GSON = new Gson();

    private final File mDir;
    private JsonObject mSettings;
    private final Map<String, User> mUsers = new LinkedHashMap<>();
    private final List<Area> mAreas = new ArrayList<>();
    private final List<Activation> mActivations = new ArrayList<>();
    private final Map<String, TableDef> mTables = new LinkedHashMap<>();
    private final Map<String, Function> mFunctions = new LinkedHashMap<>();
    private long mVersion;
    private long mUpdatedTs;

    public ServerData(File dir) throws IOException {
        mDir = dir;
        reload();
    }

    /** Reads every data file again (users' in-memory changes are lost). */
    public synchronized void reload() throws IOException {
        mSettings = readJson("server.json").getAsJsonObject();
        mUsers.clear();
        for (JsonElement e : readJson("users.json").getAsJsonArray()) {
            User u = GSON.fromJson(e, User.class);
            if (u.profile == null) u.profile = new JsonObject();
            if (u.oauth == null) u.oauth = new ArrayList<>();
            mUsers.put(u.username.toLowerCase(), u);
        }
        mAreas.clear();
        for (JsonElement e : readJson("areas.json").getAsJsonArray()) mAreas.add(GSON.fromJson(e, Area.class));
        mActivations.clear();
        for (JsonElement e : readJson("activations.json").getAsJsonArray()) mActivations.add(GSON.fromJson(e, Activation.class));
        mFunctions.clear();
        for (JsonElement e : readJson("functions.json").getAsJsonArray()) {
            Function f = GSON.fromJson(e, Function.class);
            mFunctions.put(f.name, f);
        }
        mTables.clear();
        File[] files = new File(mDir, "tables").listFiles();
        if (files != null) {
            java.util.Arrays.sort(files);
            for (File f : files) {
                if (!f.getName().endsWith(".json")) continue;
                TableDef t = GSON.fromJson(read(f), TableDef.class);
                if (t.name == null) t.name = f.getName().substring(0, f.getName().length() - 5);
                mTables.put(t.name, t);
            }
        }
        mVersion = mSettings.has("dataVersion") ? mSettings.get("dataVersion").getAsLong() : 1;
        mUpdatedTs = mSettings.has("dataUpdatedTs") ? mSettings.get("dataUpdatedTs").getAsLong() : System.currentTimeMillis();
    }

    private JsonElement readJson(String name) throws IOException {
        return JsonParser.parseString(read(new File(mDir, name)));
    }

    private static String read(File f) throws IOException {
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
    }

    public File getDir() {
        return mDir;
    }

    public synchronized String setting(String name, String def) {
        JsonElement e = mSettings.get(name);
        return (e == null || e.isJsonNull()) ? def : e.getAsString();
    }

    public synchronized long settingLong(String name, long def) {
        JsonElement e = mSettings.get(name);
        return (e == null || e.isJsonNull()) ? def : e.getAsLong();
    }

    public synchronized List<String> settingList(String name) {
        List<String> out = new ArrayList<>();
        JsonElement e = mSettings.get(name);
        if (e != null && e.isJsonArray()) for (JsonElement x : (JsonArray) e) out.add(x.getAsString());
        return out;
    }

    public synchronized User user(String username) {
        return username == null ? null : mUsers.get(username.trim().toLowerCase());
    }

    public synchronized void addUser(User u) {
        mUsers.put(u.username.toLowerCase(), u);
    }

    public synchronized Area area(String name) {
        for (Area a : mAreas) if (a.area.equalsIgnoreCase(name)) return a;
        return null;
    }

    /** The area that lets users of the given e-mail domain sign up, or null. */
    public synchronized Area selfSignupArea(String username) {
        String u = username == null ? "" : username.trim().toLowerCase();
        int at = u.lastIndexOf('@');
        if (at < 0) return null;
        String domain = u.substring(at + 1);
        for (Area a : mAreas) for (String d : a.selfSignupDomains) if (d.equalsIgnoreCase(domain)) return a;
        return null;
    }

    public synchronized Activation activation(String token) {
        for (Activation a : mActivations) if (a.token.equals(token)) return a;
        return null;
    }

    public synchronized Activation activationByIdToken(String provider, String idToken) {
        for (Activation a : mActivations)
            if (a.authIdToken != null && a.authIdToken.equals(idToken) && (provider == null || provider.equalsIgnoreCase(a.authProvider)))
                return a;
        return null;
    }

    /** The user a sign-in provider's id token stands for: a token listed under the user in users.json,
     *  or one of the form in server.json "oauthTokenForm" for a user who lists that provider. */
    public synchronized User userByIdToken(String provider, String idToken) {
        if (idToken == null || idToken.isEmpty()) return null;
        for (User u : mUsers.values())
            for (OAuth o : u.oauth)
                if (idToken.equals(o.authIdToken) && (provider == null || provider.equalsIgnoreCase(o.authProvider))) return u;
        String form = setting("oauthTokenForm", "");
        if (!form.isEmpty() && provider != null) {
            for (User u : mUsers.values()) {
                String expected = form.replace("<PROVIDER>", provider.toUpperCase()).replace("<username>", u.username);
                if (!expected.equals(idToken)) continue;
                for (OAuth o : u.oauth) if (provider.equalsIgnoreCase(o.authProvider)) return u;
            }
        }
        return null;
    }

    public synchronized List<TableDef> tables() {
        return new ArrayList<>(mTables.values());
    }

    public synchronized TableDef table(String name) {
        return mTables.get(name);
    }

    public synchronized Function function(String name) {
        return mFunctions.get(name);
    }

    /** Version of the tables; a device that has received this version gets no tables again. */
    public synchronized long version() {
        return mVersion;
    }

    /** Marks the tables changed (a test that edits a table calls this). */
    public synchronized void touch() {
        mVersion++;
        mUpdatedTs = Math.max(mUpdatedTs + 1, System.currentTimeMillis());
    }

    /** When the tables last changed (ms): userProfile.lastUpdatedTs; dataAvailable compares with it. */
    public synchronized long updatedTs() {
        return mUpdatedTs;
    }
}
