/*
 * Holds one OkHttp client that sends the app's requests, either blocking or queued, and keeps the
 * server session alive. Timeouts come from a JSON params file that is read once, in the
 * constructor, and written by setParams. After each response, checkSaveSession stores the session
 * returned by the two login endpoints, and needRefreshToken looks in a non-200 error body for
 * SESSION_EXPIRED. When it finds it, refreshToken posts the cached refresh token and saves the new
 * session. The request is then rebuilt through MdcHttpRequest, so its headers are filled in again
 * from the refreshed cache, and it is sent again. Timing metrics are recorded only on the
 * asynchronous path.
 */
package com.belsaro.mdc.android.network.client;

import android.util.Log;

import com.belsaro.android.lib.model.JSONModel;
import com.belsaro.android.lib.util.StringUtils;
import com.belsaro.mdc.android.app.AppResources;
import com.belsaro.mdc.android.log.Logger;
import com.belsaro.mdc.android.util.HumansUtil;
import com.belsaro.mdc.android.util.metrics.Histogram;
import com.belsaro.mdc.android.util.metrics.MetricsCollector;
import com.belsaro.mdc.android.util.metrics.MetricsUnit;
import com.belsaro.mdc.android.util.metrics.TopK;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.apache.commons.io.FileUtils;

/**
 * Instances come only from getInstance, because the constructor is private; metric collectors are
 * instance fields, so they are registered when the single instance is built.
 */
public final class MdcHttpClient {

    private static final String TAG = "MDC_HTTP_CLIENT";

    public static final MediaType MEDIA_TYPE_JSON = MediaType.parse("application/json; charset=utf-8");

    /**
     * Default timeouts in milliseconds, kept when the params file is missing, unreadable or blank.
     */
    private static final int
            CONNECTION_TIMEOUT = 10000,
            CONNECTION_READ_TIMEOUT = 30000,
            CONNECTION_WRITE_TIMEOUT = 10000;

    /**
     * The folder path is computed once, when the class loads, from the download folder.
     */
    private static final String
            PARAMS_FILE_NAME = "cache-mdchttpclientparams.json",
            PARAMS_FOLDER_NAME = AppResources.getDownloadFolder() + "/connection";

    /**
     * These are static so setParams can change them without an instance. The OkHttpClient reads
     * them only in the constructor, so new values reach the built client only if setParams runs
     * before the first getInstance; after that they only go to the file and the fields.
     */
    private static long
            mConnectTimeout = CONNECTION_TIMEOUT,
            mReadTimeout = CONNECTION_READ_TIMEOUT,
            mWriteTimeout = CONNECTION_WRITE_TIMEOUT;

    /**
     * Wall time in milliseconds from enqueue to response, for each asynchronous call that gets a
     * response.
     */
    private final Histogram httpTimeHisto = new MetricsCollector.Builder()
            .setName("mdc_http_time_histo")
            .setLabel("MDC Http Client Execution Times")
            .setUnit(MetricsUnit.TIME_MS)
            .register(new Histogram(Histogram.DEFAULT_DURATION_BOUNDS));

    /**
     * Keeps up to 10 entries keyed by "METHOD url - code", so one slow endpoint shows with its
     * status.
     */
    private final TopK httpTimeTopK = new MetricsCollector.Builder()
            .setName("mdc_http_top_times")
            .setLabel("MDC Http Client Top Execution Times")
            .setUnit(MetricsUnit.TIME_MS)
            .register(new TopK(TopK.TopKStoreType.MinMax, 10));

    /**
     * Execution time minus the server-reported X-QueueAndExecTime, recorded only when that header
     * is present.
     */
    private final Histogram httpRtTimeHisto = new MetricsCollector.Builder()
            .setName("mdc_http_rt_time_histo")
            .setLabel("MDC Http Client Round Trip Times")
            .setUnit(MetricsUnit.TIME_MS)
            .register(new Histogram(Histogram.DEFAULT_DURATION_BOUNDS));

    private final TopK httpRtTimeTopK = new MetricsCollector.Builder()
            .setName("mdc_http_rt_top_times")
            .setLabel("MDC Http Client Top Round Trip Times")
            .setUnit(MetricsUnit.TIME_MS)
            .register(new TopK(TopK.TopKStoreType.MinMax, 10));

    private static final String STATUS_SESSION_EXPIRED = "SESSION_EXPIRED";

    private OkHttpClient mOkHttpClient;
    private static MdcHttpClient instance = null;

