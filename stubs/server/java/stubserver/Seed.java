// Stands in for the app's backend (which can't be had): the content an operator would enter,
// read from stubserver/seed.json on the class path.
//
// Conventions of the seed file:
// - each top-level key holds one kind of content (a list of items, or an object);
// - keys starting with "_" are server-side only (filters, page bodies) and never sent to the app;
// - "${server}" in any string becomes "http://host:port" of the request, so URLs point back here;
// - "_districts": region ids an item is shown in (empty or absent: everywhere). A province id
//   (e.g. 320000) covers its cities.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class Seed {
    public static final String RESOURCE = "/stubserver/seed.json";

    private final JsonObject root;

    public Seed(JsonObject root) {
        this.root = root;
    }

    /** Each area's own seed file beside seed.json; those present are merged into it (a key may stand in one file only). */
    static final String[] AREA_FILES = {"account", "pay", "entry", "hr", "content", "legacy"};

    /** Reads the seed file, and the area seed files present, from the class path. */
    public static Seed load() {
        JsonObject root = read(RESOURCE);
        for (String area : AREA_FILES) {
            String name = "/stubserver/seed-" + area + ".json";
            if (Seed.class.getResource(name) == null) {
                continue;
            }
            for (java.util.Map.Entry<String, JsonElement> e : read(name).entrySet()) {
                if (root.has(e.getKey())) {
                    throw new IllegalStateException("seed key " + e.getKey() + " stands twice (" + name + ")");
                }
                root.add(e.getKey(), e.getValue());
            }
        }
        return new Seed(root);
    }

    private static JsonObject read(String name) {
        try (InputStream in = Seed.class.getResourceAsStream(name)) {
            if (in == null) {
                throw new IllegalStateException("seed file missing on the class path: " + name);
            }
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (java.io.IOException e) {
            throw new IllegalStateException("cannot read " + name, e);
        }
    }

    /** The items under a top-level key (copies; empty when absent). */
    public List<JsonObject> list(String key) {
        List<JsonObject> out = new ArrayList<>();
        JsonElement e = root.get(key);
        if (e != null && e.isJsonArray()) {
            for (JsonElement item : e.getAsJsonArray()) {
                out.add(item.getAsJsonObject().deepCopy());
            }
        }
        return out;
    }

    /** The object under a top-level key (a copy; empty when absent). */
    public JsonObject object(String key) {
        JsonElement e = root.get(key);
        return e != null && e.isJsonObject() ? e.getAsJsonObject().deepCopy() : new JsonObject();
    }

    /** The first item of a list whose field equals value, or null. */
    public JsonObject find(String key, String field, String value) {
        if (value == null) {
            return null;
        }
        for (JsonObject o : list(key)) {
            if (value.equals(str(o, field))) {
                return o;
            }
        }
        return null;
    }

    // ------------------------------------------------------------------ helpers for handlers

    /** A string field, or null. */
    public static String str(JsonObject o, String field) {
        if (o == null) {
            return null;
        }
        JsonElement e = o.get(field);
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    /**
     * Items shown in the region the app asks for. district_id comes as "cityId" or
     * "provinceId:cityId". Without a district_id (the app knows no city yet) every item is kept.
     */
    public static List<JsonObject> inDistrict(List<JsonObject> items, String districtParam) {
        if (districtParam == null || districtParam.trim().isEmpty()) {
            return items;
        }
        List<String> asked = new ArrayList<>();
        for (String t : districtParam.split(":")) {
            t = t.trim();
            if (!t.isEmpty()) {
                asked.add(t);
                asked.add(provinceOf(t));
            }
        }
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject item : items) {
            JsonElement d = item.get("_districts");
            if (d == null || !d.isJsonArray() || d.getAsJsonArray().size() == 0) {
                out.add(item);
                continue;
            }
            for (JsonElement id : d.getAsJsonArray()) {
                if (asked.contains(id.getAsString())) {
                    out.add(item);
                    break;
                }
            }
        }
        return out;
    }

    /** 320505 → 320000 (the GB code of the province). */
    static String provinceOf(String regionId) {
        if (regionId.length() == 6 && regionId.chars().allMatch(Character::isDigit)) {
            return regionId.substring(0, 2) + "0000";
        }
        return regionId;
    }

    /** Newest first by a field holding epoch milliseconds or sortable text. */
    public static List<JsonObject> newestFirst(List<JsonObject> items, final String field) {
        List<JsonObject> out = new ArrayList<>(items);
        Collections.sort(out, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                String x = str(a, field);
                String y = str(b, field);
                x = x == null ? "" : x;
                y = y == null ? "" : y;
                if (x.length() != y.length()) {
                    return y.length() - x.length();
                }
                return y.compareTo(x);
            }
        });
        return out;
    }

    /** One page: page is 0-based (the app's convention), page_size defaults to defaultSize. */
    public static List<JsonObject> page(List<JsonObject> items, Request req, int defaultSize) {
        int page = Math.max(0, req.intParam("page", 0));
        int size = req.intParam("page_size", defaultSize);
        if (size <= 0) {
            size = defaultSize;
        }
        long from = (long) page * size;
        if (from >= items.size()) {
            return new ArrayList<>();
        }
        return new ArrayList<>(items.subList((int) from, (int) Math.min(items.size(), from + size)));
    }

    /** The items as the app receives them: "_" keys dropped, ${server} filled in. */
    public static JsonArray publish(List<JsonObject> items, Request req) {
        JsonArray out = new JsonArray();
        for (JsonObject o : items) {
            out.add(publish(o, req));
        }
        return out;
    }

    public static JsonElement publish(JsonElement e, Request req) {
        if (e == null || e.isJsonNull()) {
            return e;
        }
        if (e.isJsonObject()) {
            JsonObject out = new JsonObject();
            for (Map.Entry<String, JsonElement> m : e.getAsJsonObject().entrySet()) {
                if (!m.getKey().startsWith("_")) {
                    out.add(m.getKey(), publish(m.getValue(), req));
                }
            }
            return out;
        }
        if (e.isJsonArray()) {
            JsonArray out = new JsonArray();
            for (JsonElement x : e.getAsJsonArray()) {
                out.add(publish(x, req));
            }
            return out;
        }
        JsonPrimitive p = e.getAsJsonPrimitive();
        if (p.isString()) {
            return new JsonPrimitive(fill(p.getAsString(), req));
        }
        return p;
    }

    /** Fills ${server} in one string. */
    public static String fill(String s, Request req) {
        return s == null ? null : s.replace("${server}", req.server());
    }
}
