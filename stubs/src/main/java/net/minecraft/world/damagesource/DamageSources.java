// Stand-in for the host's net.minecraft.world.damagesource.DamageSources: makes damage sources from the level's damage type registry.
package net.minecraft.world.damagesource;

import javax.annotation.Nullable;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

public class DamageSources {
    private final Registry<DamageType> damageTypes;

    public DamageSources(RegistryAccess registryAccess) {
        this.damageTypes = registryAccess.registryOrThrow(Registries.DAMAGE_TYPE);
    }

    private Holder<DamageType> holder(ResourceKey<DamageType> key) {
        return damageTypes.getHolderOrThrow(key);
    }

    public DamageSource source(ResourceKey<DamageType> key) {
        return new DamageSource(holder(key));
    }

    public DamageSource source(ResourceKey<DamageType> key, @Nullable Entity entity) {
        return new DamageSource(holder(key), entity);
    }

    public DamageSource source(ResourceKey<DamageType> key, @Nullable Entity direct, @Nullable Entity causing) {
        return new DamageSource(holder(key), direct, causing);
    }

    /**
     * Each call builds a new DamageSource. The game returns one cached instance for each
     * parameterless source, but here the results of two calls are never the same object.
     */
    public DamageSource lightningBolt() { return source(DamageTypes.LIGHTNING_BOLT); }
    public DamageSource onFire() { return source(DamageTypes.ON_FIRE); }
    public DamageSource drown() { return source(DamageTypes.DROWN); }
    public DamageSource starve() { return source(DamageTypes.STARVE); }
    public DamageSource fall() { return source(DamageTypes.FALL); }
    public DamageSource fellOutOfWorld() { return source(DamageTypes.FELL_OUT_OF_WORLD); }
    public DamageSource generic() { return source(DamageTypes.GENERIC); }
    public DamageSource magic() { return source(DamageTypes.MAGIC); }
    public DamageSource wither() { return source(DamageTypes.WITHER); }
    public DamageSource dryOut() { return source(DamageTypes.DRY_OUT); }
    public DamageSource genericKill() { return source(DamageTypes.GENERIC_KILL); }

    public DamageSource fallingBlock(Entity entity) { return source(DamageTypes.FALLING_BLOCK, entity); }
    public DamageSource mobAttack(LivingEntity entity) { return source(DamageTypes.MOB_ATTACK, entity); }
    public DamageSource playerAttack(Player player) { return source(DamageTypes.PLAYER_ATTACK, player); }
    public DamageSource arrow(Entity arrow, @Nullable Entity owner) { return source(DamageTypes.ARROW, arrow, owner); }
    public DamageSource fireball(Entity fireball, @Nullable Entity owner) {
        return owner == null ? source(DamageTypes.UNATTRIBUTED_FIREBALL, fireball) : source(DamageTypes.FIREBALL, fireball, owner);
    }
    public DamageSource thrown(Entity thrown, @Nullable Entity owner) { return source(DamageTypes.THROWN, thrown, owner); }
    public DamageSource explosion(@Nullable Entity direct, @Nullable Entity causing) {
        return source(causing != null && direct != null ? DamageTypes.PLAYER_EXPLOSION : DamageTypes.EXPLOSION, direct, causing);
    }
}
