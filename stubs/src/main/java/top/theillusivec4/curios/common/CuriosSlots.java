// Stand-in for Curios' slot data: the slot types from data/<ns>/curios/slots/*.json and which entities get them from data/<ns>/curios/entities/*.json on the classpath.
package top.theillusivec4.curios.common;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.JarURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import top.theillusivec4.curios.api.type.ISlotType;

public final class CuriosSlots {
    public record SlotType(String identifier, int size, boolean cosmetic, int order) implements ISlotType {
        @Override
        public String getIdentifier() {
            return identifier;
        }

        @Override
        public int getSize() {
            return size;
        }

        @Override
        public boolean hasCosmetic() {
            return cosmetic;
        }

        @Override
        public int getOrder() {
            return order;
        }
    }

    private static Map<String, SlotType> slots;
    private static Map<ResourceLocation, Set<String>> entitySlots;

    private CuriosSlots() {
    }

    /** The slot types an entity type has, in slot order. */
    public static synchronized List<ISlotType> getEntitySlots(EntityType<?> type) {
        load();
        ResourceLocation id = BuiltInRegistries.ENTITY_TYPE.getKey(type);
        List<ISlotType> out = new ArrayList<>();
        for (String slot : entitySlots.getOrDefault(id, Set.of())) {
            SlotType slotType = slots.get(slot);
            if (slotType != null && slotType.size() > 0) out.add(slotType);
        }
        out.sort((a, b) -> a.getOrder() != b.getOrder() ? Integer.compare(a.getOrder(), b.getOrder()) : a.getIdentifier().compareTo(b.getIdentifier()));
        return out;
    }

    private static void load() {
        if (slots != null) return;
        Map<String, SlotType> readSlots = new LinkedHashMap<>();
        for (Map.Entry<String, JsonObject> e : readAll("slots").entrySet()) {
            String id = e.getKey().substring(e.getKey().lastIndexOf('/') + 1);
            JsonObject json = e.getValue();
            int size = json.has("size") ? json.get("size").getAsInt() : 1;
            String operation = json.has("operation") ? json.get("operation").getAsString() : "SET";
            SlotType old = readSlots.get(id);
            int base = old == null ? 0 : old.size();
            int newSize = switch (operation) {
                case "ADD" -> base + size;
                case "REMOVE" -> Math.max(0, base - size);
                default -> size;
            };
            boolean cosmetic = json.has("add_cosmetic") ? json.get("add_cosmetic").getAsBoolean() : old != null && old.cosmetic();
            int order = json.has("order") ? json.get("order").getAsInt() : old != null ? old.order() : 1000;
            readSlots.put(id, new SlotType(id, newSize, cosmetic, order));
        }
        Map<ResourceLocation, Set<String>> readEntities = new LinkedHashMap<>();
        for (JsonObject json : readAll("entities").values()) {
            List<String> slotIds = new ArrayList<>();
            if (json.has("slots")) for (JsonElement s : json.getAsJsonArray("slots")) slotIds.add(s.getAsString());
            if (json.has("entities")) {
                for (JsonElement ent : json.getAsJsonArray("entities")) {
                    ResourceLocation id = ResourceLocation.parse(ent.getAsString());
                    Set<String> set = readEntities.computeIfAbsent(id, k -> new LinkedHashSet<>());
                    if (json.has("replace") && json.get("replace").getAsBoolean()) set.clear();
                    set.addAll(slotIds);
                }
            }
        }
        slots = Collections.unmodifiableMap(readSlots);
        entitySlots = readEntities;
    }

    /** Every data/<ns>/curios/<kind>/*.json on the classpath, keyed "ns:kind/name", in name order. */
    private static Map<String, JsonObject> readAll(String kind) {
        Map<String, JsonObject> out = new TreeMap<>();
        ClassLoader loader = CuriosSlots.class.getClassLoader();
        try {
            Enumeration<URL> roots = loader.getResources("data");
            while (roots.hasMoreElements()) {
                URL root = roots.nextElement();
                for (String path : list(root)) {
                    String[] parts = path.split("/");
                    // data/<ns>/curios/<kind>/<name>.json
                    if (parts.length == 5 && parts[2].equals("curios") && parts[3].equals(kind) && parts[4].endsWith(".json")) {
                        try (InputStream in = loader.getResourceAsStream(path)) {
                            if (in == null) continue;
                            JsonObject json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
                            out.put(parts[1] + ":" + kind + "/" + parts[4].substring(0, parts[4].length() - 5), json);
                        }
                    }
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read curios " + kind + " data", e);
        }
        return out;
    }

    private static List<String> list(URL dataRoot) throws IOException {
        List<String> paths = new ArrayList<>();
        if ("file".equals(dataRoot.getProtocol())) {
            walk(new File(URLDecoder.decode(dataRoot.getPath(), StandardCharsets.UTF_8)), "data", paths);
        } else if ("jar".equals(dataRoot.getProtocol())) {
            JarFile jar = ((JarURLConnection) dataRoot.openConnection()).getJarFile();
            Enumeration<JarEntry> entries = jar.entries();
            while (entries.hasMoreElements()) {
                String name = entries.nextElement().getName();
                if (name.startsWith("data/") && !name.endsWith("/")) paths.add(name);
            }
        }
        return paths;
    }

    private static void walk(File dir, String prefix, List<String> out) {
        File[] files = dir.listFiles();
        if (files == null) return;
        for (File f : files) {
            if (f.isDirectory()) walk(f, prefix + "/" + f.getName(), out);
            else out.add(prefix + "/" + f.getName());
        }
    }
}
