/*
 * Callback that receives a KVSPServiceInfo whenever the service state is reported.
 */
package pelvatia.kdc.sdk;

public interface KVSPServiceStateListener {
    public void onServiceStateChanged(KVSPServiceInfo serviceInfo);
}
