/*
 * Answers the JSON endpoints by path. /api/NAME lists or appends entries in a generic store, the
 * user status and app-info paths take GET only, and the rest take POST only. Gateway, login,
 * signup, refresh and password-change paths first require the fixed API key header, while user,
 * app-info and payment paths first resolve a bearer session. Answers are built from ServerData
 * users, areas and activations and from ServerStore, and rejections are thrown as Http.Fail for
 * the caller to send. graphMe and ipInfo are separate entry points, not reached through handle.
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stands in for the JSON endpoints of the auth gateway (/redirect/...), the sync server
 * (/syncserver/login, /login/oauth, /signup, /session/refresh, /user/...), Firebase topic info,
 * the payments server (/v1/...) and the generic /api/NAME store. Answers are computed from
 * ServerData and ServerStore; errors are RespError bodies {status, message, traceId, data}.
 */
final class JsonApi {

    private final LocalServer mServer;
    private final AtomicLong mIds = new AtomicLong(1000);

    JsonApi(LocalServer server) {
        mServer = server;
    }

    private ServerData data() {
        return mServer.getData();
    }

    private ServerStore store() {
        return mServer.getStore();
    }

    void handle(HttpExchange ex, String path) throws IOException, Http.Fail {
        String method = ex.getRequestMethod();
        if (path.startsWith("/api/")) {
            api(ex, path.substring("/api/".length()));
            return;
        }
        if (path.equals("/syncserver/user/status") || path.equals("/firebase/v0/app/info")) {
            if (!"GET".equals(method)) throw new Http.Fail(405, "METHOD_NOT_ALLOWED", "GET only");
        } else if (!"POST".equals(method)) {
            throw new Http.Fail(405, "METHOD_NOT_ALLOWED", "POST only");
        }
        switch (path) {
            case "/redirect/login": apiKey(ex); redirectLogin(ex, Http.json(ex)); break;
            case "/redirect/signup": apiKey(ex); redirectSignup(ex, Http.json(ex)); break;
            case "/redirect/token": apiKey(ex); redirectToken(ex, Http.json(ex)); break;
            case "/redirect/smart-vodafone": apiKey(ex); redirectByUser(ex, Http.json(ex), true); break;
            case "/redirect/g-products": apiKey(ex); redirectByUser(ex, Http.json(ex), false); break;
            case "/syncserver/login": apiKey(ex); login(ex, Http.json(ex)); break;
            case "/syncserver/login/oauth": apiKey(ex); loginOauth(ex, Http.json(ex)); break;
            case "/syncserver/signup": apiKey(ex); signup(ex, Http.json(ex)); break;
            case "/syncserver/session/refresh": apiKey(ex); refresh(ex, Http.json(ex)); break;
            case "/syncserver/user/password/change": apiKey(ex); changePassword(ex, Http.json(ex)); break;
            case "/syncserver/user/status": userStatus(ex, session(ex)); break;
            case "/syncserver/user/profile/update": profileUpdate(ex, session(ex), Http.json(ex)); break;
            case "/firebase/v0/app/info": firebaseInfo(ex, session(ex)); break;
            case "/v1/createCustomer": createCustomer(ex, session(ex), Http.json(ex)); break;
            case "/v1/createPaymentIntent": createPaymentIntent(ex, session(ex), Http.json(ex)); break;
            default: throw new Http.Fail(404, "NOT_FOUND", "No such endpoint: " + path);
        }
    }

    // ------------------------------------------------------------ auth checks

    private void apiKey(HttpExchange ex) throws Http.Fail {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        String expected = "MDC-HS256 " + data().setting("apiKey", "YOUR_API_KEY");
        if (!expected.equals(auth == null ? "" : auth.trim()))
            throw new Http.Fail(401, "INVALID_API_KEY", "Missing or wrong API key");
    }

    /** The session of the bearer token; SESSION_EXPIRED for an expired one. */
    Sessions.Session session(HttpExchange ex) throws Http.Fail {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        switch (mServer.getSessions().check(auth)) {
            case OK: return mServer.getSessions().byAuthorization(auth);
            case EXPIRED: throw new Http.Fail(401, "SESSION_EXPIRED", "Session expired");
            default: throw new Http.Fail(401, "INVALID_TOKEN", "Missing or unknown access token");
        }
    }

