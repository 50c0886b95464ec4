/*
 * Stand-in for the content server (CME): containers, schemas, the structure tree and the content
 * items (a tree through their ancestors), with add, update and delete. Part of StandInServer.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.StandInServer.Req;
import standin.StandInServer.Res;

final class Cme {
    /**
     * Each seeded item from cme.json gets this fixed time as both createdAt and updatedAt; only
     * add and update write the current clock.
     */
    private static final String STAMP = "2015-01-05T10:00:00.000Z";

    private final JsonArray mContainers;
    private final JsonArray mSchemas;
    private final JsonArray mStructures;
    private final Map<Integer, JsonObject> mStructureById = new HashMap<>();
    private final List<JsonObject> mItems = new ArrayList<>();
    /**
     * Added items take ids from this in-memory counter as decimal strings; add skips any value a
     * seeded item already uses.
     */
    private int mNextId = 1;

    Cme(JsonObject data) {
        mContainers = data.getAsJsonArray("containers");
        mSchemas = data.getAsJsonArray("schemas");
        mStructures = data.getAsJsonArray("structures");
        for (JsonElement e : mStructures) {
            index(e.getAsJsonObject(), e.getAsJsonObject().get("containerId").getAsString());
        }
        for (JsonElement e : data.getAsJsonArray("contents")) {
            JsonObject item = e.getAsJsonObject();
            JsonObject structure = mStructureById.get(item.get("structureId").getAsInt());
            // A seeded item always takes its container from its structure, overwriting any
            // containerId it had, so the structureId must exist in the structures tree or loading
            // fails.
            item.addProperty("containerId", structure.get("containerId").getAsString());
            if (!item.has("ancestors")) {
                item.add("ancestors", new JsonArray());
            }
            if (!item.has("schemaId") && structure.has("schemaId")) {
                item.add("schemaId", structure.get("schemaId"));
            }
            if (!item.has("index")) {
                item.addProperty("index", 0);
            }
            item.addProperty("createdAt", STAMP);
            item.addProperty("updatedAt", STAMP);
            mItems.add(item);
        }
    }

    private void index(JsonObject node, String containerId) {
        node.addProperty("containerId", containerId);
        mStructureById.put(node.get("id").getAsInt(), node);
        if (node.has("children")) {
            for (JsonElement c : node.getAsJsonArray("children")) {
                index(c.getAsJsonObject(), containerId);
            }
        }
    }

    Res handle(Req r) {
        String what = r.seg.length > 0 ? r.seg[0] : "";
        String id = r.seg.length > 1 ? r.seg[1] : null;
        boolean get = r.method.equals("GET");
        if (what.equals("containers") && get && r.seg.length <= 2) {
            return id == null ? StandInServer.data(mContainers) : one(find(mContainers, id));
        }
        if (what.equals("schemas") && get && r.seg.length <= 2) {
            if (id != null) {
                return one(find(mSchemas, id));
            }
            List<JsonElement> all = new ArrayList<>();
            mSchemas.forEach(all::add);
            return page(all, r.json);
        }
        if (what.equals("structure") && get && r.seg.length <= 2) {
            return structures(r.json, id);
        }
        if (what.equals("content")) {
            if (get && r.seg.length <= 2) {
                return id == null ? listContents(r.json) : one(item(id, r.json));
            }
            if (r.method.equals("POST") && id == null) {
                return add(r.json);
            }
            if (r.method.equals("PUT") && id != null && r.seg.length == 2) {
                return update(id, r.json);
            }
            if (r.method.equals("DELETE") && id != null) {
                return delete(id, r.seg.length == 3 && r.seg[2].equals("children"),
                        r.seg.length == 2 && r.json.has("traverse") && r.json.get("traverse").getAsInt() == 1);
            }
        }
        return StandInServer.error(404, "Not found");
    }

    private static JsonObject find(JsonArray array, String id) {
        for (JsonElement e : array) {
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static Res one(JsonObject o) {
        return o == null ? StandInServer.error(404, "Not found") : StandInServer.data(o);
    }

    /* ---------- structures ---------- */

    private Res structures(JsonObject p, String id) {
        String containerId = p.has("containerId") ? p.get("containerId").getAsString() : null;
        int depth = p.has("depth") ? p.get("depth").getAsInt() : -1;
        boolean withSchema = p.has("withSchema") && p.get("withSchema").getAsInt() == 1;
        if (id != null) {
            JsonObject node = mStructureById.get(Integer.parseInt(id));
            if (node == null || (containerId != null && !containerId.equals(node.get("containerId").getAsString()))) {
                return StandInServer.error(404, "Not found");
            }
            return StandInServer.data(copy(node, depth, withSchema));
        }
        if (containerId == null || find(mContainers, containerId) == null) {
            return StandInServer.error(404, "Unknown container");
        }
        JsonArray out = new JsonArray();
        for (JsonElement e : mStructures) {
            if (e.getAsJsonObject().get("containerId").getAsString().equals(containerId)) {
                out.add(copy(e.getAsJsonObject(), depth, withSchema));
            }
        }
        return StandInServer.data(out);
    }

    /** A copy of the node with depth levels (depth < 1: all). */
    private JsonObject copy(JsonObject node, int depth, boolean withSchema) {
        JsonObject c = new JsonObject();
        for (Map.Entry<String, JsonElement> e : node.entrySet()) {
            if (!e.getKey().equals("children")) {
                c.add(e.getKey(), e.getValue().deepCopy());
            }
        }
        if (withSchema && node.has("schemaId")) {
            JsonObject schema = find(mSchemas, node.get("schemaId").getAsString());
            if (schema != null) {
                c.add("schema", schema.deepCopy());
            }
        }
        if (node.has("children") && depth != 1) {
            JsonArray children = new JsonArray();
            for (JsonElement child : node.getAsJsonArray("children")) {
                children.add(copy(child.getAsJsonObject(), depth - 1, withSchema));
            }
            c.add("children", children);
        }
        return c;
    }

    /* ---------- contents ---------- */

    private JsonObject item(String id, JsonObject p) {
        for (JsonObject item : mItems) {
            if (item.get("id").getAsString().equals(id)
                    && (!p.has("containerId") || item.get("containerId").equals(p.get("containerId")))) {
                return item;
            }
        }
        return null;
    }

    private static String parentOf(JsonObject item) {
        JsonArray a = item.getAsJsonArray("ancestors");
        return a.size() == 0 ? null : a.get(a.size() - 1).getAsString();
    }

    private Res listContents(JsonObject p) {
        if (!p.has("containerId") || find(mContainers, p.get("containerId").getAsString()) == null) {
            return StandInServer.error(404, "Unknown container");
        }
        String containerId = p.get("containerId").getAsString();
        String parentId = p.has("parentId") ? p.get("parentId").getAsString() : null;
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject item : mItems) {
            if (item.get("containerId").getAsString().equals(containerId)
                    && (!p.has("structureId") || item.get("structureId").getAsInt() == p.get("structureId").getAsInt())
                    && (parentId == null || parentId.equals(parentOf(item)))) {
                found.add(item);
            }
        }
        found.sort(Comparator.comparingInt(i -> i.get("index").getAsInt()));
        return page(new ArrayList<JsonElement>(found), p);
    }

    /** {"data":[...]} sliced by limit/offset, with a pagination block when either is given. */
    private static Res page(List<JsonElement> all, JsonObject p) {
        boolean paged = p.has("limit") || p.has("offset");
        int total = all.size();
        int offset = p.has("offset") ? Math.max(0, p.get("offset").getAsInt()) : 0;
        // Without a positive limit, one page holds everything; e.g. 5 items, offset 2, limit 2
        // give items 2 and 3, currentPage 2, totalPages 3.
        int limit = p.has("limit") && p.get("limit").getAsInt() > 0 ? p.get("limit").getAsInt() : Math.max(1, total);
        JsonArray data = new JsonArray();
        for (int i = offset; i < Math.min(total, offset + limit); i++) {
            data.add(all.get(i));
        }
        JsonObject o = new JsonObject();
        o.add("data", data);
        if (paged) {
            JsonObject pg = new JsonObject();
            pg.addProperty("currentPage", offset / limit + 1);
            pg.addProperty("totalPages", Math.max(1, (total + limit - 1) / limit));
            pg.addProperty("limit", limit);
            pg.addProperty("offset", offset);
            pg.addProperty("total", total);
            o.add("pagination", pg);
        }
        return StandInServer.json(200, o);
    }

    private Res add(JsonObject p) {
        if (!p.has("containerId") || !p.has("data") || find(mContainers, p.get("containerId").getAsString()) == null) {
            return StandInServer.error(400, "containerId and data are required");
        }
        String containerId = p.get("containerId").getAsString();
        JsonObject structure = p.has("structureId") ? mStructureById.get(p.get("structureId").getAsInt()) : null;
        if (structure == null || !structure.get("containerId").getAsString().equals(containerId)) {
            return StandInServer.error(400, "Unknown structure");
        }
        JsonArray ancestors = new JsonArray();
        if (p.has("parentId")) {
            JsonObject parent = item(p.get("parentId").getAsString(), p);
            if (parent == null) {
                return StandInServer.error(404, "Unknown parent");
            }
            ancestors = parent.getAsJsonArray("ancestors").deepCopy();
            ancestors.add(parent.get("id"));
        }
        JsonObject item = new JsonObject();
        while (item(String.valueOf(mNextId), new JsonObject()) != null) {
            mNextId++;
        }
        item.addProperty("id", String.valueOf(mNextId++));
        item.addProperty("containerId", containerId);
        item.add("structureId", structure.get("id"));
        if (structure.has("schemaId")) {
            item.add("schemaId", structure.get("schemaId"));
        }
        item.add("ancestors", ancestors);
        int index = 0;
        for (JsonObject other : mItems) {
            // New items go after their siblings: e.g. siblings with index 0 and 3 give index 4.
            if (other.get("structureId").equals(item.get("structureId")) && other.get("ancestors").equals(ancestors)) {
                index = Math.max(index, other.get("index").getAsInt() + 1);
            }
        }
        item.addProperty("index", index);
        item.addProperty("createdAt", StandInServer.now());
        item.addProperty("updatedAt", StandInServer.now());
        merge(item, p.getAsJsonObject("data"));
        mItems.add(item);
        return StandInServer.data(item);
    }

    private static final List<String> RESERVED = List.of("id", "containerId", "structureId", "ancestors", "createdAt", "updatedAt", "schemaId");

    private static void merge(JsonObject item, JsonObject data) {
        for (Map.Entry<String, JsonElement> e : data.entrySet()) {
            if (!RESERVED.contains(e.getKey())) {
                item.add(e.getKey(), e.getValue().deepCopy());
            }
        }
    }

    private Res update(String id, JsonObject p) {
        JsonObject item = item(id, new JsonObject());
        if (item == null) {
            return StandInServer.error(404, "Not found");
        }
        if (p.has("structureId") && p.get("structureId").getAsInt() != -1) {
            JsonObject structure = mStructureById.get(p.get("structureId").getAsInt());
            if (structure == null || !structure.get("containerId").equals(item.get("containerId"))) {
                return StandInServer.error(400, "Unknown structure");
            }
            item.add("structureId", structure.get("id"));
        }
        if (p.has("parentId")) {
            JsonObject parent = item(p.get("parentId").getAsString(), new JsonObject());
            if (parent == null || parent == item || isUnder(parent, id)) {
                return StandInServer.error(400, "Invalid parent");
            }
            JsonArray old = item.getAsJsonArray("ancestors");
            JsonArray ancestors = parent.getAsJsonArray("ancestors").deepCopy();
            ancestors.add(parent.get("id"));
            for (JsonObject other : mItems) {
                if (isUnder(other, id)) {
                    // replace the moved item's old chain in front of its own id
                    JsonArray a = ancestors.deepCopy();
                    JsonArray mine = other.getAsJsonArray("ancestors");
                    for (int i = old.size(); i < mine.size(); i++) {
                        a.add(mine.get(i));
                    }
                    other.add("ancestors", a);
                }
            }
            item.add("ancestors", ancestors);
        }
        if (p.has("data")) {
            merge(item, p.getAsJsonObject("data"));
        }
        item.addProperty("updatedAt", StandInServer.now());
        return StandInServer.data(item);
    }

    private static boolean isUnder(JsonObject item, String id) {
        for (JsonElement a : item.getAsJsonArray("ancestors")) {
            if (a.getAsString().equals(id)) {
                return true;
            }
        }
        return false;
    }

    private Res delete(String id, boolean childrenOnly, boolean traverse) {
        JsonObject item = item(id, new JsonObject());
        if (item == null) {
            return StandInServer.error(404, "Not found");
        }
        // childrenOnly removes only the items whose ancestors contain id; traverse also removes
        // the item itself; with neither, only the item goes.
        mItems.removeIf(other -> (!childrenOnly && other == item) || ((childrenOnly || traverse) && isUnder(other, id)));
        return StandInServer.json(200, new JsonObject());
    }
}
