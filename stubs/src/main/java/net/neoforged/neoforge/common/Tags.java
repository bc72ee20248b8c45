// Stand-in for NeoForge's net.neoforged.neoforge.common.Tags: the common ("c" namespace) tag keys the mod reads; members come from tag data like any tag.
package net.neoforged.neoforge.common;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;

public class Tags {
    private Tags() {
    }

    public static class Items {
        public static final TagKey<Item> INGOTS = tag("ingots");
        public static final TagKey<Item> GEMS = tag("gems");
        public static final TagKey<Item> STORAGE_BLOCKS = tag("storage_blocks");

        private Items() {
        }

        private static TagKey<Item> tag(String name) {
            return TagKey.create(Registries.ITEM, ResourceLocation.fromNamespaceAndPath("c", name));
        }
    }
}
