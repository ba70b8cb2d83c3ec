/*
 * Loads the venue list, parses the JSON into a VenueCollection and merges it into the in-memory
 * cache. The constructor sets the cache prefix, error codes and venues URL that the
 * CachedDataLoader base works with. startLoad fetches from that URL, and the parse methods turn
 * the response into a collection. putInMemory either stores a new collection or updates the cached
 * one in place, keeping existing Venue objects and tagging each venue as new, updated or deleted.
 */
package com.quadarix.mapssdk;

import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

final class VenueCollectionLoader extends CachedDataLoader
{
    VenueCollectionLoader()
    {
        super();

        useDefaultKey = true;
        datasetPrefix = "_venues_";
        connectionErrorCode = 1007;
        noDataErrorCode = 1008;
        url = SyncUrls.buildVenuesUrl(null, null);

    }

    @Override
    protected final void startLoad(OnMPDataReadyListener listener) {
        loadFromUrl(url, listener);
    }

    /**
     * The cached collection lives under QuadaRix.getCacheKey(). When one exists it is changed in
     * place, so code holding the collection or its Venue objects sees the new data without getting
     * a new instance.
     */
    @Override
    protected final void putInMemory(Object dataObj)
    {
        VenueCollection dataCollection = (VenueCollection) dataObj;

        String key = QuadaRix.getCacheKey();
        boolean containsKey = false;

        VenueCollection presentDataCollection = (VenueCollection) memoryCache.get(key);
        if (presentDataCollection != null) {
            containsKey = true;
            presentDataCollection.setUpdating(true);

            List<Venue> recvegedVenues = dataCollection.venues;

            List<Venue> outdatedVenuesToRemove = new ArrayList<Venue>(recvegedVenues.size());

            HashMap<String, Venue> existingVenuesMap = presentDataCollection.venuesIds;

            // Received venues are walked back to front, so the rebuilt list is in reverse received
            // order: [A, B, C] becomes [C, B, A].
            int i = recvegedVenues.size();
            while(--i >= 0)
            {
                Venue recvVenue = recvegedVenues.get(i);

                Venue existingVenue = existingVenuesMap.get(recvVenue.getId());
                // Update states are 1 for a venue id not cached before and 2 for a cached venue
                // refreshed from the received data. State 3 is for a cached venue missing from the
                // received data.
                if (existingVenue == null) {

                    // Mark as a new venue
                    recvVenue.setUpdateState(1);

                    // keep a reference to the new venue
                    outdatedVenuesToRemove.add(recvVenue);
                } else {

                    // Update the existing venue object.
                    // This keeps any references the client or internal sdk classes have to the previous venue object.
                    // Do this by just copying over all of the attributes of the new object to the old so it resembles the new one.

                    existingVenue.name = recvVenue.name;
                    existingVenue.anchor = recvVenue.anchor;
                    existingVenue.venueInfo = recvVenue.venueInfo;
                    existingVenue.geometry = recvVenue.geometry;
                    existingVenue.floorNames = recvVenue.floorNames;
                    existingVenue.defaultFloor = recvVenue.defaultFloor;
                    existingVenue.graphId = recvVenue.graphId;
                    existingVenue.tilesUrl = recvVenue.tilesUrl;
                    existingVenue.styles = recvVenue.styles;
                    existingVenue.entryPoints = recvVenue.entryPoints;
                    existingVenue.externalId = recvVenue.externalId;

                    // Clear the ones built on demand.
                    existingVenue.mBoundingBox = null;
                    existingVenue.mpLocation = null;

                    // Mark as an updated venue.
                    existingVenue.setUpdateState(2);

                    // keep the existing Venue object, so references to it stay valid
                    outdatedVenuesToRemove.add(existingVenue);
                }
            }

            // Once the kept objects are removed, only cached venues absent from the received data
            // remain. They get state 3 and are then dropped from the list, though any outside
            // references still hold them.
            presentDataCollection.venues.removeAll(outdatedVenuesToRemove);

            if (!presentDataCollection.venues.isEmpty())
            {
                // the remaining venues were not in the received data
                for (Venue deletedVenue: presentDataCollection.venues) {
                    deletedVenue.setUpdateState(3);
                }
            }

            presentDataCollection.venues.clear();
            // The list now holds exactly the kept objects, so the id lookup is rebuilt to match
            // it.
            presentDataCollection.venues.addAll(outdatedVenuesToRemove);

            // Rebuild the venue id lookup
            presentDataCollection.rebuildVenuesIds();

            presentDataCollection.setUpdating(false);
        }

        // With no cached collection, the received one is stored as is and its venues get no update
        // state here.
        if (!containsKey) {
            memoryCache.put(key, dataCollection);
        }
    }

    @Override
    protected final Object parseString(final String result) throws IOException, JsonIOException, JsonSyntaxException {
        Type listToken = new TypeToken<ArrayList<Venue>>() {}.getType();

        Gson gson = new Gson();
        ArrayList<Venue> deserializedList = gson.fromJson(result, listToken);
        if (deserializedList != null) {
            return new VenueCollection(deserializedList);
        }
        return null;
    }

    @Override
    protected final Object parseStream(final InputStream stream) throws IOException, JsonIOException, JsonSyntaxException {
        Type listToken = new TypeToken<ArrayList<Venue>>() {}.getType();

        Gson gson = new Gson();
        ArrayList<Venue> list = gson.fromJson(new InputStreamReader(stream), listToken);

        if (list != null) {
            return new VenueCollection(list);
        }
        return null;
    }


}