    // ------------------------------------------------------------ gateway

    private JsonObject syncData(String area) {
        JsonObject d = new JsonObject();
        d.addProperty("syncUrl", mServer.getBaseUrl());
        d.addProperty("area", area == null ? "" : area);
        return d;
    }

    private void redirectLogin(HttpExchange ex, JsonObject b) throws IOException, Http.Fail {
        String provider = Http.str(b, "authProvider");
        String username = Http.str(b, "username");
        if (!provider.isEmpty() && !data().settingList("oauthProviders").contains(provider.toUpperCase()))
            throw new Http.Fail(400, "REDIRECT_PROVIDER_NOT_SUPPORTED", "Provider not supported: " + provider, syncData(""));
        ServerData.User u = data().user(username);
        String area;
        if (u != null) {
            area = u.area;
        } else {
            ServerData.Area a = data().selfSignupArea(username);
            if (a == null)
                throw new Http.Fail(404, "REDIRECT_USER_NOT_FOUND", "No sync server for user " + username, syncData(Http.str(b, "area")));
            area = a.area;
        }
        JsonObject o = new JsonObject();
        o.addProperty("syncUrl", mServer.getBaseUrl());
        o.addProperty("syncArea", area);
        o.addProperty("appToken", mServer.getSessions().appToken(username));
        Http.sendJson(ex, 200, o);
    }

    private void redirectSignup(HttpExchange ex, JsonObject b) throws IOException, Http.Fail {
        String username = Http.str(b, "username");
        if (data().user(username) != null)
            throw new Http.Fail(409, "USER_ALREADY_EXISTS", "User already exists: " + username);
        ServerData.Area a = data().selfSignupArea(username);
        if (a == null)
            throw new Http.Fail(404, "REDIRECT_USER_NOT_FOUND", "No area accepts signups for " + username, syncData(""));
        JsonObject o = new JsonObject();
        o.addProperty("syncUrl", mServer.getBaseUrl());
        o.addProperty("syncArea", a.area);
        Http.sendJson(ex, 200, o);
    }

    private void redirectToken(HttpExchange ex, JsonObject b) throws IOException, Http.Fail {
        ServerData.Activation a = data().activation(Http.str(b, "token"));
        ServerData.User u = a == null ? null : data().user(a.username);
        if (u == null) throw new Http.Fail(404, "REDIRECT_USER_NOT_FOUND", "Unknown activation token", syncData(""));
        if (a.used) throw new Http.Fail(409, "REDIRECT_USER_ALREADY_ACTIVE", "Activation token already used", syncData(u.area));
        JsonObject o = new JsonObject();
        o.addProperty("syncUrl", mServer.getBaseUrl());
        o.addProperty("syncArea", u.area);
        o.addProperty("authProvider", a.authProvider);
        o.addProperty("authIdToken", a.authIdToken);
        o.addProperty("appToken", mServer.getSessions().appToken(u.username));
        Http.sendJson(ex, 200, o);
    }

    /** smart-vodafone (user + password) and g-products (user only). */
    private void redirectByUser(HttpExchange ex, JsonObject b, boolean checkPassword) throws IOException, Http.Fail {
        ServerData.User u = data().user(Http.str(b, "username"));
        if (u == null) throw new Http.Fail(404, "REDIRECT_USER_NOT_FOUND", "Unknown user", syncData(""));
        if (checkPassword) {
            if (!u.password.equals(Http.str(b, "password")))
                throw new Http.Fail(401, "LOGIN_FAILED", "Wrong username or password");
            if (u.passwordExpired) throw new Http.Fail(401, "PASSWORD_EXPIRED", "Password expired");
        }
        JsonObject o = new JsonObject();
        o.addProperty("syncUrl", mServer.getBaseUrl());
        o.addProperty("syncArea", u.area);
        o.addProperty("authProvider", "");
        o.addProperty("authIdToken", "");
        o.addProperty("appToken", mServer.getSessions().appToken(u.username));
        Http.sendJson(ex, 200, o);
    }

    // ------------------------------------------------------------ sync server: login

