/*
 * Wraps an OkHttp request together with its server base URL and header mode. The constructor
 * builds the final request once: it adds Date and Accept-Language, then the authorization and
 * identity headers chosen by RequestHeader. The base URL and mode are kept so MdcHttpClient can
 * refresh the session and rebuild the same request.
 */
package com.belsaro.mdc.android.network.client;

import com.belsaro.mdc.android.app.AppConfig;
import com.belsaro.mdc.android.app.AppLang;
import com.belsaro.mdc.android.app.AppLogin;
import com.belsaro.mdc.android.log.Logger;

import java.util.Date;

import okhttp3.Request;

public class MdcHttpRequest {

    /**
     * APIKEY modes send a fixed MDC-HS256 key; BEARER modes send the cached access token. The
     * _AND_MDC modes also add area, user and device-id headers. NONE adds only Date and
     * Accept-Language.
     */
    public enum RequestHeader {NONE, APIKEY, APIKEY_AND_MDC, BEARER, BEARER_AND_MDC}

    public static final String TAG = "HTTP_REQUEST";

    private RequestHeader mRequestHeader;
    private String mServerBaseUrl;
    private Request mRequest;


    @SuppressWarnings("WeakerAccess")
    public MdcHttpRequest(String serverBaseUrl, Request request, RequestHeader header) {
        mServerBaseUrl = serverBaseUrl;
        mRequest = request;

        mRequestHeader = header;
        Request.Builder reqBuilder = request.newBuilder();

        // add headers common for all request
        String bearerTokenStr = "bearer ";
        reqBuilder.headers(request.headers().newBuilder().set("Date", new Date()).build());
        reqBuilder.headers(request.headers().newBuilder().set("Accept-Language", AppLang.getInstance().getLang()).build());

        Logger.d(TAG, "Request url: " + request.url());

        // add specific headers based on chosen auth/header type
        if(header == RequestHeader.APIKEY || header == RequestHeader.APIKEY_AND_MDC) {
            String apiKeyHeaderString = "MDC-HS256 " + "YOUR_API_KEY";
            reqBuilder.addHeader("Authorization", apiKeyHeaderString);
            Logger.d(TAG, "Header Authorization: MDC-HS256 ***");
        }

        if(header == RequestHeader.BEARER || header == RequestHeader.BEARER_AND_MDC) {
            // The session is read when the request is built, so a request rebuilt after a refresh
            // carries the new token. With no session, the header is just "bearer " with nothing
            // after it.
            MdcHttpSession session = MdcHttpSessionCache.getSession();
            if (session != null)
                bearerTokenStr += session.getAccessToken();
            else
                bearerTokenStr += "";

            reqBuilder.addHeader("Authorization", bearerTokenStr);
            Logger.d(TAG, "Header Authorization: bearer ***");
        }

        // Values come from the AppConfig and AppLogin singletons at build time; addHeader appends
        // rather than replaces.
        if(header == RequestHeader.APIKEY_AND_MDC || header == RequestHeader.BEARER_AND_MDC) {
            AppConfig appConfig = AppConfig.getInstance();
            AppLogin appLogin = AppLogin.getInstance();

            AppLogin.ConnectionParams connParams = appLogin.getConnectionParams();
            AppLogin.UserParams userParams = appLogin.getUserParams();

            String deviceId = appConfig.getDeviceId();
            String syncArea = connParams.getServerArea();
            String userName = userParams.getServerUser();

            reqBuilder.addHeader("X-Mdc-Area", syncArea);
            reqBuilder.addHeader("X-Mdc-User", userName);
            reqBuilder.addHeader("X-Mdc-DeviceId", deviceId);

            Logger.d(TAG, "Header X-Mdc-Area: " + syncArea);
            Logger.d(TAG, "Header X-Mdc-User: " + userName);
            Logger.d(TAG, "Header X-Mdc-DeviceId: " + deviceId);
        }

        // From here on, the built request replaces the one passed in.
        mRequest = reqBuilder.build();
    }

    @SuppressWarnings("WeakerAccess")
    RequestHeader getRequestHeader() {
        return mRequestHeader;
    }

    String getServerBaseUrl() {
        return mServerBaseUrl;
    }

    Request getHttpRequest() {
        return mRequest;
    }

}
