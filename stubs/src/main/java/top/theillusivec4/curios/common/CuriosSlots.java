// Stand-in for Curios' slot data: the slot types from data/<ns>/curios/slots/*.json and which entities get them from data/<ns>/curios/entities/*.json on the classpath.
package top.theillusivec4.curios.common;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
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
        // The data is read once and then kept in static fields, unlike Curios, which reloads slot
        // and entity data on each datapack reload.
        if (slots != null) return;
        Map<String, SlotType> readSlots = new LinkedHashMap<>();
        for (Map.Entry<ResourceLocation, JsonObject> e : MinecraftServer.readDataFiles("curios/slots").entrySet()) {
            String id = e.getKey().getPath().substring(e.getKey().getPath().lastIndexOf('/') + 1);
            JsonObject json = e.getValue();
            // Only size, operation, add_cosmetic and order are read from a slot file; Curios also
            // reads fields such as icon, drop_rule and render_toggle, which this stub ignores.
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
        for (JsonObject json : MinecraftServer.readDataFiles("curios/entities").values()) {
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
}
