/*
 * Holds a pathway's name, description, optional image path and per-sequence info text, built from
 * a JSON object by fromJson. fromJson returns null instead of throwing when name or description is
 * absent or when any value cannot be read. Sequence entries are keyed by their parsed integer, and
 * array values are joined into one newline-separated string.
 */
package net.prinovan.lotm.screen.util;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

public class PathwayData {
    public final String name;
    public final String description;
    public final String imagePath;
    /** Info text per sequence number; empty when none is given. */
    public final Map<Integer, String> sequenceInfo;

    public PathwayData(String name, String description, String imagePath, Map<Integer, String> sequenceInfo) {
        this.name = name;
        this.description = description;
        this.imagePath = imagePath;
        // A null map becomes an empty map, so readers never need a null check.
        this.sequenceInfo = sequenceInfo == null ? Collections.emptyMap() : sequenceInfo;
    }

    @Nullable
    public static PathwayData fromJson(JsonObject json) {
        try {
            String name = json.has("name") ? json.get("name").getAsString() : null;
            String description = json.has("description") ? json.get("description").getAsString() : null;
            // The image is optional and stays null when absent.
            String imagePath = json.has("image") ? json.get("image").getAsString() : null;
            if (name == null || description == null) return null;

            // LinkedHashMap keeps the JSON key order; keys such as "07" and "7" both parse to 7,
            // and the later value replaces the earlier one.
            Map<Integer, String> sequenceInfo = new LinkedHashMap<>();
            if (json.has("sequences") && json.get("sequences").isJsonObject()) {
                JsonObject seqObj = json.getAsJsonObject("sequences");
                for (var entry : seqObj.entrySet()) {
                    try {
                        // A non-numeric key such as "seven" throws NumberFormatException and only
                        // that entry is skipped.
                        int key = Integer.parseInt(entry.getKey());
                        JsonElement element = entry.getValue();
                        String value;
                        // An array ["a","b"] becomes "a\nb"; an empty array gives an empty string.
                        if (element.isJsonArray()) {
                            StringBuilder sb = new StringBuilder();
                            for (int i = 0; i < element.getAsJsonArray().size(); i++) {
                                if (i > 0) sb.append('\n');
                                sb.append(element.getAsJsonArray().get(i).getAsString());
                            }
                            value = sb.toString();
                        } else {
                            value = element.getAsString();
                        }
                        sequenceInfo.put(key, value);
                    } catch (NumberFormatException ignored) {
                    }
                }
            }
            return new PathwayData(name, description, imagePath, sequenceInfo);
        } catch (Exception e) {
            return null;
        }
    }
}
