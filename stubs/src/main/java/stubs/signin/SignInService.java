package stubs.signin;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stands in for the remote sign-in services the app's social login asks for an account and an id
 * token: the Microsoft identity platform (MSAL's interactive sign-in and Graph's /me, used by
 * MicrosoftAuthManager), and Google and Facebook where their SDK can't run under Robolectric.
 * No network: the account "the user picks" is the one a test set with setAccount, or else the one
 * of the system property mdc.signin.PROVIDER ("username idToken", e.g. -Dmdc.signin.MICROSOFT=...).
 * With none, signIn answers null as a user who cancelled would. The id token is handed on as is;
 * the sync server (stubs/server) decides whether it accepts it.
 */
public final class SignInService {

    public static final String MICROSOFT = "MICROSOFT";
    public static final String GOOGLE = "GOOGLE";
    public static final String FACEBOOK = "FACEBOOK";

    /** The account a provider hands back after a sign-in. */
    public static final class Account {
        public final String provider;
        public final String username;
        public final String idToken;
        public final String displayName;

        public Account(String provider, String username, String idToken, String displayName) {
            this.provider = provider;
            this.username = username;
            this.idToken = idToken;
            this.displayName = displayName;
        }
    }

    private static final Map<String, Account> sAccounts = new ConcurrentHashMap<>();
    private static final Map<String, Boolean> sSignedIn = new ConcurrentHashMap<>();

    private SignInService() {
    }

    /** The account the next sign-in with that provider hands back. */
    public static void setAccount(String provider, String username, String idToken) {
        sAccounts.put(provider.toUpperCase(), new Account(provider.toUpperCase(), username, idToken, username));
    }

    /** @return the account the user signs in with, or null (cancelled) */
    public static Account signIn(String provider) {
        String p = provider.toUpperCase();
        Account a = sAccounts.get(p);
        if (a == null) {
            String prop = System.getProperty("mdc.signin." + p, "").trim();
            String[] parts = prop.split("\\s+", 2);
            if (parts.length == 2) a = new Account(p, parts[0], parts[1], parts[0]);
        }
        if (a != null) sSignedIn.put(p, true);
        return a;
    }

    /** Forgets the signed-in account of that provider (the app's sign-out). */
    public static void signOut(String provider) {
        sSignedIn.remove(provider.toUpperCase());
    }

    public static boolean isSignedIn(String provider) {
        return sSignedIn.containsKey(provider.toUpperCase());
    }

    public static void clear() {
        sAccounts.clear();
        sSignedIn.clear();
    }
}