    private MdcHttpClient(){
        OkHttpClient.Builder builder = new OkHttpClient.Builder();

        // Runs before the builder takes the timeouts, so values from the file override the
        // defaults.
        readParams();

        builder.connectTimeout(mConnectTimeout ,TimeUnit.MILLISECONDS);
        builder.readTimeout(mReadTimeout, TimeUnit.MILLISECONDS);
        builder.writeTimeout(mWriteTimeout, TimeUnit.MILLISECONDS);

        mOkHttpClient = builder.build();
    }

    /**
     * Created on the first call; every later call returns the same object and the same
     * OkHttpClient.
     */
    public static MdcHttpClient getInstance(){
        if (instance == null)
            instance = new MdcHttpClient();
        return instance;
    }

    private static File getParamsFile(){
        File path = new File(PARAMS_FOLDER_NAME);
        // Creates the connection folder if needed, so the caller always gets a path inside an
        // existing folder.
        if(!path.exists())
            path.mkdirs();
        return new File(path, PARAMS_FILE_NAME);
    }

    @SuppressWarnings("WeakerAccess")
    public static void setParams(long connectTime, long readTime, long writeTime)  {
        File paramsFile = getParamsFile();
        Params params = new Params(connectTime, readTime, writeTime);

        try {
            FileUtils.writeStringToFile(paramsFile, params.toJson(), "UTF-8");
            mConnectTimeout = params.getConnectTimeout();
            mReadTimeout = params.getReadTimeout();
            mWriteTimeout = params.getWriteTimeout();
        } catch (IOException e) {
            Logger.e(e);
        }
    }

    /**
     * A missing file makes readFileToString throw an IOException, which is logged and leaves the
     * defaults. A blank or whitespace-only file is skipped by the isEmpty check.
     */
    private void readParams()  {

        File paramsFile = getParamsFile();
        try {
            String json = StringUtils.trim(FileUtils.readFileToString(paramsFile, "UTF-8"));
            if(!json.isEmpty()){
                Params params = Params.fromJson(json, Params.class);
                mConnectTimeout = params.getConnectTimeout();
                mReadTimeout = params.getReadTimeout();
                mWriteTimeout = params.getWriteTimeout();
            }
        } catch (IOException e) {
            Logger.e("MdcHttpClient params file not found");
        }
    }

    private void updateStats(Response response, long execTime) {

        String stats = response.request().method() + " " + response.request().url() + " - " + response.code();

        httpTimeHisto.add(execTime);
        httpTimeTopK.add(stats, execTime);

        // The header must hold a whole number of milliseconds. Example: execTime 850 and header
        // "600" record a round trip of 250.
        String queueTime = response.headers().get("X-QueueAndExecTime");
        if ((queueTime != null) && (!queueTime.isEmpty())) {
            long queueTimeLong = Long.parseLong(queueTime);
            httpRtTimeHisto.add(execTime - queueTimeLong);
            httpRtTimeTopK.add(stats, execTime - queueTimeLong);
        }
    }

