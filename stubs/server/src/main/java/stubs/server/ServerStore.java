package stubs.server;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stands in for the sync server's storage of what the app sends: uploaded table rows (answers,
 * answersgroups, ...), media files, push tokens, location points, profile updates, signups,
 * generic /api posts and payment customers. Tests read it back through LocalServer.getStore().
 */
public final class ServerStore {

    /** An uploaded row: who sent it and its values by field name. */
    public static final class Row {
        public final String user;
        public final String deviceId;
        public final Map<String, String> values;

        Row(String user, String deviceId, Map<String, String> values) {
            this.user = user;
            this.deviceId = deviceId;
            this.values = values;
        }

        public String get(String field) {
            return values.get(field);
        }

        @Override
        public String toString() {
            return user + "@" + deviceId + " " + values;
        }
    }

    /** A media file joined from its chunks. */
    public static final class MediaFile {
        public String user, deviceId, filename;
        public int idq, idgr, idd, progressivo;
        public byte[] data;
    }

    /** A profile update. */
    public static final class ProfileUpdate {
        public String user;
        public JsonObject body;
    }

    /** rows by table, then by user + key values (upsert) */
    private final Map<String, LinkedHashMap<String, Row>> mTables = new LinkedHashMap<>();
    private final List<MediaFile> mMedia = new ArrayList<>();
    /** push token by user|deviceId */
    private final Map<String, String> mPushTokens = new LinkedHashMap<>();
    private final List<Row> mLocations = new ArrayList<>();
    private final List<ProfileUpdate> mProfileUpdates = new ArrayList<>();
    private final List<JsonObject> mSignups = new ArrayList<>();
    private final Map<String, List<JsonObject>> mApi = new LinkedHashMap<>();
    private final Map<String, JsonObject> mCustomers = new LinkedHashMap<>();
    /** topic -> time it was subscribed (ms), by push token */
    private final Map<String, Map<String, Long>> mTopics = new LinkedHashMap<>();
    private final Map<String, Long> mLastSend = new LinkedHashMap<>();
    private final Map<String, Long> mLastSync = new LinkedHashMap<>();

    // ------------------------------------------------------------ writers (server side)

    synchronized void putRow(String table, String user, String deviceId, List<String> keys, Map<String, String> values) {
        LinkedHashMap<String, Row> t = mTables.get(table);
        if (t == null) {
            t = new LinkedHashMap<>();
            mTables.put(table, t);
        }
        t.put(user + "|" + keys, new Row(user, deviceId, values));
    }

    synchronized void addLocation(String user, String deviceId, Map<String, String> values) {
        mLocations.add(new Row(user, deviceId, values));
    }

    synchronized void addMedia(MediaFile f) {
        mMedia.add(f);
    }

    synchronized void setPushToken(String user, String deviceId, String token) {
        mPushTokens.put(user + "|" + deviceId, token);
    }

    synchronized void addProfileUpdate(String user, JsonObject body) {
        ProfileUpdate p = new ProfileUpdate();
        p.user = user;
        p.body = body;
        mProfileUpdates.add(p);
    }

    synchronized void addSignup(JsonObject body) {
        mSignups.add(body);
    }

    synchronized void addApi(String name, JsonObject body) {
        List<JsonObject> l = mApi.get(name);
        if (l == null) {
            l = new ArrayList<>();
            mApi.put(name, l);
        }
        l.add(body);
    }

    synchronized void putCustomer(String id, JsonObject c) {
        mCustomers.put(id, c);
    }

    /** Topics the cloud holds for a push token, with the time each was subscribed; seeded by the caller when absent. */
    synchronized Map<String, Long> topics(String token, List<String> seed) {
        Map<String, Long> t = mTopics.get(token);
        if (t == null) {
            t = new LinkedHashMap<>();
            long now = System.currentTimeMillis();
            for (String topic : seed) t.put(topic, now);
            mTopics.put(token, t);
        }
        return new LinkedHashMap<>(t);
    }

    synchronized void markSync(String user, boolean sentData) {
        long now = System.currentTimeMillis();
        mLastSync.put(user.toLowerCase(), now);
        if (sentData) mLastSend.put(user.toLowerCase(), now);
    }

    // ------------------------------------------------------------ readers (tests)

    /** When the user last uploaded rows (ms, 0 = never). */
    public synchronized long lastSendTs(String user) {
        Long l = mLastSend.get(user.toLowerCase());
        return l == null ? 0 : l;
    }

    /** When the user last synced (ms, 0 = never). */
    public synchronized long lastSyncTs(String user) {
        Long l = mLastSync.get(user.toLowerCase());
        return l == null ? 0 : l;
    }

    /** Uploaded rows of a table (e.g. "answers"), latest value per key and user. */
    public synchronized List<Row> rows(String table) {
        LinkedHashMap<String, Row> t = mTables.get(table);
        return t == null ? Collections.<Row>emptyList() : new ArrayList<>(t.values());
    }

    public synchronized List<String> tableNames() {
        return new ArrayList<>(mTables.keySet());
    }

    public synchronized List<MediaFile> media() {
        return new ArrayList<>(mMedia);
    }

    /** push token by "user|deviceId" */
    public synchronized Map<String, String> pushTokens() {
        return new LinkedHashMap<>(mPushTokens);
    }

    public synchronized List<Row> locations() {
        return new ArrayList<>(mLocations);
    }

    public synchronized List<ProfileUpdate> profileUpdates() {
        return new ArrayList<>(mProfileUpdates);
    }

    public synchronized ProfileUpdate lastProfileUpdate(String user) {
        for (int i = mProfileUpdates.size() - 1; i >= 0; i--)
            if (mProfileUpdates.get(i).user.equalsIgnoreCase(user)) return mProfileUpdates.get(i);
        return null;
    }

    public synchronized List<JsonObject> signups() {
        return new ArrayList<>(mSignups);
    }

    /** Bodies posted to /api/NAME. */
    public synchronized List<JsonObject> api(String name) {
        List<JsonObject> l = mApi.get(name);
        return l == null ? Collections.<JsonObject>emptyList() : new ArrayList<>(l);
    }

    public synchronized Map<String, JsonObject> customers() {
        return new LinkedHashMap<>(mCustomers);
    }
}
