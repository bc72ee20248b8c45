// Stand-in for the host's net.minecraft.core.particles.ParticleTypes: the vanilla particle types the mod names, each
// registered under its name in BuiltInRegistries.PARTICLE_TYPE.
package net.minecraft.core.particles;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public final class ParticleTypes {
    public static final SimpleParticleType SOUL = register("soul", false);
    public static final SimpleParticleType SCULK_SOUL = register("sculk_soul", false);
    public static final SimpleParticleType ENCHANT = register("enchant", false);
    public static final SimpleParticleType END_ROD = register("end_rod", false);
    public static final SimpleParticleType ELECTRIC_SPARK = register("electric_spark", false);
    public static final SimpleParticleType SOUL_FIRE_FLAME = register("soul_fire_flame", false);
    public static final SimpleParticleType SQUID_INK = register("squid_ink", false);
    public static final SimpleParticleType SNOWFLAKE = register("snowflake", false);
    public static final SimpleParticleType LARGE_SMOKE = register("large_smoke", false);
    public static final SimpleParticleType CRIMSON_SPORE = register("crimson_spore", false);
    public static final SimpleParticleType FLAME = register("flame", false);
    /**
     * The game registers this type with the limiter override set, while every type in this stub
     * passes false; the flag is only stored by ParticleType here.
     */
    public static final SimpleParticleType EXPLOSION_EMITTER = register("explosion_emitter", false);
    public static final SimpleParticleType EXPLOSION = register("explosion", false);
    public static final SimpleParticleType POOF = register("poof", false);
    public static final SimpleParticleType CRIT = register("crit", false);
    public static final SimpleParticleType ASH = register("ash", false);
    public static final SimpleParticleType SWEEP_ATTACK = register("sweep_attack", false);
    public static final SimpleParticleType SONIC_BOOM = register("sonic_boom", false);
    public static final SimpleParticleType PORTAL = register("portal", false);
    public static final SimpleParticleType FALLING_OBSIDIAN_TEAR = register("falling_obsidian_tear", false);
    public static final SimpleParticleType ENCHANTED_HIT = register("enchanted_hit", false);
    public static final SimpleParticleType DAMAGE_INDICATOR = register("damage_indicator", false);
    public static final SimpleParticleType SMOKE = register("smoke", false);
    public static final SimpleParticleType NOTE = register("note", false);
    public static final SimpleParticleType LAVA = register("lava", false);
    public static final SimpleParticleType DRIPPING_OBSIDIAN_TEAR = register("dripping_obsidian_tear", false);
    public static final SimpleParticleType CAMPFIRE_COSY_SMOKE = register("campfire_cosy_smoke", false);
    public static final SimpleParticleType BUBBLE = register("bubble", false);
    public static final SimpleParticleType ANGRY_VILLAGER = register("angry_villager", false);
    public static final SimpleParticleType HAPPY_VILLAGER = register("happy_villager", false);
    public static final ParticleType<DustParticleOptions> DUST = register("dust", new ParticleType<DustParticleOptions>(false) {
    });
    public static final ParticleType<BlockParticleOption> BLOCK = register("block", new ParticleType<BlockParticleOption>(false) {
    });

    private ParticleTypes() {
    }

    private static SimpleParticleType register(String name, boolean overrideLimiter) {
        return register(name, new SimpleParticleType(overrideLimiter));
    }

    private static <T extends ParticleType<?>> T register(String name, T type) {
        return Registry.register(BuiltInRegistries.PARTICLE_TYPE, ResourceLocation.withDefaultNamespace(name), type);
    }
}
