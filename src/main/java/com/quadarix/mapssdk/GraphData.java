package com.quadarix.mapssdk;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * One routing graph as downloaded:
 * <ul>
 * <li>coordinates[node] = [lat * 1e7, lng * 1e7, floor]</li>
 * <li>nodes[node] = [boundary, boundaryValue, waitTime, p0, p1, ...]: boundary &gt; 0 marks an entry point,
 * boundaryValue is the bit mask of vehicles (1 &lt;&lt; TravelMode.toVehicle) that may use it, waitTime in seconds,
 * p<i>k</i> the index into properties.values[k]</li>
 * <li>edges[edge] = [[node, node, ...], [c0, c1, ...]]: c<i>k</i> the index into edgeProperties.values[k]</li>
 * <li>properties / edgeProperties: the column names ("context", "label", "restrictions", "highway", "waittime",
 * "room", "floorName") and the distinct values of each column</li>
 * <li>optimizationData: ids of the nodes where a path may be shortened (present only if allowed)</li>
 * </ul>
 */
final class GraphData {
    @SerializedName("id")
    String id;
    @SerializedName("graphId")
    String graphId;
    @SerializedName("coordinates")
    int[][] coordinates;
    @SerializedName("nodes")
    int[][] nodes;
    @SerializedName("edges")
    int[][][] edges;
    @SerializedName("properties")
    PropertyTable properties;
    @SerializedName("edgeProperties")
    PropertyTable edgeProperties;
    @SerializedName("optimizationData")
    int[] optimizationData;

    /**
     * Box [north, east, south, west] with margin, filled on the first contains() call and reused
     * afterwards; reset it if coordinates change.
     */
    private transient double[] bounds;

    GraphData() {
    }

    private static int column(PropertyTable table, String name) {
        if (table == null || table.properties == null) return -1;
        for (int i = 0; i < table.properties.length; i++) {
            if (name.equalsIgnoreCase(table.properties[i])) return i;
        }
        return -1;
    }

    private String nodeProperty(int node, String name) {
        int c = column(properties, name);
        // Node rows hold boundary, boundaryValue and waitTime first, so property column c sits at
        // index c + 3; a missing column, bad node or short row reads as "".
        if (c < 0 || nodes == null || node < 0 || node >= nodes.length || nodes[node].length <= c + 3) return "";
        String[] values = properties.values[c];
        int v = nodes[node][c + 3];
        return v >= 0 && v < values.length && values[v] != null ? values[v] : "";
    }

    private String edgeProperty(int edge, String name) {
        int c = column(edgeProperties, name);
        // Edge property indices sit directly at column c of edges[edge][1], with no leading
        // fields.
        if (c < 0 || edges == null || edge < 0 || edge >= edges.length || edges[edge][1].length <= c) return "";
        String[] values = edgeProperties.values[c];
        int v = edges[edge][1][c];
        return v >= 0 && v < values.length && values[v] != null ? values[v] : "";
    }

    private static List<String> split(String csv) {
        // Null or blank gives an empty immutable list; "a,, b ," gives ["a", "b"].
        if (csv == null || csv.trim().isEmpty()) return Collections.emptyList();
        List<String> out = new ArrayList<>();
        for (String s : csv.split(",")) {
            if (!s.trim().isEmpty()) out.add(s.trim());
        }
        return out;
    }

    /** Column of the edge property table that holds the edge context (abutters). */
    final int getContextIndex() {
        // A missing "context" column falls back to column 0.
        return Math.max(0, column(edgeProperties, "context"));
    }

    /** Column of the node property table read as the node context. */
    final int getLanguageIndex() {
        return Math.max(0, column(properties, "context"));
    }

    final RouteCoordinate getNodeCoordinate(int node) {
        int[] c = coordinates[node];
        // Coordinates are stored as degrees times 1e7: 556761234 becomes 55.6761234. A row without
        // a third value is on floor 0.
        RouteCoordinate rc = new RouteCoordinate(c[0] * 1e-07, c[1] * 1e-07, c.length > 2 ? c[2] : 0);
        String floorName = nodeProperty(node, "floorName");
        if (!floorName.isEmpty()) rc.setFloorName(floorName);
        return rc;
    }

    final int getNodeBoundary(int node) {
        // A row shorter than the field reads as 0.
        return nodes[node].length > 0 ? nodes[node][0] : 0;
    }

    final int getNodeBoundaryValue(int node) {
        return nodes[node].length > 1 ? nodes[node][1] : 0;
    }

    final int getNodeWaitTime(int node) {
        // Unlike the other node getters, an out-of-range node reads as 0 here instead of throwing.
        return node >= 0 && node < nodes.length && nodes[node].length > 2 ? nodes[node][2] : 0;
    }

