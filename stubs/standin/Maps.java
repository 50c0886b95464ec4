/*
 * Stand-in for the mapping server (buildings, points, venues, routes by Dijkstra over the
 * points' links and shared portals), device registration (MARS) and the blue-dot location
 * service. Part of StandInServer.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import standin.StandInServer.Req;
import standin.StandInServer.Res;

final class Maps {
    /** Cost of changing one level, on top of the plan distance. */
    private static final double LEVEL_COST = 100;

    private final JsonArray mVenues;
    private final Map<Long, JsonObject> mBuildings = new HashMap<>();
    private final Map<Long, JsonObject> mFloors = new HashMap<>();
    private final Map<Long, JsonObject> mPoints = new LinkedHashMap<>();
    private final Map<Long, Set<Long>> mLinks = new HashMap<>();
    private final Map<String, JsonObject> mPositions = new HashMap<>();

    /**
     * base is not read here: readJson has already put the server's URL into the data.
     */
    Maps(JsonObject data, String base) {
        mVenues = data.getAsJsonArray("venues");
        for (JsonElement b : data.getAsJsonArray("buildings")) {
            JsonObject building = b.getAsJsonObject();
            mBuildings.put(building.get("id").getAsLong(), building);
            for (JsonElement f : building.getAsJsonArray("floors")) {
                JsonObject floor = f.getAsJsonObject();
                floor.add("buildingId", building.get("id"));
                mFloors.put(floor.get("id").getAsLong(), floor);
                for (JsonElement r : floor.getAsJsonArray("resources")) {
                    r.getAsJsonObject().add("floorId", floor.get("id"));
                }
            }
        }
        Map<String, List<Long>> portals = new HashMap<>();
        for (JsonElement e : data.getAsJsonArray("points")) {
            JsonObject p = e.getAsJsonObject();
            long id = p.get("id").getAsLong();
            JsonObject floor = mFloors.get(p.get("floorId").getAsLong());
            p.add("level", floor.get("level"));
            p.add("buildingId", floor.get("buildingId"));
            mPoints.put(id, p);
            if (p.has("portalId")) {
                // Keyed by building and portalId, so points sharing a portal in one building get
                // linked all to all, for example the same lift on several floors.
                portals.computeIfAbsent(floor.get("buildingId") + "/" + p.get("portalId").getAsString(), k -> new ArrayList<>()).add(id);
            }
        }
        for (JsonObject p : mPoints.values()) {
            if (p.has("links")) {
                for (JsonElement l : p.getAsJsonArray("links")) {
                    link(p.get("id").getAsLong(), l.getAsLong());
                }
            }
        }
        for (List<Long> group : portals.values()) {
            for (long a : group) {
                for (long b : group) {
                    if (a != b) {
                        link(a, b);
                    }
                }
            }
        }
    }

    private void link(long a, long b) {
        mLinks.computeIfAbsent(a, k -> new HashSet<>()).add(b);
        mLinks.computeIfAbsent(b, k -> new HashSet<>()).add(a);
    }

    /** A point as the app reads it (without the server's links). */
    private static JsonObject out(JsonObject p) {
        JsonObject c = p.deepCopy();
        c.remove("links");
        return c;
    }

    Res mapping(Req r) {
        if (!r.method.equals("GET") || r.seg.length == 0) {
            return StandInServer.error(404, "Not found");
        }
        switch (r.seg[0]) {
            case "buildings":
                if (r.seg.length >= 2 && r.seg[1].matches("\\d+")) {
                    long id = Long.parseLong(r.seg[1]);
                    JsonObject building = mBuildings.get(id);
                    if (building == null) {
                        return StandInServer.error(404, "Unknown building");
                    }
                    if (r.seg.length == 2) {
                        return StandInServer.json(200, building);
                    }
                    if (r.seg.length == 3 && r.seg[2].equals("points")) {
                        JsonArray a = new JsonArray();
                        for (JsonObject p : mPoints.values()) {
                            if (p.get("buildingId").getAsLong() == id) {
                                a.add(out(p));
                            }
                        }
                        return StandInServer.data(a);
                    }
                }
                break;
            case "venues":
                if (r.seg.length == 1) {
                    JsonArray a = new JsonArray();
                    for (JsonElement v : mVenues) {
                        JsonObject venue = v.getAsJsonObject();
                        if ((!r.json.has("isActive") || venue.get("isActive").equals(r.json.get("isActive")))
                                && (!r.json.has("clientId") || venue.get("clientId").equals(r.json.get("clientId")))) {
                            a.add(venue);
                        }
                    }
                    return StandInServer.data(a);
                }
                break;
            case "routes":
                boolean accessible = r.json.has("isAccessible") && r.json.get("isAccessible").getAsBoolean();
                if (r.seg.length == 1) {
                    JsonObject start = mPoints.get(r.json.get("startPointId").getAsLong());
                    JsonObject end = mPoints.get(r.json.get("endPointId").getAsLong());
                    if (start == null || end == null) {
                        return StandInServer.error(404, "Unknown point");
                    }
                    Map<Long, Double> seeds = new HashMap<>();
                    seeds.put(start.get("id").getAsLong(), 0.0);
                    return routes(null, seeds, end.get("id").getAsLong(), accessible);
                }
                if (r.seg.length == 2 && r.seg[1].equals("getFromLocation")) {
                    return fromLocation(r.json, accessible);
                }
                break;
            default:
                break;
        }
        return StandInServer.error(404, "Not found");
    }

    private Res fromLocation(JsonObject q, boolean accessible) {
        JsonObject floor = mFloors.get(q.get("floorId").getAsLong());
        JsonObject end = mPoints.get(q.get("destinationPOI").getAsLong());
        if (floor == null || end == null) {
            return StandInServer.error(404, "Unknown floor or point");
        }
        float x = q.get("x").getAsFloat();
        float y = q.get("y").getAsFloat();
        JsonObject here = new JsonObject();
        // Made-up start point with id 0; it is not in mPoints and only heads the answered list.
        here.addProperty("id", 0);
        here.addProperty("name", "Current location");
        here.addProperty("x", x);
        here.addProperty("y", y);
        here.add("floorId", floor.get("id"));
        here.add("level", floor.get("level"));
        here.addProperty("poiType", 0);
        here.addProperty("isActive", true);
        here.addProperty("isAccessible", true);
        // the walk starts at the nearest usable point of that floor
        Map<Long, Double> seeds = new HashMap<>();
        long nearest = -1;
        double best = Double.MAX_VALUE;
        for (JsonObject p : mPoints.values()) {
            long id = p.get("id").getAsLong();
            if (p.get("floorId").equals(floor.get("id")) && (!accessible || usable(p) || id == end.get("id").getAsLong())) {
                double d = Math.hypot(p.get("x").getAsDouble() - x, p.get("y").getAsDouble() - y);
                if (d < best) {
                    best = d;
                    nearest = id;
                }
            }
        }
        if (nearest != -1) {
            // The seed already carries the walk from x, y to that point; with no matching point on
            // the floor, the seeds stay empty and data is [].
            seeds.put(nearest, best);
        }
        return routes(here, seeds, end.get("id").getAsLong(), accessible);
    }

    private static boolean usable(JsonObject p) {
        return p.has("isAccessible") && p.get("isAccessible").getAsBoolean();
    }

    private double cost(JsonObject a, JsonObject b) {
        double d = Math.hypot(a.get("x").getAsDouble() - b.get("x").getAsDouble(), a.get("y").getAsDouble() - b.get("y").getAsDouble());
        // Example: (0,0) on level 1 to (3,4) on level 2 costs 5 + 100 = 105.
        return d + LEVEL_COST * Math.abs(a.get("level").getAsInt() - b.get("level").getAsInt());
    }

    /** {"data":[{"points":[...]}]} along the shortest path from the seeds to target; "data":[] when none. */
    private Res routes(JsonObject first, Map<Long, Double> seeds, long target, boolean accessible) {
        Map<Long, Double> dist = new HashMap<>(seeds);
        Map<Long, Long> previous = new HashMap<>();
        Set<Long> done = new HashSet<>();
        while (true) {
            long u = -1;
            for (Map.Entry<Long, Double> e : dist.entrySet()) {
                if (!done.contains(e.getKey()) && (u == -1 || e.getValue() < dist.get(u))) {
                    u = e.getKey();
                }
            }
            if (u == -1 || u == target) {
                break;
            }
            done.add(u);
            for (long v : mLinks.getOrDefault(u, Collections.emptySet())) {
                JsonObject pv = mPoints.get(v);
                // In accessible mode, points not marked isAccessible are skipped, except the
                // target.
                if (done.contains(v) || (accessible && !usable(pv) && v != target)) {
                    continue;
                }
                double d = dist.get(u) + cost(mPoints.get(u), pv);
                if (!dist.containsKey(v) || d < dist.get(v)) {
                    dist.put(v, d);
                    previous.put(v, u);
                }
            }
        }
        JsonArray routes = new JsonArray();
        if (dist.containsKey(target)) {
            List<Long> path = new ArrayList<>();
            for (Long at = target; at != null; at = previous.get(at)) {
                path.add(0, at);
            }
            JsonArray points = new JsonArray();
            if (first != null) {
                points.add(first);
            }
            for (long id : path) {
                points.add(out(mPoints.get(id)));
            }
            JsonObject route = new JsonObject();
            route.add("points", points);
            routes.add(route);
        }
        return StandInServer.data(routes);
    }

    /* ---------- MARS and location ---------- */

    Res mars(JsonObject payload) {
        JsonObject device = payload.has("device") ? payload.getAsJsonObject("device") : new JsonObject();
        if (!device.has("macAddress") || device.get("macAddress").isJsonNull() || device.get("macAddress").getAsString().isEmpty()) {
            return StandInServer.error(404, "No MAC address");
        }
        JsonObject data = new JsonObject();
        data.addProperty("hashedMACAddress", StandInServer.hashMac(device.get("macAddress").getAsString()));
        return StandInServer.data(data);
    }

    Res coordinates(JsonObject q) {
        // Answers only dots set through setPosition; the query's macAddress must already be the
        // hashed value.
        JsonObject dot = mPositions.get(q.get("macAddress").getAsString() + "|" + q.get("venueGuid").getAsString());
        return dot == null ? StandInServer.error(404, "No position") : StandInServer.json(200, dot);
    }

    void setPosition(String hashedMac, String venueGuid, float x, float y, long floorId) {
        JsonObject floor = mFloors.get(floorId);
        if (floor == null) {
            throw new IllegalArgumentException("Unknown floor " + floorId);
        }
        JsonObject dot = new JsonObject();
        dot.addProperty("x", x);
        dot.addProperty("y", y);
        dot.addProperty("floorId", floorId);
        dot.add("buildingId", floor.get("buildingId"));
        dot.add("level", floor.get("level"));
        dot.addProperty("macAddress", hashedMac);
        dot.addProperty("updatedAt", StandInServer.now());
        mPositions.put(hashedMac + "|" + venueGuid, dot);
    }
}
