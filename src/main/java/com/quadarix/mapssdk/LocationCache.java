/*
 * Loads the Location collection through the inherited cached data loader and parses the JSON with
 * Gson, using a custom deserializer for Geometry. The result is held in memoryCache under the
 * current url. When a collection is already in memory, newly parsed locations are merged into it
 * with applyLocations rather than replacing it, so holders of the existing collection see the
 * update. setCacheKey changes the key used for every later memory lookup and asks the dataset
 * cache manager to synchronize that key for the active solution.
 */
package com.quadarix.mapssdk;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Cache / data loader for the Location collection. Holds the parsed Locations in a memory cache and updates
 * them when new data arrives.
 *
 */
final class LocationCache extends CachedDataLoader
{
    /**
     * Built once in the constructor with GeometryDeserializer registered, so Geometry fields go
     * through it during parsing.
     */
    private Gson gson = null;

    @Override
    protected final void putInMemory( Object data )
    {
        // The cast assumes the parse methods produced a LocationCollection, and the entry is
        // stored under whatever url is current at this moment.
        final LocationCollection locations = (LocationCollection)data;
        memoryCache.put(url, locations);
    }

    @Override
    protected final Object getFromMemory()
    {
        return getCachedLocations();
    }

    LocationCache()
    {
        super();

        useDefaultKey = true;
        datasetPrefix = "_locations_";
        connectionErrorCode = 1013;
        noDataErrorCode = 1015;

        // This url doubles as the memory-cache key, so putInMemory and getCachedLocations must
        // agree on it.
        url = SyncUrls.buildLocationsUrl(null, null);
        gson = new GsonBuilder().registerTypeAdapter(Geometry.class, new GeometryDeserializer()).create();

    }

    @Override
    protected final void startLoad(OnMPDataReadyListener listener)
    {
        loadFromUrl(url, listener);
    }

    private LocationCollection getCachedLocations()
    {
        return (LocationCollection) memoryCache.get(url);
    }

    protected final void setCacheKey( String key)
    {
        // Passing the current key again does nothing, so synchronization only happens on an actual
        // change.
        if ( !url.equals(key) )
        {
            url = key;
            MPDataSetCacheManager.getInstance().synchronizeDataSetContent( QuadaRix.getSolution().getId(), key );
        }
    }

    @Override
    protected final Object parseString (String data) throws IOException, JsonIOException, JsonSyntaxException
    {
        // The TypeToken keeps the generic ArrayList type that erasure would lose; if Gson yields
        // null, the cached collection is returned unchanged, and it may itself be null.
        final List<Location> locations = gson.fromJson(data, new TypeToken<ArrayList<Location>>(){}.getType());
        LocationCollection collection = getCachedLocations();
        if ( null != locations )
        {
            if ( collection != null)
            {
                // Update all allocated locations with values received from parsed string.
                collection.applyLocations(locations);
            }
            else
            {
                // Create new set of locations.
                collection = new LocationCollection(locations);
            }
        }
        // Returns null only when nothing was parsed and nothing was cached.
        return collection;
    }

    @Override
    protected final Object parseStream (InputStream data) throws IOException, JsonIOException, JsonSyntaxException
    {
        // Same merge rules as parseString; InputStreamReader here decodes with the platform
        // default charset.
        final List<Location> locations = gson.fromJson(new InputStreamReader(data), new TypeToken<ArrayList<Location>>(){}.getType());
        LocationCollection collection = getCachedLocations();
        if ( null != locations )
        {
            if ( collection != null)
            {
                // Update all allocated locations with values received from parsed stream.
                collection.applyLocations(locations);
            }
            else
            {
                // Create new set of locations.
                collection = new LocationCollection(locations);
            }
        }
        return collection;
    }
}
