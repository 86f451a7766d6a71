package com.mellara.common.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;
import java.util.TreeMap;

/**
 * Serializes JSON with object keys sorted at every depth, so the same data always gives the same
 * bytes. Arrays keep their order, nulls inside them included.
 */
public final class StableJson {

    private static final Gson COMPACT = new GsonBuilder().disableHtmlEscaping().create();
    private static final Gson PRETTY = new GsonBuilder().disableHtmlEscaping().setPrettyPrinting().create();

    private StableJson() {
    }

    /**
     * Returns the JSON text with sorted keys; indented when {@code pretty}, compact otherwise.
     */
    public static String toStableJson(JsonElement json, boolean pretty) {
        // Nulls are not serialized, so object members holding JsonNull are left out while nulls
        // inside arrays are written.
        return (pretty ? PRETTY : COMPACT).toJson(sorted(json));
    }

    private static JsonElement sorted(JsonElement e) {
        if (e == null || e.isJsonNull() || e.isJsonPrimitive()) return e;
        if (e.isJsonArray()) {
            JsonArray arr = new JsonArray();
            e.getAsJsonArray().forEach(x -> arr.add(sorted(x)));
            return arr;
        }
        JsonObject obj = new JsonObject();
        // TreeMap orders keys by String.compareTo, so "Z" comes before "a". New objects are built,
        // and the input is left untouched.
        new TreeMap<>(e.getAsJsonObject().asMap()).forEach((k, v) -> obj.add(k, sorted(v)));
        return obj;
    }
}
