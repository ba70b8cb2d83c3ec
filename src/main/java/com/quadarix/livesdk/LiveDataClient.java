package com.quadarix.livesdk;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonIOException;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.quadarix.mapssdk.JSONUtil;
import com.quadarix.mapssdk.dbglog;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Implementation for Live Api client.
 */
class LiveDataClient {

    static final String TAG = "a";

    /**
     * Get array of {@link LiveUpdate} for specified topics and optionally timestamp.
     * @param topics String array of topics to get state for
     * @param lastUpdated Optional timestamp, sent as "ifModifiedSince" when set
     * @param listener Listener to receive propertyObjects array and/ or errors.
     */
    void fetchLiveState(final List<String> topics, final String lastUpdated, final LiveStateResultListener listener) {

        // The host does not read BuildConfig.liveDataApi; LiveDataSettings may move it.
        final String url = LiveDataSettings.rest("https://liveapi.vendor.example/api/state");

        String json = buildStateRequestBody(topics, lastUpdated);

        RequestBody body = RequestBody.create(json, MediaType.parse("application/json"));
        final Request request = new Request.Builder()
                .url(url)
                .post(body)
                .build();

        // A new OkHttpClient is built for every fetch, so no connection pool or dispatcher is
        // shared between calls.
        OkHttpClient client = new OkHttpClient.Builder()
                .build();

        // Runs asynchronously; the listener is invoked by LiveStateCallback on an OkHttp background thread,
        // not on the caller's thread.
        client.newCall(request).enqueue(new LiveStateCallback(this, listener, request));
    }

    private static String buildStateRequestBody(List<String> topics, String lastUpdated){
        JsonObject jsonObject = new JsonObject();
        // "ifModifiedSince" is left out entirely when lastUpdated is null, and the server may then
        // answer 304, which LiveStateCallback reports as error 6004.
        if(lastUpdated != null)
            jsonObject.addProperty("ifModifiedSince", lastUpdated);
        JsonArray jsonArray = new JsonArray();
        // topics must be non-null; an empty list still sends an empty "topics" array.
        for(String topic : topics){
            jsonArray.add(topic);
        }
        jsonObject.add("topics",jsonArray);

        Gson gson = new Gson();
        return gson.toJson(jsonObject);
    }

    /**
     * Returns null both for empty input and for malformed JSON, so callers cannot tell the two
     * apart; the JSON literal "null" also yields null.
     */
    List<LiveUpdate> parseLiveUpdates(String json){
        if(!JSONUtil.isEmpty(json)) {
            try {
                Type listType = new TypeToken<ArrayList<LiveUpdate>>() {
                }.getType();
                return new Gson().fromJson(json, listType);
            } catch (JsonIOException | JsonSyntaxException e) {
                if (dbglog.isDeveloperMode())
                    dbglog.LogE(TAG, e.getMessage());
            }
        }
        // Shared fall-through for empty input and parse failures.
        return null;
    }

    /**
     * Same null contract as parseLiveUpdates: empty input or a Gson parse error gives null.
     */
    ActiveLiveDataModel parseActiveLiveDataModel(String json){
        if(!JSONUtil.isEmpty(json)) {
            try {
                Type activeLiveModelType = new TypeToken<ActiveLiveDataModel>() {
                }.getType();
                return new Gson().fromJson(json, activeLiveModelType);
            } catch (JsonIOException | JsonSyntaxException e) {
                if (dbglog.isDeveloperMode())
                    dbglog.LogE(TAG, e.getMessage());
            }
        }
        return null;
    }
}