    public void asyncExecute(final MdcHttpRequest req, final MdcHttpRequestCallback callback) {
        // nanoTime is monotonic, so a wall-clock change during the call does not skew the
        // duration.
        final long timeStart = System.nanoTime();

        Log.d(TAG, "asyncExecute - request body " + req.getHttpRequest().body());

        mOkHttpClient.newCall(req.getHttpRequest()).enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                // Failures are passed on untimed; updateStats runs only when a response arrives.
                callback.onFailure(e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                long timeDuration = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - timeStart);
                updateStats(response, timeDuration);
                Logger.d(TAG, "asyncExecute - " + response.code() + " " + call.request().url() + " time " + HumansUtil.humanTimeMillis(timeDuration));

                // Runs before the expiry check so that a successful login reply is stored even
                // when no refresh follows.
                MdcHttpClient.this.checkSaveSession(call.request(), response);

                if(MdcHttpClient.this.needRefreshToken(response)){
                    // refreshToken makes a blocking call, here on OkHttp's callback thread, and
                    // the retry is queued only after it returns.
                    boolean refresh = MdcHttpClient.this.refreshToken(req.getServerBaseUrl());
                    if (refresh){
                        // Do again the request with a new session token
                        MdcHttpRequest.RequestHeader header = req.getRequestHeader();
                        // Only URL, method and body are copied; the headers are left out so the
                        // MdcHttpRequest constructor adds them again, with the new access token
                        // for bearer modes.
                        Request request = new Request.Builder()
                                .url(req.getHttpRequest().url())
                                .method(req.getHttpRequest().method(), req.getHttpRequest().body())
                                .build();
                        MdcHttpRequest newReq = new MdcHttpRequest(req.getServerBaseUrl(), request, header);

                        Log.d(TAG, "asyncExecute - re-request body " + newReq.getHttpRequest().url());

                        // The retried response goes straight to the caller: it is not timed, not
                        // checked for expiry and not passed to checkSaveSession.
                        mOkHttpClient.newCall(newReq.getHttpRequest()).enqueue(new Callback() {

                            @Override
                            public void onResponse(Call call, Response response) throws IOException {
                                // peekBody reads a copy, so the body is still unread when the
                                // caller gets it.
                                Log.d(TAG, "asyncExecute - re-request response body " + response.peekBody(Long.MAX_VALUE).string());
                                callback.onResponse(new MdcHttpResponse(response));
                            }

                            @Override
                            public void onFailure(Call call, IOException e) {
                                callback.onFailure(e);
                            }
                        });

                    }else {
                        // A failed refresh is reported as a failure even though the original
                        // response arrived; that response is not handed on.
                        callback.onFailure(new IOException("Unable to refresh token"));
                    }

                }else {
                    callback.onResponse(new MdcHttpResponse(response));
                }
            }
        });
    }

    /**
     * Blocking variant without metrics: it follows the same session save, expiry check and rebuild
     * as asyncExecute.
     */
    public MdcHttpResponse execute(MdcHttpRequest req) throws IOException {

        Call call = mOkHttpClient.newCall(req.getHttpRequest());
        Response response = call.execute();
        checkSaveSession(call.request(), response);

        if(needRefreshToken(response)){
            boolean refresh = refreshToken(req.getServerBaseUrl());
            if (refresh){
                // Do again the request with a new session token
                MdcHttpRequest.RequestHeader header = req.getRequestHeader();
                Request request = new Request.Builder()
                        .url(req.getHttpRequest().url())
                        .method(req.getHttpRequest().method(), req.getHttpRequest().body())
                        .build();
                MdcHttpRequest newReq = new MdcHttpRequest(req.getServerBaseUrl(), request, header);
                // The retry goes through this same method, so its response is checked again and,
                // if still expired, another refresh is tried.
                return execute(newReq);
            }else {
                throw new IOException("Unable to refresh token");
            }
        }else {
            return new MdcHttpResponse(response);
        }
    }

    /**
     * Executes the request with a call timeout. This method does not perform updateStats.
     * @param req The Request to be executed.
     * @param timeoutSec The Timeout for this request
     * @return An MdcHttpResponse object
     * @throws IOException If errors occurred
     */
    public MdcHttpResponse execute(MdcHttpRequest req, long timeoutSec) throws IOException {

        // newBuilder makes a client that shares the singleton's settings and connections, adding a
        // callTimeout that bounds the whole call, connect through body, in seconds.
        Call call = null;
        Response response;

        // Make a call with a different "callTimeout"
        call = mOkHttpClient
                .newBuilder()
                .callTimeout(timeoutSec, TimeUnit.SECONDS)
                .build()
                .newCall(req.getHttpRequest());

        response = call.execute();

        checkSaveSession(call.request(), response);

        if(needRefreshToken(response)){
            boolean refresh = refreshToken(req.getServerBaseUrl());
            if (refresh){
                // Do again the request with a new session token
                MdcHttpRequest.RequestHeader header = req.getRequestHeader();
                Request request = new Request.Builder()
                        .url(req.getHttpRequest().url())
                        .method(req.getHttpRequest().method(), req.getHttpRequest().body())
                        .build();
                MdcHttpRequest newReq = new MdcHttpRequest(req.getServerBaseUrl(), request, header);
                // The retry calls the single-argument execute, so it runs on the shared client
                // without the per-call timeout.
                return execute(newReq);
            }else {
                throw new IOException("Unable to refresh token");
            }
        }else {
            return new MdcHttpResponse(response);
        }
    }


    /**
     * Goes through MdcHttpSessionCache.getSession, so it reads storage each time.
     */
    public boolean sessionTokenExists(){
        return MdcHttpSessionCache.sessionExists();
    }

    public MdcHttpSession getCurrentSession(){
        return MdcHttpSessionCache.getSession();
    }

    // Saves the session returned by the login and oauth login calls
    private void checkSaveSession(Request request, Response response){
        if(response.code() == 200){
            String urlTail = StringUtils.trim(request.url().toString());
            if( (urlTail.endsWith("/syncserver/login")) || (urlTail.endsWith("/syncserver/login/oauth")) ){
                try {
                    RespSession respSession = RespSession.fromJson(response.peekBody(Long.MAX_VALUE).string(), RespSession.class);
                    if(respSession != null){
                        MdcHttpSessionCache.setSession(respSession.getSession());
                    }
                } catch (Exception e) {
                    Logger.e(e);
                }
            }
        }
    }

    /**
     * Returns true only for a non-200 whose body parses and whose status equals SESSION_EXPIRED.
     * An unparsable body or a null status throws inside the try, is logged and gives false.
     */
    private boolean needRefreshToken(Response response){
        if(response.code() != 200){
            try {
                RespError respError = RespError.fromJson(response.peekBody(Long.MAX_VALUE).string(), RespError.class);
                if(respError != null){
                    if(respError.getStatus().equals(STATUS_SESSION_EXPIRED))
                        return true;
                }
            } catch (Exception e) {
                Logger.e(TAG, "needRefreshToken", e);
            }
        }
        return false;
    }

    /**
     * Returns false when there is no cached session, the reply is not 200, the reply does not
     * parse or any exception occurs. Only on success does it replace the cached session.
     */
    private boolean refreshToken(String serverBaseUrl){
        boolean refreshOk = false;

        MdcHttpSession session = MdcHttpSessionCache.getSession();
        if(session != null){
            try{
                String url = serverBaseUrl + "/syncserver/session/refresh";
                String authProvider = null;
                // Provider and id token are passed as null; only the refresh token from the cached
                // session goes into the body.
                String authIdToken = null;
                String refreshToken = session.getRefreshToken();

                // add body
                RequestBody body = RequestBody.create(new ReqRefreshToken(authProvider, authIdToken, refreshToken).toJson(), MEDIA_TYPE_JSON);

                Request request = new Request.Builder()
                        .url(url)
                        .post(body)
                        .build();

                // Uses the API key and the identity headers rather than a bearer token.
                MdcHttpRequest req = new MdcHttpRequest(serverBaseUrl, request, MdcHttpRequest.RequestHeader.APIKEY_AND_MDC);

                Response response = mOkHttpClient.newCall(req.getHttpRequest()).execute();

                if(response.code() == 200){
                    RespSession respSession = RespSession.fromJson(response.peekBody(Long.MAX_VALUE).string(), RespSession.class);
                    if(respSession != null){
                        MdcHttpSessionCache.setSession(respSession.getSession());
                        refreshOk = true;
                    }
                }
            }catch (Exception e){
                Logger.e(e);
            }
        }

        return refreshOk;
    }


    /**
     * JSON body of the refresh call.
     */
    @SuppressWarnings("unused")
    private static class ReqRefreshToken extends JSONModel {
        private String authProvider;
        private String authIdToken;
        private String refreshToken;

        public ReqRefreshToken(String authProvider, String authIdToken, String refreshToken) {
            this.authProvider = authProvider;
            this.authIdToken = authIdToken;
            this.refreshToken = refreshToken;
        }

        public String getAuthProvider() {
            return authProvider;
        }

        public String getAuthIdToken() {
            return authIdToken;
        }

        public String getRefreshToken() {
            return refreshToken;
        }
    }

    /**
     * Model for the login and refresh replies; only its session is read.
     */
    private static class RespSession extends JSONModel {
        private MdcHttpSession session;

        public MdcHttpSession getSession() {
            return session;
        }
    }

    /**
     * Model for error bodies; only status is read in this class.
     */
    @SuppressWarnings({"unused", "WeakerAccess"})
    private static class RespError extends JSONModel {
        private String status;
        private String message;
        private String traceId;

        public String getStatus() {
            return status;
        }

        public String getMessage() {
            return message;
        }

        public String getTraceId() {
            return traceId;
        }
    }

    /**
     * Timeouts in milliseconds as saved in the params file.
     */
    private static class Params extends JSONModel {
        private long connectTimeout;
        private long readTimeout;
        private long writeTimeout;

        public Params(long connectTimeout, long readTimeout, long writeTimeout) {
            this.connectTimeout = connectTimeout;
            this.readTimeout = readTimeout;
            this.writeTimeout = writeTimeout;
        }

        public long getConnectTimeout() {
            return connectTimeout;
        }

        public long getReadTimeout() {
            return readTimeout;
        }

        public long getWriteTimeout() {
            return writeTimeout;
        }
    }
}
