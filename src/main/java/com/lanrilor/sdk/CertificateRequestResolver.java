package com.lanrilor.sdk;

import android.os.RemoteException;

import com.lanrilor.bizlib.model.CertificateDefinition;

/**
 * Asks the agent for the app's certificate and passes the answer, which comes later through a
 * binder, to the app's callback.
 */
class CertificateRequestResolver {

    private final String mAppBundleId;
    private final String mAppVersion;
    private final ICertificateReceiverCallback mCallback;

    CertificateRequestResolver(String appBundleId, String appVersion, ICertificateReceiverCallback callback) {
        mAppBundleId = appBundleId;
        mAppVersion = appVersion;
        mCallback = callback;
    }

    /**
     * Sends the request; returns the agent's status code (SDK_RES_SUCCESS when it took it).
     */
    int requestCert() throws LanriLorSDKException, RemoteException {
        // The agent calls this stub back later on a binder thread. requestCert returns before the
        // certificate arrives.
        final ICertificateReceiver receiver = new ICertificateReceiver.Stub() {
            @Override
            public void onCertificateReceived(CertificateDefinition certificate) {
                // With a null callback the agent's answer is dropped.
                if (mCallback != null) {
                    mCallback.onCertificateReceived(certificate);
                }
            }

            @Override
            public void onCertificateRequestFailed(int statusCode) {
                if (mCallback != null) {
                    // Converts the agent's raw code to SDKStatusCode before passing it on.
                    mCallback.onCertificateRequestFailed(SDKStatusCode.valueOf(statusCode));
                }
            }
        };

        // the alias names the app and its version; both may be null (the agent then uses the caller's package)
        final String alias = mAppBundleId == null ? null : (mAppVersion == null ? mAppBundleId : mAppBundleId + ":" + mAppVersion);
        // E.g. "com.example.app" with version "2.1" gives "com.example.app:2.1". A null version
        // gives the bundle id alone.
        return SDKManager.getLanriLorSDKServiceInstance().requestCertificates(alias, mAppBundleId, receiver);
    }
}
