package com.quadarix.livesdk;

import com.quadarix.mapssdk.dbglog;
import com.quadarix.mapssdk.errors.MIError;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Handles the response of a live state request.
 */
final class LiveStateCallback implements Callback {

    final LiveDataClient client;
    final LiveStateResultListener listener;
    /**
     * Kept only for the URL in the developer-mode log.
     */
    final Request request;

    LiveStateCallback(LiveDataClient client, LiveStateResultListener listener, Request request) {
        this.client = client;
        this.listener = listener;
        this.request = request;
    }

    /**
     * A failed call reaches the listener as error 6005 with a null list. Every listener call in
     * this class passes exactly one of list or error.
     */
    @Override
    public void onFailure(Call call, IOException e) {
        // something went wrong
        if (dbglog.isDeveloperMode()) {
            dbglog.LogI(LiveDataClient.TAG, "Call failed - " + call.toString());
        }

        // Notify listener with the error
        listener.onDataReturned(null, new MIError(MIError.LIVEDATA_STATE_NETWORK_FAILURE));
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        // check for response status
        if (response.isSuccessful()) {

            // A successful response with an empty or unparsable body gives a null list, which is
            // reported as error 6005 below.
            List<LiveUpdate> liveUpdateList = client.parseLiveUpdates(response.body().string());

            if(liveUpdateList != null) {
                listener.onDataReturned(liveUpdateList, null);
            }
            else {
                // Could not deserialize assume parsing error
                listener.onDataReturned(null, new MIError(MIError.LIVEDATA_STATE_NETWORK_FAILURE));
            }
        } else {
            // incorrect request
            if (dbglog.isDeveloperMode()) {
                dbglog.Log(LiveDataClient.TAG, "HTTP Error: " + response.code() + "url: " + request.url());
            }

            MIError error = null;

            // 400, 304 and 403 produce their own errors. Any other unsuccessful code produces
            // error 6005, as a failed call does, with the status code.
            switch (response.code()){
                case 400:
                    // Invalid topics argument
                    error = new MIError(MIError.UNKNOWN_ERROR, "Topic sent to server was invalid");
                    break;
                // OkHttp's isSuccessful covers only 2xx, so a 304 arrives here and is reported as
                // an error, not as data.
                case 304:
                    error = new MIError(MIError.LIVEDATA_NOT_MODIFIED, "Live data not modified");
                    break;
                case 403:
                    // A 403 is taken as an invalid API key, and the status code is passed along.
                    error = new MIError(MIError.INVALID_API_KEY, response.code());
                    break;
                default:
                    // The default case is last, so it needs no break.
                    error = new MIError(MIError.LIVEDATA_STATE_NETWORK_FAILURE, response.code());
            }
            if(error != null)
                listener.onDataReturned(null, error);
        }

        // Closes the response on both success and error paths. If parsing or the listener throws
        // before this line, the response is not closed here.
        response.close();
    }
}
