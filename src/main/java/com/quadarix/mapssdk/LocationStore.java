package com.quadarix.mapssdk;

import java.util.HashMap;

/**
 * Lookups of the loaded locations and the integer indices the search core uses for category keys and
 * location types (each new key gets the next index; keys are case-insensitive).
 */
final class LocationStore {
    private static final LocationStore INSTANCE = new LocationStore();
    private final HashMap<String, Integer> categoryIndices = new HashMap<>();
    private final HashMap<String, Integer> typeIndices = new HashMap<>();

    private LocationStore() {
    }

    static LocationStore getInstance() {
        return INSTANCE;
    }

    final MPLocation getLocationById(String id) {
        return LocationManager2.getInstance().getLocation(id);
    }

    final synchronized int getCategoryIndex(String key) {
        return indexOf(categoryIndices, key);
    }

    final synchronized int getTypeIndex(String type) {
        return indexOf(typeIndices, type);
    }

    /**
     * Not synchronized itself; the callers hold the store's lock.
     */
    private static int indexOf(HashMap<String, Integer> map, String key) {
        // Null gets -1 and is not stored.
        if (key == null) return -1;
        String k = key.toLowerCase();
        Integer i = map.get(k);
        if (i == null) {
            // Indices are dense in order of first use: "Shop", "shop", "Cafe" give 0, 0, 1.
            i = map.size();
            map.put(k, i);
        }
        return i;
    }

    /**
     * Afterwards indices restart at 0, so values handed out earlier no longer match their keys.
     */
    final synchronized void clear() {
        categoryIndices.clear();
        typeIndices.clear();
    }
}
