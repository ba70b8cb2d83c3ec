package stubs.server;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

/**
 * Stands in for the sync server's session store: access and refresh tokens issued at login, each
 * with a lifetime (a test can make the access tokens expire), and the gateway's app tokens.
 */
public final class Sessions {

    /** A login session. */
    public static final class Session {
        public String username;
        public String area;
        public String appToken;
        public String authProvider = "";
        public String authIdToken = "";
        public String accessToken;
        public String refreshToken;
        public long accessExpiresAt;
        public long refreshExpiresAt;
    }

    /** Result of checking a bearer token. */
    public enum Check {OK, MISSING, UNKNOWN, EXPIRED}

    private final SecureRandom mRandom = new SecureRandom();
    private final Map<String, Session> mByAccess = new HashMap<>();
    private final Map<String, Session> mByRefresh = new HashMap<>();
    private final Map<String, String> mAppTokens = new HashMap<>();
    private final long mAccessLifetimeMs;
    private final long mRefreshLifetimeMs;

    Sessions(long accessLifetimeMs, long refreshLifetimeMs) {
        mAccessLifetimeMs = accessLifetimeMs;
        mRefreshLifetimeMs = refreshLifetimeMs;
    }

    private String newToken(String prefix) {
        byte[] b = new byte[18];
        mRandom.nextBytes(b);
        StringBuilder sb = new StringBuilder(prefix);
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    /** Makes every access token issued so far expired (refresh tokens stay valid). */
    public synchronized void expireAccessTokens() {
        for (Session s : mByAccess.values()) s.accessExpiresAt = 0;
    }

    /** The app token of a user (one per user, made on first use). */
    public synchronized String appToken(String username) {
        String key = username.toLowerCase();
        String t = mAppTokens.get(key);
        if (t == null) {
            t = newToken("app-");
            mAppTokens.put(key, t);
        }
        return t;
    }

    public synchronized Session open(String username, String area) {
        Session s = new Session();
        s.username = username;
        s.area = area;
        s.appToken = appToken(username);
        issue(s);
        return s;
    }

    private void issue(Session s) {
        long now = System.currentTimeMillis();
        if (s.accessToken != null) mByAccess.remove(s.accessToken);
        if (s.refreshToken != null) mByRefresh.remove(s.refreshToken);
        s.accessToken = newToken("at-");
        s.refreshToken = newToken("rt-");
        s.accessExpiresAt = now + mAccessLifetimeMs;
        s.refreshExpiresAt = now + mRefreshLifetimeMs;
        mByAccess.put(s.accessToken, s);
        mByRefresh.put(s.refreshToken, s);
    }

    /** New access and refresh tokens for a valid refresh token, or null. */
    public synchronized Session refresh(String refreshToken) {
        Session s = refreshToken == null ? null : mByRefresh.get(refreshToken);
        if (s == null || s.refreshExpiresAt < System.currentTimeMillis()) return null;
        issue(s);
        return s;
    }

    /** Checks an Authorization header value "bearer TOKEN". */
    public synchronized Check check(String authorization) {
        String token = bearer(authorization);
        if (token == null || token.isEmpty()) return Check.MISSING;
        Session s = mByAccess.get(token);
        if (s == null) return Check.UNKNOWN;
        return s.accessExpiresAt < System.currentTimeMillis() ? Check.EXPIRED : Check.OK;
    }

    public synchronized Session byAuthorization(String authorization) {
        String token = bearer(authorization);
        return token == null ? null : mByAccess.get(token);
    }

    static String bearer(String authorization) {
        if (authorization == null) return null;
        String a = authorization.trim();
        if (a.regionMatches(true, 0, "bearer", 0, 6)) return a.substring(6).trim();
        return null;
    }
}