    private void login(HttpExchange ex, JsonObject b) throws IOException, Http.Fail {
        ServerData.User u = data().user(Http.str(b, "username"));
        if (u == null || !u.password.equals(Http.str(b, "password")))
            throw new Http.Fail(401, "LOGIN_FAILED", "Wrong username or password");
        if (u.passwordExpired) throw new Http.Fail(401, "PASSWORD_EXPIRED", "Password expired, change it");
        String code = Http.str(b, "activationCode");
        ServerData.Activation act = null;
        if (!code.isEmpty() && !code.equals("-")) {
            act = data().activation(code);
            if (act == null || !act.username.equalsIgnoreCase(u.username))
                throw new Http.Fail(401, "ACTIVATION_CODE_NOT_VALID", "Activation code not valid for this user");
        }
        if (act != null) act.used = true;
        Sessions.Session s = mServer.getSessions().open(u.username, u.area);
        Http.sendJson(ex, 200, loginResponse(u, s, Http.str(b, "lastUpdatedTs")));
    }

    private void loginOauth(HttpExchange ex, JsonObject b) throws IOException, Http.Fail {
        String provider = Http.str(b, "authProvider");
        String idToken = Http.str(b, "authIdToken");
        ServerData.User u = data().userByIdToken(provider, idToken);
        ServerData.Activation act = null;
        if (u == null) {
            act = data().activationByIdToken(provider, idToken);
            if (act != null) {
                if (act.used) throw new Http.Fail(401, "REDIRECT_USER_ALREADY_ACTIVE", "Activation token already used");
                u = data().user(act.username);
            }
        }
        if (u == null) throw new Http.Fail(401, "LOGIN_FAILED", "Id token not accepted");
        if (act != null) act.used = true;
        Sessions.Session s = mServer.getSessions().open(u.username, u.area);
        s.authProvider = provider;
        s.authIdToken = idToken;
        Http.sendJson(ex, 200, loginResponse(u, s, Http.str(b, "lastUpdatedTs")));
    }

    JsonObject sessionJson(Sessions.Session s) {
        JsonObject o = new JsonObject();
        o.addProperty("appToken", s.appToken);
        o.addProperty("authProvider", s.authProvider);
        o.addProperty("authIdToken", s.authIdToken);
        o.addProperty("idToken", "");
        o.addProperty("accessToken", s.accessToken);
        o.addProperty("refreshToken", s.refreshToken);
        o.addProperty("syncUrl", mServer.getBaseUrl());
        o.addProperty("syncArea", s.area);
        return o;
    }

    JsonObject userProfile(ServerData.User u, String lastUpdatedTsSent) {
        JsonObject p = u.profile;
        JsonObject o = new JsonObject();
        o.addProperty("userName", u.username);
        o.addProperty("descrizione", Http.str(p, "descrizione"));
        o.addProperty("b64profilePhoto", Http.str(p, "b64profilePhoto"));
        o.addProperty("displayUsername", Http.str(p, "displayUsername").isEmpty() ? u.username : Http.str(p, "displayUsername"));
        o.addProperty("verifiedEmail", Http.str(p, "verifiedEmail"));
        o.addProperty("pwd", "-");
        for (String f : new String[]{"codagente", "codgruppo", "codgruppo1", "codgruppo2"}) o.addProperty(f, Http.str(p, f));
        o.addProperty("superuser", "true".equals(Http.str(p, "superuser")));
        long updated = data().updatedTs();
        long sent;
        try {
            sent = Long.parseLong(lastUpdatedTsSent.trim());
        } catch (Exception e) {
            sent = 0;
        }
        o.addProperty("lastSendTs", store().lastSendTs(u.username));
        o.addProperty("lastUpdatedTs", updated);
        o.addProperty("lastSyncDataConnectionTs", store().lastSyncTs(u.username));
        o.addProperty("sendAllDatanNext", false);
        o.addProperty("sendAllDataExecuted", false);
        o.addProperty("dataAvailable", sent < updated);
        o.addProperty("clientAppVersion", data().setting("minAppVersion", ""));
        o.addProperty("appDownloadUrl", mServer.expand(data().setting("appDownloadUrl", "")));
        return o;
    }

    private JsonObject loginResponse(ServerData.User u, Sessions.Session s, String lastUpdatedTs) {
        JsonObject o = new JsonObject();
        o.add("userProfile", userProfile(u, lastUpdatedTs));
        if (u.loginExtraData != null) o.add("loginExtraData", u.loginExtraData);
        o.add("session", sessionJson(s));
        return o;
    }

