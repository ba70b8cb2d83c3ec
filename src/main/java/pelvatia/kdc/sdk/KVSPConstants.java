/*
 * Defines two public intent action strings inside a package-private class.
 */
package pelvatia.kdc.sdk;

class KVSPConstants {
    public static final String
            ACTION_START = "intent.action.pelvatia.kdc.ezvsp.START",
            ACTION_BIND = "intent.action.pelvatia.kdc.ezvsp.BIND";
}
