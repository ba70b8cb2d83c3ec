package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;

/**
 * Stands in for the indoor maps backend's routing service (the SDK's OnlineRoutingProvider):
 * GET /maps/routing/route?origin=LAT,LNG,FLOOR&amp;destination=LAT,LNG,FLOOR&amp;graphId=G[&amp;avoid=H,..][&amp;appUserRoleIds=R,..]
 * answers {"routes": [route]} with the shortest path on the graph the server serves (data/maps/sync/graph), or
 * {"routes": []} when there is none. The cost is the walking time along the edges plus the wait times of the edges
 * and nodes passed; edges whose highway is avoided, and edges and nodes restricted to roles the user doesn't have,
 * are not used. The route runs from the origin to the nearest node on its floor, along the path, and from the node
 * nearest the destination to it. A step is a run of edges with one highway and context; a step that changes floor
 * starts a new leg.
 */
final class Routing {

    private static final double WALKING_SPEED = 1.4;
    private static final double EARTH_RADIUS = 6371009;

    private final File mFile;

    Routing(File dataDir) {
        mFile = new File(dataDir, "maps/sync/graph");
    }

    void handle(HttpExchange ex) throws IOException, Http.Fail {
        if (!"GET".equals(ex.getRequestMethod())) throw new Http.Fail(405, "METHOD_NOT_ALLOWED", "GET only");
        Map<String, String> query = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String p : raw.split("&")) {
                int i = p.indexOf('=');
                if (i > 0) query.put(p.substring(0, i), URLDecoder.decode(p.substring(i + 1), "UTF-8"));
            }
        }
        double[] origin = point(query.get("origin"));
        double[] destination = point(query.get("destination"));
        if (origin == null || destination == null) throw new Http.Fail(400, "BAD_REQUEST", "origin and destination expected");

        JsonArray routes = new JsonArray();
        JsonObject graph = graph(query.get("graphId"));
        if (graph != null) {
            Graph g = new Graph(graph, list(query.get("avoid")), list(query.get("appUserRoleIds")));
            int from = g.nearest(origin), to = g.nearest(destination);
            List<Integer> path = from < 0 || to < 0 ? null : g.shortestPath(from, to);
            if (path != null) routes.add(route(g, origin, destination, path));
        }
        JsonObject answer = new JsonObject();
        answer.add("routes", routes);
        Http.sendJson(ex, 200, answer);
    }

    private JsonObject graph(String graphId) throws IOException {
        if (graphId == null || !mFile.isFile()) return null;
        for (JsonElement e : JsonParser.parseString(new String(Files.readAllBytes(mFile.toPath()), StandardCharsets.UTF_8)).getAsJsonArray()) {
            JsonObject g = e.getAsJsonObject();
            if (graphId.equals(Http.str(g, "graphId")) || graphId.equals(Http.str(g, "id"))) return g;
        }
        return null;
    }

    /** "lat,lng,floor" to {lat, lng, floor}, or null. */
    private static double[] point(String s) {
        if (s == null) return null;
        String[] p = s.split(",");
        if (p.length < 3) return null;
        try {
            return new double[]{Double.parseDouble(p[0]), Double.parseDouble(p[1]), Double.parseDouble(p[2])};
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static List<String> list(String csv) {
        if (csv == null || csv.trim().isEmpty()) return Collections.emptyList();
        List<String> out = new ArrayList<>();
        for (String s : csv.split(",")) if (!s.trim().isEmpty()) out.add(s.trim());
        return out;
    }

    static double distance(double[] a, double[] b) {
        double lat1 = Math.toRadians(a[0]), lat2 = Math.toRadians(b[0]);
        double dLat = lat2 - lat1, dLng = Math.toRadians(b[1] - a[1]);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * EARTH_RADIUS * Math.asin(Math.min(1, Math.sqrt(h)));
    }

    /** One segment of an edge: between two consecutive nodes of the edge's node list. */
    private static final class Segment {
        int to;
        String highway;
        String context;
        double distance;
        int waitTime;
    }

    /** The graph in the served form: coordinates [lat * 1e7, lng * 1e7, floor], nodes [boundary, vehicles, waitTime, p0..], edges [[nodes], [c0..]]. */
    private static final class Graph {
        final double[][] coordinates;
        final int[] nodeWaitTime;
        final boolean[] nodeClosed;
        final boolean[] onEdge;
        final List<List<Segment>> segments = new ArrayList<>();

        Graph(JsonObject g, List<String> avoid, List<String> roles) {
            JsonArray coords = g.getAsJsonArray("coordinates");
            JsonArray nodes = g.getAsJsonArray("nodes");
            int n = coords.size();
            coordinates = new double[n][];
            nodeWaitTime = new int[n];
            nodeClosed = new boolean[n];
            onEdge = new boolean[n];
            Table nodeProperties = new Table(g.getAsJsonObject("properties"));
            for (int i = 0; i < n; i++) {
                JsonArray c = coords.get(i).getAsJsonArray();
                coordinates[i] = new double[]{c.get(0).getAsLong() * 1e-7, c.get(1).getAsLong() * 1e-7, c.size() > 2 ? c.get(2).getAsInt() : 0};
                JsonArray node = nodes.get(i).getAsJsonArray();
                nodeWaitTime[i] = node.size() > 2 ? node.get(2).getAsInt() : 0;
                nodeClosed[i] = restricted(nodeProperties.value(node, 3, "restrictions"), roles);
                segments.add(new ArrayList<Segment>());
            }
            Table edgeProperties = new Table(g.getAsJsonObject("edgeProperties"));
            for (JsonElement e : g.getAsJsonArray("edges")) {
                JsonArray ids = e.getAsJsonArray().get(0).getAsJsonArray();
                JsonArray costs = e.getAsJsonArray().get(1).getAsJsonArray();
                for (JsonElement id : ids) onEdge[id.getAsInt()] = true;
                String highway = edgeProperties.value(costs, 0, "highway");
                if (avoid.contains(highway) || restricted(edgeProperties.value(costs, 0, "restrictions"), roles)) continue;
                String context = edgeProperties.value(costs, 0, "context");
                String wait = edgeProperties.value(costs, 0, "waittime");
                int waitTime = wait.isEmpty() ? 0 : Integer.parseInt(wait.trim());
                for (int i = 0; i + 1 < ids.size(); i++) {
                    int a = ids.get(i).getAsInt(), b = ids.get(i + 1).getAsInt();
                    link(a, b, highway, context, waitTime);
                    link(b, a, highway, context, waitTime);
                }
            }
        }

        private void link(int from, int to, String highway, String context, int waitTime) {
            Segment s = new Segment();
            s.to = to;
            s.highway = highway;
            s.context = context;
            s.distance = distance(coordinates[from], coordinates[to]);
            s.waitTime = waitTime;
            segments.get(from).add(s);
        }

        /** Restricted: it needs one of its roles and the user has none of them. */
        private static boolean restricted(String needed, List<String> roles) {
            List<String> n = list(needed);
            if (n.isEmpty()) return false;
            for (String r : n) if (roles.contains(r)) return false;
            return true;
        }

        /** The node of an edge nearest to the point on the point's floor, or -1. */
        int nearest(double[] p) {
            int best = -1;
            double bestDistance = Double.MAX_VALUE;
            for (int i = 0; i < coordinates.length; i++) {
                if (coordinates[i][2] != p[2] || !onEdge[i]) continue;
                double d = distance(p, coordinates[i]);
                if (d < bestDistance) {
                    bestDistance = d;
                    best = i;
                }
            }
            return best;
        }

        /** The nodes of the cheapest path from one node to another, or null when it can't be reached. */
        List<Integer> shortestPath(int from, int to) {
            double[] cost = new double[coordinates.length];
            int[] previous = new int[coordinates.length];
            Arrays.fill(cost, Double.MAX_VALUE);
            Arrays.fill(previous, -1);
            cost[from] = 0;
            PriorityQueue<double[]> queue = new PriorityQueue<>((x, y) -> Double.compare(x[0], y[0]));
            queue.add(new double[]{0, from});
            while (!queue.isEmpty()) {
                double[] head = queue.poll();
                int node = (int) head[1];
                if (head[0] > cost[node]) continue;
                if (node == to) break;
                for (Segment s : segments.get(node)) {
                    if (nodeClosed[s.to]) continue;
                    double c = cost[node] + s.distance / WALKING_SPEED + s.waitTime + nodeWaitTime[s.to];
                    if (c < cost[s.to]) {
                        cost[s.to] = c;
                        previous[s.to] = node;
                        queue.add(new double[]{c, s.to});
                    }
                }
            }
            if (cost[to] == Double.MAX_VALUE) return null;
            List<Integer> path = new ArrayList<>();
            for (int node = to; node != -1; node = previous[node]) path.add(0, node);
            return path;
        }

        Segment segment(int from, int to) {
            Segment best = null;
            for (Segment s : segments.get(from))
                if (s.to == to && (best == null || s.waitTime < best.waitTime)) best = s;
            return best;
        }
    }

    /** A property table of the graph: column names and the distinct values of each column. */
    private static final class Table {
        final List<String> columns = new ArrayList<>();
        final JsonArray values;

        Table(JsonObject table) {
            if (table != null) for (JsonElement c : table.getAsJsonArray("properties")) columns.add(c.getAsString());
            values = table != null ? table.getAsJsonArray("values") : new JsonArray();
        }

        /** The value of the column for the row, whose value indexes start at offset. */
        String value(JsonArray row, int offset, String column) {
            int c = columns.indexOf(column);
            if (c < 0 || row.size() <= offset + c || values.size() <= c) return "";
            JsonArray v = values.get(c).getAsJsonArray();
            int i = row.get(offset + c).getAsInt();
            return i >= 0 && i < v.size() ? v.get(i).getAsString() : "";
        }
    }

    // ------------------------------------------------------------ the answer

    private static JsonObject route(Graph g, double[] origin, double[] destination, List<Integer> path) {
        List<JsonObject> steps = new ArrayList<>();
        List<double[]> points = new ArrayList<>();
        points.add(origin);
        double distance = distance(origin, g.coordinates[path.get(0)]);
        double wait = 0;
        String highway = null, context = null;
        for (int i = 0; i < path.size(); i++) {
            double[] node = g.coordinates[path.get(i)];
            Segment next = i + 1 < path.size() ? g.segment(path.get(i), path.get(i + 1)) : null;
            points.add(node);
            if (next != null && highway != null && (!next.highway.equals(highway) || !next.context.equals(context))) {
                steps.add(step(points, distance, wait, highway, context));
                points = new ArrayList<>();
                points.add(node);
                distance = 0;
                wait = 0;
            }
            if (next != null) {
                highway = next.highway;
                context = next.context;
                distance += next.distance;
                wait += next.waitTime + g.nodeWaitTime[path.get(i + 1)];
            }
        }
        points.add(destination);
        distance += distance(g.coordinates[path.get(path.size() - 1)], destination);
        steps.add(step(points, distance, wait, highway != null ? highway : "", context != null ? context : ""));

        JsonArray legs = new JsonArray();
        List<JsonObject> leg = new ArrayList<>();
        for (JsonObject step : steps) {
            if (!leg.isEmpty() && changesFloor(step)) {
                legs.add(leg(leg));
                leg = new ArrayList<>();
            }
            leg.add(step);
        }
        legs.add(leg(leg));
        JsonObject route = new JsonObject();
        route.add("legs", legs);
        return route;
    }

    private static boolean changesFloor(JsonObject step) {
        return step.getAsJsonObject("start_location").get("zLevel").getAsInt() != step.getAsJsonObject("end_location").get("zLevel").getAsInt();
    }

    private static JsonObject step(List<double[]> points, double distance, double wait, String highway, String context) {
        JsonArray geometry = new JsonArray();
        for (double[] p : points) geometry.add(coordinate(p));
        JsonObject step = new JsonObject();
        step.add("start_location", coordinate(points.get(0)));
        step.add("end_location", coordinate(points.get(points.size() - 1)));
        step.add("geometry", geometry);
        step.add("distance", property(distance));
        step.add("duration", property(distance / WALKING_SPEED + wait));
        step.addProperty("highway", highway);
        step.addProperty("abutters", context);
        step.addProperty("travel_mode", "WALKING");
        return step;
    }

    /** A leg: its steps, their path, start and end, and their summed distance and duration. */
    private static JsonObject leg(List<JsonObject> steps) {
        JsonArray stepArray = new JsonArray();
        JsonArray geometry = new JsonArray();
        double distance = 0, duration = 0;
        for (JsonObject step : steps) {
            stepArray.add(step);
            geometry.addAll(step.getAsJsonArray("geometry"));
            distance += step.getAsJsonObject("distance").get("value").getAsDouble();
            duration += step.getAsJsonObject("duration").get("value").getAsDouble();
        }
        JsonObject leg = new JsonObject();
        leg.add("steps", stepArray);
        leg.add("geometry", geometry);
        leg.add("start_location", steps.get(0).get("start_location"));
        leg.add("end_location", steps.get(steps.size() - 1).get("end_location"));
        leg.add("distance", property(distance));
        leg.add("duration", property(duration));
        leg.addProperty("travel_mode", "WALKING");
        return leg;
    }

    private static JsonObject coordinate(double[] p) {
        JsonObject c = new JsonObject();
        c.addProperty("lat", p[0]);
        c.addProperty("lng", p[1]);
        c.addProperty("zLevel", (int) p[2]);
        return c;
    }

    private static JsonObject property(double value) {
        JsonObject o = new JsonObject();
        o.addProperty("value", (float) value);
        return o;
    }
}
