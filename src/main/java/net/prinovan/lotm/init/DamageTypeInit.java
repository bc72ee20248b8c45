package net.prinovan.lotm.init;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/**
 * Keys of the mod's damage types. Damage types are data: each key here has a file under
 * data/lotm/damage_type/, which the server loads into its damage type registry at start, so there
 * is nothing to register from code.
 */
public class DamageTypeInit {

    /** Dealt to a diviner whose divination is cut or turned back on them. */
    public static final ResourceKey<DamageType> DIVINATION_BACKLASH = key("divination_backlash");

    /** Damage to the mind rather than the body. */
    public static final ResourceKey<DamageType> MENTAL_DAMAGE = key("mental_damage");

    /**
     * Only builds a key; a misspelt name fails later, when source looks it up.
     */
    private static ResourceKey<DamageType> key(String name) {
        return ResourceKey.create(Registries.DAMAGE_TYPE, ResourceLocation.fromNamespaceAndPath("lotm", name));
    }

    /** A damage source of the given type with no attacker. */
    public static DamageSource source(Level level, ResourceKey<DamageType> type) {
        // Throws if the key has no entry in the level's damage type registry, as when its data
        // file is missing or fails to load.
        return new DamageSource(level.registryAccess().registryOrThrow(Registries.DAMAGE_TYPE).getHolderOrThrow(type));
    }

    /**
     * A damage source of the given type dealt by direct (the thing that hit) on behalf of causing
     * (who is credited).
     */
    public static DamageSource source(Level level, ResourceKey<DamageType> type, @Nullable Entity direct, @Nullable Entity causing) {
        // Either entity may be null. Passing the same entity for both credits it as the one that
        // hit.
        return new DamageSource(level.registryAccess().registryOrThrow(Registries.DAMAGE_TYPE).getHolderOrThrow(type), direct, causing);
    }
}