    private void signup(HttpExchange ex, JsonObject b) throws IOException, Http.Fail {
        String email = first(b, "email", "username", "userName");
        String pwd = first(b, "password", "pwd");
        JsonObject info = null;
        for (String k : new String[]{"userInfo", "reqUserInfo", "user", "userinfo"})
            if (b.has(k) && b.get(k).isJsonObject()) info = b.getAsJsonObject(k);
        if (info == null) info = new JsonObject();
        if (email.isEmpty()) throw new Http.Fail(401, "SIGNUP_FAILED", "No e-mail");
        if (data().user(email) != null) throw new Http.Fail(401, "USER_ALREADY_EXISTS", "User already exists");
        if (pwd.length() < data().settingLong("minPasswordLength", 4))
            throw new Http.Fail(401, "PASSWORD_TOO_WEAK", "Password too short");
        String areaHeader = ex.getRequestHeaders().getFirst("X-Mdc-Area");
        ServerData.Area area = areaHeader == null ? null : data().area(areaHeader);
        if (area == null || area.selfSignupDomains.isEmpty()) area = data().selfSignupArea(email);
        if (area == null) throw new Http.Fail(401, "SIGNUP_NOT_ALLOWED", "No area accepts signups for " + email);
        ServerData.User u = new ServerData.User();
        u.username = email;
        u.password = pwd;
        u.area = area.area;
        String name = Http.str(info, "name"), surname = Http.str(info, "surname");
        u.profile.addProperty("descrizione", (name + " " + surname).trim());
        u.profile.addProperty("displayUsername", email);
        u.profile.addProperty("b64profilePhoto", Http.str(info, "b64ProfilePhoto"));
        data().addUser(u);
        store().addSignup(b);
        JsonObject o = new JsonObject();
        o.add("signupExtraData", new JsonObject());
        o.addProperty("verificationCodeSent", false);
        Http.sendJson(ex, 200, o);
    }

    private static String first(JsonObject b, String... names) {
        for (String n : names) {
            String v = Http.str(b, n);
            if (!v.isEmpty()) return v;
        }
        return "";
    }

    private void refresh(HttpExchange ex, JsonObject b) throws IOException, Http.Fail {
        Sessions.Session s = mServer.getSessions().refresh(Http.str(b, "refreshToken"));
        if (s == null) throw new Http.Fail(401, "INVALID_REFRESH_TOKEN", "Refresh token unknown or expired");
        JsonObject o = new JsonObject();
        o.add("session", sessionJson(s));
        Http.sendJson(ex, 200, o);
    }

    private void changePassword(HttpExchange ex, JsonObject b) throws IOException, Http.Fail {
        ServerData.User u = data().user(Http.str(b, "username"));
        if (u == null) throw new Http.Fail(404, "USER_NOT_EXISTS", "Unknown user");
        if (!u.password.equals(Http.str(b, "checkPassword"))) throw new Http.Fail(401, "INVALID_AUTH", "Current password is wrong");
        String pwd = Http.str(b, "password");
        if (pwd.length() < data().settingLong("minPasswordLength", 4) || pwd.equals(u.password))
            throw new Http.Fail(400, "PASSWORD_TOO_WEAK", "The new password must have at least "
                    + data().settingLong("minPasswordLength", 4) + " characters and differ from the old one");
        synchronized (data()) {
            u.password = pwd;
            u.passwordExpired = false;
        }
        Http.send(ex, 204, null, null);
    }

    private void userStatus(HttpExchange ex, Sessions.Session s) throws IOException, Http.Fail {
        ServerData.User u = data().user(s.username);
        if (u == null) throw new Http.Fail(404, "USER_NOT_EXISTS", "Unknown user");
        JsonObject o = new JsonObject();
        o.add("userProfile", userProfile(u, ""));
        o.addProperty("passwordExpirationUtc", u.passwordExpirationUtc == null ? "" : u.passwordExpirationUtc);
        o.addProperty("passwordExpired", u.passwordExpired);
        Http.sendJson(ex, 200, o);
    }

