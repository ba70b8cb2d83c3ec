package com.quadarix.mapssdk;

import com.google.android.gms.maps.model.Tile;
import com.google.android.gms.maps.model.TileProvider;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Provides indoor map tile image data to the Google Maps API Android SDK, caching downloaded tiles on disk.
 *
 */
class IndoorTileProvider implements TileProvider {
    /**
     * Style name sent as the "style" parameter of every tile request this provider makes.
     */
    private String style;
    private int floor;
    private URITemplate uriTemplate;
    private String baseDir;
    private TileSize tileSize;
    /**
     * Defaults to PERSISTENT; any level at or above TEMPORARY makes downloaded tiles get written
     * to disk.
     */
    private TileCacheStrategy cacheStrategy = TileCacheStrategy.PERSISTENT;

    /**
     * Short tag used for developer-mode log lines from this class.
     */
    private static final String TAG = "bi";

    /**
     * Constructs an indoor Google MapTileProvider.
     * The style argument specifies which indoor maps style to use, and is passed with all tile requests.
     * The uriTemplate contains a URL including the necessary replacement tags.
     * @param baseDir The directory to cache tiles into
     * @param uriTemplate A string containing a URL including the necessary replacement tags
     * @param style The style string passed with all tile requests
     * @param floor The floor number of the map data that this provider serves tiles for
     * @param tileSize the desired tile size
     */

    IndoorTileProvider(String baseDir, String uriTemplate, String style, int floor, TileSize tileSize ) {
        this.baseDir = baseDir;
        this.style = style;
        this.floor = floor;
        this.tileSize = tileSize;
        this.uriTemplate = new URITemplate(uriTemplate);
    }

    /**
     * Cache-first lookup: a tile found on disk is returned without any network check or request.
     */
    @Override
    public Tile getTile(int x, int y, int zoom) {

        // Try to first get a local tile
        Tile tile = getLocalTile(x, y, zoom);

        // NO_TILE, not null, marks a cache miss, so a null here would never be taken for a miss.
        if (tile != NO_TILE) {
            if( dbglog.isDeveloperMode() ) {
                dbglog.LogI(TAG, "Returning local tile: x:" + x + "y: " + y + " z:" + zoom);
            }

            return tile;
        }

        // Only try to get a remote tile if online.
        if (QuadaRix.isOnline()) {
            // Keys must match the replacement tags in the URI template, e.g. x=3, y=5, z=17,
            // floor=10.
            Map<String, String> params = new HashMap<>(5);
            params.put("style", style);
            params.put("x", Integer.toString(x));
            params.put("y", Integer.toString(y));
            params.put("z", Integer.toString(zoom));
            params.put("floor", Integer.toString(floor));

            String url = uriTemplate.generate(params);
            String fileName = buildTileFileName(x, y, zoom);
            String directory = getTileDirectory();

            HttpRequest request = new HttpRequest.Builder(url).build();
            // A null result means the download failed; the method then falls through and returns
            // null.
            byte[] bytes = UrlClient.downloadBytes(request);
            if (bytes != null) {
                // Tiles of 334 bytes or less are treated as empty: they are neither returned nor cached
                if (bytes.length > 334) {
                    tile = new Tile(tileSize.pixelSize, tileSize.pixelSize, bytes);

                    // The tile is cached only after it passed the size check, so empty tiles never
                    // reach the disk.
                    if (cacheStrategy.level >= TileCacheStrategy.TEMPORARY.level) {
                        AssetUtils.getInstance();
                        AssetUtils.writeFile(fileName, directory, bytes);
                    }

                    return tile;
                } else {
                    if( dbglog.isDeveloperMode() ) {
                        dbglog.LogI(TAG, "Returning remote empty tile: x:" + x + "y: " + y + " z:" + zoom + "Tile data: " + bytes.length);
                    }

                    // Returning null, unlike NO_TILE, lets the map ask for this tile again later.
                    return null;
                }
            }
        }

        return null;
    }

    /**
     * Tries to load a cache map tile from file.
     * @param x The x coordinate to be included in the map tile lookup
     * @param y The y coordinate to be included in the map tile lookup
     * @param zoom The zoom to be included in the map tile lookup
     * @return Tile with the image data or TileProvider.NO_TILE if the map tile couldn't be found
     */

    private Tile getLocalTile(int x, int y, int zoom) {
        // Must build the same name and directory as the write in getTile, or cached tiles are
        // never found.
        String fileName = buildTileFileName(x, y, zoom);
        String directory = getTileDirectory();

        Tile tile = NO_TILE;

        AssetUtils.getInstance();
        if (AssetUtils.fileExists(fileName, directory)) {
            AssetUtils.getInstance();
            byte[] bytes = AssetUtils.readFile(fileName, directory);
            // A zero-length or unreadable file counts as a miss, so the tile is fetched again.
            if (bytes != null && bytes.length > 0) {
                tile = new Tile(this.tileSize.pixelSize, this.tileSize.pixelSize, bytes);
            }
        }

        return tile;
    }

    /**
     * Returns the tile directory path used to store cache tile files.
     * @return the tile directory path
     */

    private String getTileDirectory() {
        // Tiles for all floors share one directory; the floor number in the file name keeps them
        // apart.
        return baseDir + File.separator + "tiles";
    }

    /**
     * Formats a tile file name based on the zoom level, x and y coordinate and the indoor maps floor number
     * @param x The tiles x coordinate
     * @param y The tiles y coordinate
     * @param zoom The tiles zoom level
     * @return The formatted tile file name
     */

    private String buildTileFileName(int x, int y, int zoom) {
        // Example: floor 2, zoom 17, x 3, y 5 gives "l2_z17_x3_y5.png".
        return "l" + floor + "_z" + zoom + "_x" + x + "_y" + y + ".png";
    }
}
