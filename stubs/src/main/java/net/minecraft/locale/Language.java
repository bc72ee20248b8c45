// Stand-in for the host's net.minecraft.locale.Language: the translation table. It holds the en_us entries found on
// the classpath (assets/<ns>/lang/en_us.json for the mod and the game); another table can be injected.
package net.minecraft.locale;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public abstract class Language {
    public static final String DEFAULT = "en_us";
    private static volatile Language instance = loadDefault();

    public static Language getInstance() {
        return instance;
    }

    public abstract String getOrDefault(String key, String fallback);

    public abstract boolean has(String key);

    public String getOrDefault(String key) {
        return getOrDefault(key, key);
    }

    /** A table over a plain map. */
    public static Language of(Map<String, String> entries) {
        Map<String, String> table = Map.copyOf(entries);
        return new Language() {
            @Override
            public String getOrDefault(String key, String fallback) {
                return table.getOrDefault(key, fallback);
            }

            @Override
            public boolean has(String key) {
                return table.containsKey(key);
            }
        };
    }

    private static Language loadDefault() {
        Map<String, String> entries = new HashMap<>();
        for (String ns : new String[]{"minecraft", "lotm"}) {
            String path = "assets/" + ns + "/lang/" + DEFAULT + ".json";
            try (InputStream in = Language.class.getClassLoader().getResourceAsStream(path)) {
                if (in == null) continue;
                JsonObject o = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
                // Values go in exactly as written, whereas the host also rewrites %d and %f format
                // codes to %s when it loads a table.
                for (Map.Entry<String, JsonElement> e : o.entrySet()) entries.put(e.getKey(), e.getValue().getAsString());
            } catch (Exception e) {
                // A table that does not read is left out.
            }
        }
        return of(entries);
    }
}
