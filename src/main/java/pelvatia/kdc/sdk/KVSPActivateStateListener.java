/*
 * Callback interface with a single method, called without arguments once activated.
 */
package pelvatia.kdc.sdk;

public interface KVSPActivateStateListener {
    public void onActivated();
}
