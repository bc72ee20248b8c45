/*
 * Reads pathway JSON from the mod's classpath assets and turns it into PathwayData. Each
 * successful result is kept in a static map keyed by the normalised name. Missing or failing files
 * return null and are not cached, so they are read again on the next call. clearCache empties the
 * map so every pathway reloads.
 */
package net.prinovan.lotm.screen.util;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.prinovan.lotm.LOTM;

import org.jetbrains.annotations.Nullable;

// ------------------------------------------------------------
// LOADER
// ------------------------------------------------------------
public class PathwayDataLoader {
    private static final Map<String, PathwayData> CACHE = new HashMap<>();

    @Nullable
    public static PathwayData loadPathway(String pathwayName) {
        // Lower-cased with spaces as underscores, the name is a valid resource path and matches
        // the file name used below: "Corpse Collector" reads corpse_collector.json.
        String key = pathwayName.toLowerCase().replace(' ', '_');
        // Only non-null results are stored, so a hit is always a loaded pathway.
        if (CACHE.containsKey(key)) {
            return CACHE.get(key);
        }

        // Logs the key on every cache miss.
        LOTM.LOGGER.info(key);
        ResourceLocation path = ResourceLocation.fromNamespaceAndPath("lotm", "pathways/" + key + ".json");
        try {
            PathwayData data = loadFromResource(path);
            if (data != null) {
                CACHE.put(key, data);
            }
            return data;
        } catch (Exception e) {
            LOTM.LOGGER.warn("Failed to load pathway data for: " + pathwayName, e);
            return null;
        }
    }

    @Nullable
    private static PathwayData loadFromResource(ResourceLocation resourceLocation) throws Exception {
        // Read straight from the classpath; any failure yields null
        try {
            BufferedReader reader = new BufferedReader(
                    new InputStreamReader(
                            PathwayDataLoader.class.getResourceAsStream("/assets/" + resourceLocation.getNamespace() + "/" + resourceLocation.getPath()),
                            StandardCharsets.UTF_8
                    )
            );
            JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
            reader.close();
            return PathwayData.fromJson(json);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The next loadPathway call for any name reads its file again.
     */
    public static void clearCache() {
        CACHE.clear();
    }
}
