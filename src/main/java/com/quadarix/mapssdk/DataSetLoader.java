/*
 * Loads the DataSet for the SDK's API key through CachedDataLoader, using Gson to turn both
 * network text and the cached file into a DataSet.
 */
package com.quadarix.mapssdk;

import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

final class DataSetLoader extends CachedDataLoader<DataSet> {

    /**
     * Uses the primary cache key and the base class's default error codes; url is built from the
     * API key current at construction.
     */
    DataSetLoader() {
        datasetPrefix = "_dataset_";
        useDefaultKey = true;
        connectionErrorCode = 10;
        noDataErrorCode = 11;

        url = SyncUrls.buildDatasetUrl(QuadaRix.getAPIKey());
    }

    @Override
    protected final void startLoad(final OnMPDataReadyListener<DataSet> listener) {
        loadFromUrl(url, listener);
    }

    @Override
    protected final DataSet parseString(String data) throws IOException, JsonIOException, JsonSyntaxException {
        Gson gson = new Gson();
        DataSet dataSet = gson.fromJson(data, new TypeToken<DataSet>() {}.getType());
        return dataSet;
    }

    @Override
    protected final DataSet parseStream(InputStream inStream) throws IOException, JsonIOException, JsonSyntaxException {
        // The reader decodes with the platform default charset.
        InputStreamReader reader = new InputStreamReader(inStream);

        Gson gson = new Gson();
        DataSet dataSet = gson.fromJson(reader, new TypeToken<DataSet>() {}.getType());

        return dataSet;
    }
}
