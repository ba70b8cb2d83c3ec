package com.quadarix.mapssdk;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The floor plan tile layer of the map bound by MapControl.setGoogleMap: one tile overlay for the
 * floor shown, fed by an IndoorTileProvider over the default venue's tilesUrl, plus the style,
 * fade-in and cache settings. One instance exists while a map is bound (active).
 */
final class DebugTools {
    static final String TAG = "DebugTools";

    static DebugTools instance;
    /** true while a map is bound (an instance exists) */
    static boolean active;
    /** true when floor changes must switch the tile layer */
    static boolean enabled = true;

    GoogleMap map;
    String apiKey;
    Venue defaultVenue;
    MapStyle mapStyle;
    TileCacheStrategy cacheStrategy = TileCacheStrategy.PERSISTENT;
    TileSize tileSize = TileSize.X1;
    boolean tileFadeIn = true;
    TileOverlay tileOverlay;
    final List<IndoorTileProvider> tileProviders = new ArrayList<>();
    final HashMap<Integer, IndoorTileProvider> tileCache = new HashMap<>();
    /**
     * Integer.MAX_VALUE until a floor is selected, and reset to it on release.
     */
    int currentFloor = Integer.MAX_VALUE;

    static DebugTools getInstance() {
        if (instance == null) {
            instance = new DebugTools();
        }
        return instance;
    }

    /**
     * Shows the tiles of the given floor of the default venue (nothing when it has no tilesUrl).
     */
    void selectFloor(int zIndex) {
        // A repeated floor is skipped only while an overlay exists. A floor chosen before a map
        // was bound is still drawn later.
        if (zIndex == currentFloor && tileOverlay != null) {
            return;
        }
        // Recorded before the checks below, so the wanted floor is kept even when nothing can be
        // drawn yet.
        currentFloor = zIndex;
        if (map == null || defaultVenue == null || defaultVenue.getTilesUrl() == null) {
            return;
        }
        // One provider per floor is kept, so returning to a floor reuses its provider.
        IndoorTileProvider provider = tileCache.get(zIndex);
        if (provider == null) {
            // The "default" style folder is used when no map style is set.
            String style = mapStyle != null ? mapStyle.getFolder() : "default";
            String baseDir = QuadaRix.getDataPath() + File.separator + "tiles" + File.separator + defaultVenue.getId();
            provider = new IndoorTileProvider(baseDir, defaultVenue.getTilesUrl(), style, zIndex, tileSize);
            tileCache.put(zIndex, provider);
            tileProviders.add(provider);
        }
        // Only one floor overlay exists at a time. The previous floor's overlay is removed before
        // the new one is added.
        if (tileOverlay != null) {
            tileOverlay.remove();
        }
        tileOverlay = map.addTileOverlay(new TileOverlayOptions().tileProvider(provider).fadeIn(tileFadeIn).zIndex(0f));
    }

    void logFloor(int zIndex) {
        if (dbglog.isDeveloperMode()) {
            dbglog.LogI(TAG, "floor shown: " + zIndex + " (tiles of floor " + currentFloor + ")");
        }
    }

    /**
     * Drops the tile layer and the map reference.
     */
    void release() {
        if (tileOverlay != null) {
            tileOverlay.remove();
            tileOverlay = null;
        }
        tileProviders.clear();
        tileCache.clear();
        map = null;
        defaultVenue = null;
        // Reset so the first selectFloor after the next bind always draws.
        currentFloor = Integer.MAX_VALUE;
    }
}
