package com.belsaro.mdc.android.advancedfeatures.serviceutil;

import com.belsaro.mdc.android.gui.frmmodel.FrmModel;
import com.belsaro.mdc.android.log.Logger;
import com.belsaro.mdc.android.network.client.MdcHttpClient;
import com.belsaro.mdc.android.network.client.MdcHttpRequest;
import com.belsaro.mdc.android.network.client.MdcHttpRequestCallback;
import com.belsaro.mdc.android.network.client.MdcHttpResponse;

import java.io.IOException;

import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Client of the sync server's utility services. Password recovery: POST {server}/api/passwordrecover
 * (API key and MDC headers) with a PasswordRecoverMessage; the server sends the user an e-mail to
 * set a new password. HTTP 200/204 is success.
 */
public class ServiceUtilClient {

    private static final String TAG = "SERVICE_UTIL_CLIENT";
    private static final String PASSWORD_RECOVER_PATH = "/api/passwordrecover";

    private final FrmModel mFrmModel;

    public ServiceUtilClient(FrmModel frmModel) {
        mFrmModel = frmModel;
    }

    /**
     * @param serverBaseUrl sync server (protocol://host:port)
     * @param serverArea    area of the sync server
     * @param email         the user's e-mail address
     * @param message       the message (its language)
     * @param callback      result, called on the network thread
     */
    public void sendPasswordRecoverMessage(String serverBaseUrl, String serverArea, String email,
                                           PasswordRecoverMessage message, final ServiceUtilClientMessageCallback callback) {
        try {
            // Must come before toJson, or the body goes out without e-mail and area.
            message.setRecipient(email, serverArea);
            // The message object is mutated here, so reusing one message for two recipients leaves
            // it holding the second recipient.
            RequestBody body = RequestBody.create(message.toJson(), MdcHttpClient.MEDIA_TYPE_JSON);
            Request request = new Request.Builder()
                    .url(serverBaseUrl + PASSWORD_RECOVER_PATH)
                    .post(body)
                    .build();
            MdcHttpRequest httpRequest = new MdcHttpRequest(serverBaseUrl, request, MdcHttpRequest.RequestHeader.APIKEY_AND_MDC);
            // The callback fires on the network thread, so the caller must hop to the main thread
            // before touching views.
            MdcHttpClient.getInstance().asyncExecute(httpRequest, new MdcHttpRequestCallback() {
                @Override
                public void onFailure(IOException ex) {
                    Logger.e(TAG, "sendPasswordRecoverMessage", ex);
                    // String.valueOf turns a null exception message into the text "null" instead
                    // of passing null on.
                    callback.onFailure(String.valueOf(ex.getMessage()));
                }

                @Override
                public void onResponse(MdcHttpResponse response) {
                    try {
                        if (response.isOk()) {
                            callback.onSuccess();
                        } else {
                            callback.onFailure("HTTP " + response.code() + " " + response.getBodyAsString());
                        }
                    } finally {
                        // In finally so the response is released even when the caller's callback
                        // throws.
                        response.close();
                    }
                }
            });
        } catch (Exception ex) {
            Logger.e(TAG, "sendPasswordRecoverMessage", ex);
            callback.onFailure(String.valueOf(ex.getMessage()));
        }
    }
}
