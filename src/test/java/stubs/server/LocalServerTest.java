package stubs.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The local server replacement's own rules that the app's login and sync jobs rest on. */
public class LocalServerTest {

    private static final String API_KEY = "MDC-HS256 YOUR_API_KEY";
    private LocalServer mServer;

    @Before
    public void setUp() throws IOException {
        mServer = new LocalServer(LocalServer.defaultDataDir(), 0).start();
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    /** HTTP status and body of one request. */
    private static final class Resp {
        int code;
        byte[] body;

        JsonObject json() {
            return JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    private Resp call(String method, String path, String auth, byte[] body) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(mServer.getBaseUrl() + path).openConnection();
        c.setRequestMethod(method);
        if (auth != null) c.setRequestProperty("Authorization", auth);
        if (body != null) {
            c.setDoOutput(true);
            OutputStream os = c.getOutputStream();
            os.write(body);
            os.close();
        }
        Resp r = new Resp();
        r.code = c.getResponseCode();
        InputStream in = r.code < 400 ? c.getInputStream() : c.getErrorStream();
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        if (in != null) {
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) bos.write(buf, 0, n);
        }
        r.body = bos.toByteArray();
        return r;
    }

    private Resp post(String path, String auth, String json) throws IOException {
        return call("POST", path, auth, json.getBytes(StandardCharsets.UTF_8));
    }

    private JsonObject login(String user, String pwd) throws IOException {
        Resp r = post("/syncserver/login", API_KEY, "{\"username\":\"" + user + "\",\"password\":\"" + pwd + "\",\"activationCode\":\"\"}");
        assertEquals(200, r.code);
        return r.json();
    }

    private static String bearer(JsonObject login) {
        return "bearer " + login.getAsJsonObject("session").get("accessToken").getAsString();
    }

    @Test
    public void loginChecksPasswordsAndGatewayRedirects() throws IOException {
        JsonObject ok = login("mario.rossi@example.com", "Password1");
        assertEquals("mario.rossi@example.com", ok.getAsJsonObject("userProfile").get("userName").getAsString());
        assertEquals(mServer.getBaseUrl(), ok.getAsJsonObject("session").get("syncUrl").getAsString());

        Resp wrong = post("/syncserver/login", API_KEY, "{\"username\":\"mario.rossi@example.com\",\"password\":\"nope\"}");
        assertEquals(401, wrong.code);
        assertEquals("LOGIN_FAILED", wrong.json().get("status").getAsString());
        assertTrue(wrong.json().get("data").isJsonObject());

        Resp expired = post("/syncserver/login", API_KEY, "{\"username\":\"luca.bianchi@example.com\",\"password\":\"OldPass1\"}");
        assertEquals("PASSWORD_EXPIRED", expired.json().get("status").getAsString());

        Resp redirect = post("/redirect/login", API_KEY, "{\"authProvider\":\"\",\"username\":\"mario.rossi@example.com\",\"area\":\"\"}");
        assertEquals(mServer.getBaseUrl(), redirect.json().get("syncUrl").getAsString());
        assertEquals("REDIRECT_USER_NOT_FOUND",
                post("/redirect/login", API_KEY, "{\"username\":\"nobody@example.com\"}").json().get("status").getAsString());
        assertEquals("REDIRECT_USER_ALREADY_ACTIVE",
                post("/redirect/token", API_KEY, "{\"token\":\"ACT-USED-0002\"}").json().get("status").getAsString());
    }

    @Test
    public void expiredAccessTokenAnswersSessionExpiredUntilRefreshed() throws IOException {
        JsonObject session = login("mario.rossi@example.com", "Password1").getAsJsonObject("session");
        String auth = "bearer " + session.get("accessToken").getAsString();
        assertEquals(200, call("GET", "/syncserver/user/status", auth, null).code);

        mServer.expireAccessTokens();
        Resp expired = call("GET", "/syncserver/user/status", auth, null);
        assertEquals(401, expired.code);
        assertEquals("SESSION_EXPIRED", expired.json().get("status").getAsString());

        Resp refreshed = post("/syncserver/session/refresh", API_KEY,
                "{\"refreshToken\":\"" + session.get("refreshToken").getAsString() + "\"}");
        assertEquals(200, refreshed.code);
        assertEquals(200, call("GET", "/syncserver/user/status", bearer(refreshed.json()), null).code);
        assertEquals(401, post("/syncserver/session/refresh", API_KEY, "{\"refreshToken\":\"rt-unknown\"}").code);
    }

    private static byte[] syncRequest(String cmd, String user, String lastSyncDone, String text) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(bos);
        dos.writeUTF(cmd + "-6.1.1.22954 [Android '15',Device 'robolectric']-SYV:6-demo-false-dev1-it");
        dos.writeUTF(user);
        dos.writeUTF("-");
        dos.writeUTF(lastSyncDone);
        byte[] gz = SyncBinary.gzip(text);
        dos.writeInt(gz.length);
        dos.write(gz);
        return bos.toByteArray();
    }

