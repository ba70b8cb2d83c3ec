/*
 * Turns the HTTP result of an active live data request into one listener call: a parsed
 * ActiveLiveDataModel on success, otherwise null. The client field is used only to parse the body.
 */
package com.quadarix.livesdk;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

final class ActiveLiveDataCallback implements Callback {

    final LiveDataClient client;
    final OnActiveLiveDataResultListener listener;

    ActiveLiveDataCallback(LiveDataClient liveDataClient, OnActiveLiveDataResultListener resultListener) {
        super();
        client = liveDataClient;
        listener = resultListener;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        //call client callback with error
        listener.onDataReceived(null);
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        if(response.isSuccessful()){
            // string() reads the whole body into memory, and it can only be read once.
            final String responseStr = response.body().string();
            // A null result here (empty body or malformed JSON) reaches the listener just like a
            // failure does.
            ActiveLiveDataModel result = client.parseActiveLiveDataModel(responseStr);
            //call client callback with result
            listener.onDataReceived(result);
        } else {
            //call client callback with error
            listener.onDataReceived(null);
        }
    }
}
