package com.lanrilor.sdk;

import com.lanrilor.bizlib.model.CertificateDefinition;

/**
 * Told by SDKManager.requestCertificates when the agent delivers the app's certificate or fails to.
 */
public interface ICertificateReceiverCallback {
    void onCertificateReceived(CertificateDefinition certificate);

    /**
     * The failure arrives as an SDKStatusCode, not as the raw int of the binder call.
     */
    void onCertificateRequestFailed(SDKStatusCode statusCode);
}
