// Stand-in for the host's net.minecraft.util.GsonHelper: typed reads of JSON members that fail with a clear message.
package net.minecraft.util;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;

public final class GsonHelper {
    private GsonHelper() {
    }

    private static JsonElement member(JsonObject o, String name) {
        if (!o.has(name)) throw new JsonSyntaxException("Missing " + name + ", expected to find a value");
        return o.get(name);
    }

    public static String getAsString(JsonObject o, String name) {
        JsonElement e = member(o, name);
        // The error message shows the element itself, while the game's GsonHelper describes the
        // element's type instead.
        if (!e.isJsonPrimitive()) throw new JsonSyntaxException("Expected " + name + " to be a string, was " + e);
        return e.getAsString();
    }

    public static int getAsInt(JsonObject o, String name) {
        JsonElement e = member(o, name);
        if (!e.isJsonPrimitive() || !e.getAsJsonPrimitive().isNumber()) throw new JsonSyntaxException("Expected " + name + " to be a Int, was " + e);
        return e.getAsInt();
    }

    public static int getAsInt(JsonObject o, String name, int fallback) {
        return o.has(name) ? getAsInt(o, name) : fallback;
    }

    public static JsonObject getAsJsonObject(JsonObject o, String name) {
        JsonElement e = member(o, name);
        if (!e.isJsonObject()) throw new JsonSyntaxException("Expected " + name + " to be a JsonObject, was " + e);
        return e.getAsJsonObject();
    }

    public static JsonArray getAsJsonArray(JsonObject o, String name) {
        JsonElement e = member(o, name);
        if (!e.isJsonArray()) throw new JsonSyntaxException("Expected " + name + " to be a JsonArray, was " + e);
        return e.getAsJsonArray();
    }

}