    final List<String> getNodeRestrictions(int node) {
        return split(nodeProperty(node, "restrictions"));
    }

    /** The node's names by language, from the "label" property ("en:Main entrance|da:Hovedindgang" or a plain name). */
    final java.util.Map<String, String> getNodeLabels(int node) {
        java.util.Map<String, String> labels = new java.util.HashMap<>();
        String raw = nodeProperty(node, "label");
        // "en:Main entrance|da:Hovedindgang" gives {en=Main entrance, da=Hovedindgang}. A part
        // with no key before a colon is stored under "". An empty label gives an empty map.
        for (String part : raw.split("\\|")) {
            if (part.isEmpty()) continue;
            int i = part.indexOf(':');
            if (i > 0) labels.put(part.substring(0, i).trim(), part.substring(i + 1).trim());
            else labels.put("", part.trim());
        }
        return labels;
    }

    final boolean allowsPathOptimization(int node) {
        // Without optimizationData no node allows shortening.
        if (optimizationData == null) return false;
        for (int n : optimizationData) {
            if (n == node) return true;
        }
        return false;
    }

    /** Length of the edge in meters along its nodes. */
    final float getEdgeDistance(int edge) {
        int[] ids = edges[edge][0];
        double d = 0;
        // Sums the segment lengths along the node list; an edge with fewer than two nodes has
        // length 0.
        for (int i = 0; i + 1 < ids.length; i++) {
            int[] a = coordinates[ids[i]], b = coordinates[ids[i + 1]];
            d += SphericalUtil.computeDistanceBetween(
                    new com.google.android.gms.maps.model.LatLng(a[0] * 1e-07, a[1] * 1e-07),
                    new com.google.android.gms.maps.model.LatLng(b[0] * 1e-07, b[1] * 1e-07));
        }
        return (float) d;
    }

    final String getEdgeHighway(int edge) {
        return edgeProperty(edge, "highway");
    }

    final int getEdgeWaitTime(int edge) {
        String s = edgeProperty(edge, "waittime");
        try {
            // A missing or non-numeric wait time counts as 0 seconds.
            return s.isEmpty() ? 0 : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    final List<String> getEdgeRestrictions(int edge) {
        return split(edgeProperty(edge, "restrictions"));
    }

    /** Restricted: the edge needs one of its restrictions (roles) and the given list has none of them. */
    final boolean isEdgeRestricted(int edge, List<String> allowed) {
        return isRestricted(getEdgeRestrictions(edge), allowed);
    }

    final boolean isNodeRestricted(int node, List<String> allowed) {
        return isRestricted(getNodeRestrictions(node), allowed);
    }

    private static boolean isRestricted(List<String> needed, List<String> allowed) {
        // No requirements means open to all; a null list blocks any requirement. One shared role
        // is enough: needed [staff, vip] with allowed [vip] is not restricted.
        if (needed.isEmpty()) return false;
        if (allowed == null) return true;
        for (String n : needed) {
            if (allowed.contains(n)) return false;
        }
        return true;
    }

    /** Excluded: the edge lies in one of the given rooms (its "room" property). */
    final boolean isEdgeExcluded(int edge, List<String> excludedRooms) {
        if (excludedRooms == null || excludedRooms.isEmpty()) return false;
        String room = edgeProperty(edge, "room");
        // An edge without a room is never excluded; room names must match exactly, including case.
        return !room.isEmpty() && excludedRooms.contains(room);
    }

    /** Whether the point lies within the graph's extent (bounding box of its nodes, 10 m margin). */
    final boolean contains(Point point) {
        if (coordinates == null || coordinates.length == 0 || point == null) return false;
        if (bounds == null) {
            // Start at the opposite extremes so the first coordinate sets all four sides.
            double n = -90, s = 90, e = -180, w = 180;
            for (int[] c : coordinates) {
                double lat = c[0] * 1e-07, lng = c[1] * 1e-07;
                n = Math.max(n, lat);
                s = Math.min(s, lat);
                e = Math.max(e, lng);
                w = Math.min(w, lng);
            }
            // 10 m expressed in degrees of latitude (about 0.00009°). Applied to longitude it
            // spans fewer meters, about 5 m at 60° latitude.
            double margin = 10.0 / 111000.0;
            bounds = new double[]{n + margin, e + margin, s - margin, w - margin};
        }
        // Bounds are inclusive, and west is assumed to be at or below east.
        return point.getLat() <= bounds[0] && point.getLng() <= bounds[1] && point.getLat() >= bounds[2] && point.getLng() >= bounds[3];
    }

    @Override
    public String toString() {
        return "GraphData{" + graphId + ", nodes=" + (nodes != null ? nodes.length : 0) + ", edges=" + (edges != null ? edges.length : 0) + "}" + Arrays.toString(new int[0]);
    }
}
