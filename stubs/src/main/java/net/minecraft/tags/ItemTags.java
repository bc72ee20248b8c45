// Stand-in for the host's net.minecraft.tags.ItemTags: the vanilla Item tags the mod reads (filled by the server).
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

public final class ItemTags {
    public static final TagKey<Item> AXES = create("axes");
    public static final TagKey<Item> SWORDS = create("swords");

    private ItemTags() {
    }

    private static TagKey<Item> create(String name) {
        return TagKey.create(Registries.ITEM, ResourceLocation.withDefaultNamespace(name));
    }
}
