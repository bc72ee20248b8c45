package net.prinovan.lotm.item.passive;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

/**
 * Finds a passive by id: every registered item that is a PassiveDefinition, looked up by its own
 * id the first time it is asked for.
 */
public final class PassiveRegistry {

    /**
     * Holds only ids that were found, so a miss is never cached.
     */
    private static final Map<ResourceLocation, PassiveDefinition> BY_ID = new LinkedHashMap<>();

    private PassiveRegistry() {
    }

    /**
     * Synchronized because the shared cache is read and filled within the same call.
     */
    @Nullable
    public static synchronized PassiveDefinition get(ResourceLocation id) {
        // A null id finds nothing and is never looked up.
        if (id == null) {
            return null;
        }
        PassiveDefinition known = BY_ID.get(id);
        if (known != null) {
            return known;
        }
        // An unknown id walks the whole item registry on every call. If two items return the same
        // id, the first one registered wins.
        for (Item item : BuiltInRegistries.ITEM) {
            if (item instanceof PassiveDefinition definition && id.equals(definition.id())) {
                BY_ID.put(id, definition);
                return definition;
            }
        }
        return null;
    }
}
