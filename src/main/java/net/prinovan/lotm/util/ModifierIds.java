/*
 * Turns the three forms the mod uses to name attribute modifiers into one ResourceLocation. A UUID
 * becomes a path under the lotm namespace, a ResourceLocation passes through unchanged, and a
 * modifier yields its own id.
 */
package net.prinovan.lotm.util;

import java.util.UUID;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;

public final class ModifierIds {

    private ModifierIds() {
    }

    public static ResourceLocation of(UUID uuid) {
        // UUID.toString gives lowercase hex digits and hyphens, all of which are valid path
        // characters.
        return ResourceLocation.fromNamespaceAndPath("lotm", uuid.toString());
    }

    public static ResourceLocation of(ResourceLocation id) {
        return id;
    }

    public static ResourceLocation of(AttributeModifier modifier) {
        return modifier.id();
    }
}
