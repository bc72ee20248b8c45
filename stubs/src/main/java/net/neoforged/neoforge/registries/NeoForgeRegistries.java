// Stand-in for NeoForge's net.neoforged.neoforge.registries.NeoForgeRegistries: NeoForge's own registries (MappedRegistry, listed in BuiltInRegistries.REGISTRY) and their keys.
package net.neoforged.neoforge.registries;

import com.mojang.serialization.MapCodec;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.syncher.EntityDataSerializer;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.common.loot.IGlobalLootModifier;
import net.neoforged.neoforge.fluids.FluidType;

/**
 * Only four of NeoForge's registries are made here, each through BuiltInRegistries.registerSimple
 * with no sync or other builder settings; NeoForge itself defines many more.
 */
public class NeoForgeRegistries {
    public static final Registry<AttachmentType<?>> ATTACHMENT_TYPES = BuiltInRegistries.registerSimple(Keys.ATTACHMENT_TYPES);
    public static final Registry<FluidType> FLUID_TYPES = BuiltInRegistries.registerSimple(Keys.FLUID_TYPES);
    public static final Registry<MapCodec<? extends IGlobalLootModifier>> GLOBAL_LOOT_MODIFIER_SERIALIZERS = BuiltInRegistries.registerSimple(Keys.GLOBAL_LOOT_MODIFIER_SERIALIZERS);
    public static final Registry<EntityDataSerializer<?>> ENTITY_DATA_SERIALIZERS = BuiltInRegistries.registerSimple(Keys.ENTITY_DATA_SERIALIZERS);

    private NeoForgeRegistries() {
    }

    public static final class Keys {
        public static final ResourceKey<Registry<AttachmentType<?>>> ATTACHMENT_TYPES = key("attachment_types");
        public static final ResourceKey<Registry<FluidType>> FLUID_TYPES = key("fluid_type");
        public static final ResourceKey<Registry<MapCodec<? extends IGlobalLootModifier>>> GLOBAL_LOOT_MODIFIER_SERIALIZERS = key("global_loot_modifier_serializers");
        public static final ResourceKey<Registry<EntityDataSerializer<?>>> ENTITY_DATA_SERIALIZERS = key("entity_data_serializers");

        private Keys() {
        }

        private static <T> ResourceKey<Registry<T>> key(String name) {
            return ResourceKey.createRegistryKey(ResourceLocation.fromNamespaceAndPath("neoforge", name));
        }
    }
}