    private static String readBlock(DataInputStream in) throws IOException {
        byte[] b = new byte[in.readInt()];
        in.readFully(b);
        return SyncBinary.gunzip(b);
    }

    @Test
    public void syncDataStoresUploadAndSendsTables() throws IOException {
        String auth = bearer(login("mario.rossi@example.com", "Password1"));
        String upload = "TH=answers|?|1\nT=answers\nTF=idq|?|idgr|?|idd|?|val|?|dttime\nTFT=1|?|1|?|1|?|3|?|3\n"
                + "TKF=idq|?|idgr|?|idd\nTKT=1|?|1|?|1\nRO=0\nV=1|?|7|?|4|?|Giulia$#!NL!#$Neri|?|20250101120000\nVK=1|?|7|?|4\n";
        Resp r = call("POST", "/syncserver", auth, syncRequest("CMD_SYNCDATA", "mario.rossi@example.com", "false", upload));
        assertEquals(200, r.code);
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(r.body));
        in.readInt();
        assertEquals(10, in.readInt());
        assertEquals(20, in.readInt());
        assertTrue(in.readInt() > 0); // tabgen pages wait
        SyncText.Parsed down = SyncText.parse(readBlock(in));
        assertEquals("false", down.header.get("DELETEALL"));
        boolean questions = false;
        for (SyncText.Table t : down.tables) questions |= t.name.equals("questions") && t.records.size() == 18;
        assertTrue(questions);

        ServerStore.Row row = mServer.getStore().rows("answers").get(0);
        assertEquals("Giulia\nNeri", row.get("val"));
        assertEquals("dev1", row.deviceId);
    }

    @Test
    public void tabgenIsSentInStepsUntilTheLast() throws IOException {
        String auth = bearer(login("mario.rossi@example.com", "Password1"));
        mServer.setTabgenPageSize(10);
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(
                call("POST", "/syncserver", auth, syncRequest("CMD_SYNCALLDATA", "mario.rossi@example.com", "true", "")).body));
        in.readInt();
        in.readInt();
        in.readInt();
        int session = in.readInt();

        int[] codes = new int[2];
        int rows = 0;
        for (int step = 1; step <= 2; step++) {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(bos);
            dos.writeUTF("CMD_TABGEN-6.1.1.22954 [Android '15',Device 'x']-SYV:6-demo-false-dev1-it");
            dos.writeUTF("mario.rossi@example.com");
            dos.writeUTF("-");
            dos.writeInt(session);
            dos.writeInt(step);
            DataInputStream r = new DataInputStream(new ByteArrayInputStream(call("POST", "/syncserver", auth, bos.toByteArray()).body));
            r.readInt();
            codes[step - 1] = r.readInt();
            for (SyncText.Table t : SyncText.parse(readBlock(r)).tables) rows += t.records.size();
        }
        assertEquals(31, codes[0]);
        assertEquals(30, codes[1]);
        assertEquals(14, rows);
    }
}