    private void profileUpdate(HttpExchange ex, Sessions.Session s, JsonObject b) throws IOException, Http.Fail {
        ServerData.User u = data().user(s.username);
        if (u == null) throw new Http.Fail(404, "USER_NOT_EXISTS", "Unknown user");
        store().addProfileUpdate(u.username, b);
        synchronized (data()) {
            String name = Http.str(b, "name"), surname = Http.str(b, "surname");
            if (!(name + surname).isEmpty()) u.profile.addProperty("descrizione", (name + " " + surname).trim());
            if (b.has("b64ProfilePhoto")) u.profile.addProperty("b64profilePhoto", Http.str(b, "b64ProfilePhoto"));
            if (b.has("userProfileExtra")) u.profile.addProperty("userProfileExtra", Http.str(b, "userProfileExtra"));
        }
        Http.send(ex, 204, null, null);
    }

    private void firebaseInfo(HttpExchange ex, Sessions.Session s) throws IOException, Http.Fail {
        String device = "";
        String q = ex.getRequestURI().getRawQuery();
        if (q != null) for (String kv : q.split("&"))
            if (kv.startsWith("device=")) device = java.net.URLDecoder.decode(kv.substring(7), "UTF-8");
        if (device.isEmpty()) throw new Http.Fail(400, "BAD_REQUEST", "device missing");
        ServerData.Area area = data().area(s.area);
        Map<String, Long> topics = store().topics(device, area == null ? java.util.Collections.<String>emptyList() : area.topics);
        java.text.SimpleDateFormat day = new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.ROOT);
        JsonObject t = new JsonObject();
        for (Map.Entry<String, Long> topic : topics.entrySet()) {
            JsonObject info = new JsonObject();
            info.addProperty("addDate", day.format(new java.util.Date(topic.getValue())));
            t.add(topic.getKey(), info);
        }
        JsonObject rel = new JsonObject();
        rel.add("topics", t);
        JsonObject o = new JsonObject();
        o.add("rel", rel);
        Http.sendJson(ex, 200, o);
    }

    // ------------------------------------------------------------ payments

    private void createCustomer(HttpExchange ex, Sessions.Session s, JsonObject b) throws IOException, Http.Fail {
        if (Http.str(b, "email").isEmpty()) throw new Http.Fail(400, "INVALID_CUSTOMER", "email missing");
        JsonObject c = new JsonObject();
        c.addProperty("id", "cus_" + mIds.incrementAndGet());
        c.addProperty("name", Http.str(b, "name"));
        c.addProperty("surname", Http.str(b, "surname"));
        c.addProperty("email", Http.str(b, "email"));
        store().putCustomer(c.get("id").getAsString(), c);
        Http.sendJson(ex, 200, c);
    }

    private void createPaymentIntent(HttpExchange ex, Sessions.Session s, JsonObject b) throws IOException, Http.Fail {
        String customerId = Http.str(b, "customerId");
        if (!store().customers().containsKey(customerId)) throw new Http.Fail(404, "CUSTOMER_NOT_FOUND", "Unknown customer " + customerId);
        long amount;
        try {
            amount = b.get("amount").getAsLong();
        } catch (Exception e) {
            amount = 0;
        }
        String currency = Http.str(b, "currency").toLowerCase();
        if (amount <= 0 || currency.isEmpty()) throw new Http.Fail(400, "INVALID_AMOUNT", "amount and currency are required");
        long n = mIds.incrementAndGet();
        String id = "pi_local" + n;
        JsonObject pi = new JsonObject();
        pi.addProperty("id", id);
        pi.addProperty("object", "payment_intent");
        pi.addProperty("amount", amount);
        pi.add("canceled_at", null);
        pi.add("cancellation_reason", null);
        pi.addProperty("capture_method", "automatic");
        pi.addProperty("client_secret", id + "_secret_local" + n);
        pi.addProperty("confirmation_method", "automatic");
        pi.addProperty("created", System.currentTimeMillis() / 1000);
        pi.addProperty("currency", currency);
        pi.addProperty("customer", customerId);
        pi.add("description", null);
        pi.add("last_payment_error", null);
        pi.addProperty("livemode", false);
        JsonObject meta = new JsonObject();
        meta.addProperty("transactionId", Http.str(b, "transactionId"));
        pi.add("metadata", meta);
        pi.add("next_action", null);
        pi.add("payment_method", null);
        JsonArray types = new JsonArray();
        types.add("card");
        pi.add("payment_method_types", types);
        pi.add("receipt_email", null);
        pi.add("setup_future_usage", null);
        pi.add("shipping", null);
        pi.addProperty("status", "requires_payment_method");
        pi.add("unactivated_payment_method_types", new JsonArray());
        Http.sendJson(ex, 200, pi);
    }

    // ------------------------------------------------------------ Microsoft Graph

    /**
     * GET /graph/v1.0/me: Microsoft Graph's profile of the user whose Microsoft token is the bearer (a token
     * the users' data lists for MICROSOFT, as the sign-in checks it); 401 for any other.
     */
    void graphMe(HttpExchange ex) throws IOException, Http.Fail {
        if (!"GET".equals(ex.getRequestMethod())) throw new Http.Fail(405, "METHOD_NOT_ALLOWED", "GET only");
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        String token = auth != null && auth.startsWith("Bearer ") ? auth.substring(7).trim() : "";
        // In this stub the bearer token is only compared with the MICROSOFT id tokens stored for
        // users, and id, userPrincipalName and mail all carry the username. Microsoft Graph itself
        // validates a signed access token and answers id with the directory object id, not the
        // sign-in name.
        ServerData.User u = data().userByIdToken("MICROSOFT", token);
        if (u == null) {
            JsonObject error = new JsonObject();
            error.addProperty("code", "InvalidAuthenticationToken");
            error.addProperty("message", "Access token validation failure.");
            JsonObject o = new JsonObject();
            o.add("error", error);
            Http.sendJson(ex, 401, o);
            return;
        }
        JsonObject o = new JsonObject();
        o.addProperty("id", u.username);
        o.addProperty("userPrincipalName", u.username);
        o.addProperty("mail", u.username);
        o.addProperty("displayName", Http.str(u.profile, "descrizione"));
        if (u.profile.has("jobTitle")) o.addProperty("jobTitle", Http.str(u.profile, "jobTitle"));
        if (u.profile.has("officeLocation")) o.addProperty("officeLocation", Http.str(u.profile, "officeLocation"));
        Http.sendJson(ex, 200, o);
    }

    // ------------------------------------------------------------ IP info

    /** GET /ipinfo: what an IP-info service tells a caller about its own address, read from the request. */
    void ipInfo(HttpExchange ex) throws IOException, Http.Fail {
        if (!"GET".equals(ex.getRequestMethod())) throw new Http.Fail(405, "METHOD_NOT_ALLOWED", "GET only");
        java.net.InetAddress addr = ex.getRemoteAddress().getAddress();
        JsonObject o = new JsonObject();
        o.addProperty("ip", addr.getHostAddress());
        o.addProperty("hostname", addr.getHostName());
        o.addProperty("bogon", addr.isLoopbackAddress() || addr.isSiteLocalAddress() || addr.isLinkLocalAddress());
        Http.sendJson(ex, 200, o);
    }

    // ------------------------------------------------------------ generic /api/NAME

    private void api(HttpExchange ex, String name) throws IOException, Http.Fail {
        if (name.isEmpty() || name.contains("..")) throw new Http.Fail(404, "NOT_FOUND", "No api name");
        if ("GET".equals(ex.getRequestMethod())) {
            JsonArray a = new JsonArray();
            for (JsonObject o : store().api(name)) a.add(o);
            Http.sendJson(ex, 200, a);
            return;
        }
        if (!"POST".equals(ex.getRequestMethod())) throw new Http.Fail(405, "METHOD_NOT_ALLOWED", "GET or POST");
        String text = new String(Http.body(ex), StandardCharsets.UTF_8);
        JsonObject body;
        try {
            JsonElement e = JsonParser.parseString(text);
            body = e.isJsonObject() ? e.getAsJsonObject() : wrap(e);
        } catch (Exception e) {
            body = new JsonObject();
            body.addProperty("raw", text);
        }
        store().addApi(name, body);
        Http.sendJson(ex, 200, new JsonObject());
    }

    private static JsonObject wrap(JsonElement e) {
        JsonObject o = new JsonObject();
        o.add("value", e);
        return o;
    }
}
