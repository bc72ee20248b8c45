// Stand-in for the host's net.minecraft.core.registries.BuiltInRegistries: the game's static registries, each a MappedRegistry,
// all listed in REGISTRY by their key so the loader can find them.
package net.minecraft.core.registries;

import com.mojang.serialization.MapCodec;
import net.minecraft.core.DefaultedMappedRegistry;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.village.poi.PoiType;
import net.minecraft.world.entity.npc.VillagerProfession;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.alchemy.Potion;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.material.Fluid;

public final class BuiltInRegistries {
    public static final MappedRegistry<Registry<?>> REGISTRY = new MappedRegistry<>(ResourceKey.createRegistryKey(Registry.ROOT_REGISTRY_NAME));
    public static final Registry<Item> ITEM = registerDefaulted(Registries.ITEM, "air");
    public static final Registry<Block> BLOCK = registerDefaulted(Registries.BLOCK, "air");
    public static final Registry<EntityType<?>> ENTITY_TYPE = registerDefaulted(Registries.ENTITY_TYPE, "pig");
    public static final Registry<BlockEntityType<?>> BLOCK_ENTITY_TYPE = registerSimple(Registries.BLOCK_ENTITY_TYPE);
    public static final Registry<MobEffect> MOB_EFFECT = registerSimple(Registries.MOB_EFFECT);
    public static final Registry<Potion> POTION = registerSimple(Registries.POTION);
    public static final Registry<SoundEvent> SOUND_EVENT = registerSimple(Registries.SOUND_EVENT);
    public static final Registry<ParticleType<?>> PARTICLE_TYPE = registerSimple(Registries.PARTICLE_TYPE);
    public static final Registry<MenuType<?>> MENU = registerSimple(Registries.MENU);
    public static final Registry<RecipeType<?>> RECIPE_TYPE = registerSimple(Registries.RECIPE_TYPE);
    public static final Registry<RecipeSerializer<?>> RECIPE_SERIALIZER = registerSimple(Registries.RECIPE_SERIALIZER);
    public static final Registry<CreativeModeTab> CREATIVE_MODE_TAB = registerSimple(Registries.CREATIVE_MODE_TAB);
    public static final Registry<Attribute> ATTRIBUTE = registerSimple(Registries.ATTRIBUTE);
    public static final Registry<Fluid> FLUID = registerDefaulted(Registries.FLUID, "empty");
    public static final Registry<VillagerProfession> VILLAGER_PROFESSION = registerSimple(Registries.VILLAGER_PROFESSION);
    public static final Registry<PoiType> POINT_OF_INTEREST_TYPE = registerSimple(Registries.POINT_OF_INTEREST_TYPE);
    public static final Registry<DataComponentType<?>> DATA_COMPONENT_TYPE = registerSimple(Registries.DATA_COMPONENT_TYPE);
    public static final Registry<ArmorMaterial> ARMOR_MATERIAL = registerSimple(Registries.ARMOR_MATERIAL);
    public static final Registry<MapCodec<? extends ChunkGenerator>> CHUNK_GENERATOR = registerSimple(Registries.CHUNK_GENERATOR);
    /**
     * Only the fixed biome source is put in here, in the static block below, whereas the game's
     * bootstrap also registers multi_noise, checkerboard and the_end; CHUNK_GENERATOR likewise
     * starts empty here, while the game fills it with its noise, flat and debug generators.
     */
    public static final Registry<MapCodec<? extends BiomeSource>> BIOME_SOURCE = registerSimple(Registries.BIOME_SOURCE);
    public static final Registry<Feature<?>> FEATURE = registerSimple(Registries.FEATURE);
    public static final Registry<MemoryModuleType<?>> MEMORY_MODULE_TYPE = registerSimple(Registries.MEMORY_MODULE_TYPE);

    static {
        // The vanilla biome source type that dimension data names.
        Registry.register(BIOME_SOURCE, net.minecraft.resources.ResourceLocation.withDefaultNamespace("fixed"),
                net.minecraft.world.level.biome.FixedBiomeSource.CODEC);
    }

    private BuiltInRegistries() {
    }

    /** Makes a registry whose unknown ids answer the entry under defaultKey, and lists it in REGISTRY. */
    public static <T> DefaultedMappedRegistry<T> registerDefaulted(ResourceKey<? extends Registry<T>> key, String defaultKey) {
        return list(new DefaultedMappedRegistry<>(defaultKey, key));
    }

    /** Makes a new empty registry under the key and lists it in REGISTRY. */
    public static <T> MappedRegistry<T> registerSimple(ResourceKey<? extends Registry<T>> key) {
        // Unlike the game's registerSimple, no bootstrap is taken, so the registry starts empty
        // and holds only what later Registry.register calls add; it is also never frozen.
        return list(new MappedRegistry<>(key));
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static <R extends MappedRegistry<?>> R list(R registry) {
        REGISTRY.register((ResourceKey) ResourceKey.create(REGISTRY.key(), registry.key().location()), registry);
        return registry;
    }
}
