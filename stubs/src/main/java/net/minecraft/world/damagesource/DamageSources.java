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
import net.minecraft.world.phys.Vec3;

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

    public DamageSource inFire() { return source(DamageTypes.IN_FIRE); }
    public DamageSource campfire() { return source(DamageTypes.CAMPFIRE); }
    public DamageSource lightningBolt() { return source(DamageTypes.LIGHTNING_BOLT); }
    public DamageSource onFire() { return source(DamageTypes.ON_FIRE); }
    public DamageSource lava() { return source(DamageTypes.LAVA); }
    public DamageSource hotFloor() { return source(DamageTypes.HOT_FLOOR); }
    public DamageSource inWall() { return source(DamageTypes.IN_WALL); }
    public DamageSource cramming() { return source(DamageTypes.CRAMMING); }
    public DamageSource drown() { return source(DamageTypes.DROWN); }
    public DamageSource starve() { return source(DamageTypes.STARVE); }
    public DamageSource cactus() { return source(DamageTypes.CACTUS); }
    public DamageSource fall() { return source(DamageTypes.FALL); }
    public DamageSource flyIntoWall() { return source(DamageTypes.FLY_INTO_WALL); }
    public DamageSource fellOutOfWorld() { return source(DamageTypes.FELL_OUT_OF_WORLD); }
    public DamageSource generic() { return source(DamageTypes.GENERIC); }
    public DamageSource magic() { return source(DamageTypes.MAGIC); }
    public DamageSource wither() { return source(DamageTypes.WITHER); }
    public DamageSource dragonBreath() { return source(DamageTypes.DRAGON_BREATH); }
    public DamageSource dryOut() { return source(DamageTypes.DRY_OUT); }
    public DamageSource sweetBerryBush() { return source(DamageTypes.SWEET_BERRY_BUSH); }
    public DamageSource freeze() { return source(DamageTypes.FREEZE); }
    public DamageSource stalagmite() { return source(DamageTypes.STALAGMITE); }
    public DamageSource outOfBorder() { return source(DamageTypes.OUTSIDE_BORDER); }
    public DamageSource genericKill() { return source(DamageTypes.GENERIC_KILL); }

    public DamageSource fallingBlock(Entity entity) { return source(DamageTypes.FALLING_BLOCK, entity); }
    public DamageSource anvil(Entity entity) { return source(DamageTypes.FALLING_ANVIL, entity); }
    public DamageSource fallingStalactite(Entity entity) { return source(DamageTypes.FALLING_STALACTITE, entity); }
    public DamageSource sting(LivingEntity entity) { return source(DamageTypes.STING, entity); }
    public DamageSource mobAttack(LivingEntity entity) { return source(DamageTypes.MOB_ATTACK, entity); }
    public DamageSource noAggroMobAttack(LivingEntity entity) { return source(DamageTypes.MOB_ATTACK_NO_AGGRO, entity); }
    public DamageSource playerAttack(Player player) { return source(DamageTypes.PLAYER_ATTACK, player); }
    public DamageSource arrow(Entity arrow, @Nullable Entity owner) { return source(DamageTypes.ARROW, arrow, owner); }
    public DamageSource trident(Entity trident, @Nullable Entity owner) { return source(DamageTypes.TRIDENT, trident, owner); }
    public DamageSource mobProjectile(Entity projectile, @Nullable LivingEntity owner) { return source(DamageTypes.MOB_PROJECTILE, projectile, owner); }
    public DamageSource spit(Entity spit, @Nullable LivingEntity owner) { return source(DamageTypes.SPIT, spit, owner); }
    public DamageSource windCharge(Entity charge, @Nullable LivingEntity owner) { return source(DamageTypes.WIND_CHARGE, charge, owner); }
    public DamageSource fireworks(Entity firework, @Nullable Entity owner) { return source(DamageTypes.FIREWORKS, firework, owner); }
    public DamageSource fireball(Entity fireball, @Nullable Entity owner) {
        return owner == null ? source(DamageTypes.UNATTRIBUTED_FIREBALL, fireball) : source(DamageTypes.FIREBALL, fireball, owner);
    }
    public DamageSource witherSkull(Entity skull, Entity owner) { return source(DamageTypes.WITHER_SKULL, skull, owner); }
    public DamageSource thrown(Entity thrown, @Nullable Entity owner) { return source(DamageTypes.THROWN, thrown, owner); }
    public DamageSource indirectMagic(Entity direct, @Nullable Entity owner) { return source(DamageTypes.INDIRECT_MAGIC, direct, owner); }
    public DamageSource thorns(Entity entity) { return source(DamageTypes.THORNS, entity); }
    public DamageSource explosion(@Nullable Entity direct, @Nullable Entity causing) {
        return source(causing != null && direct != null ? DamageTypes.PLAYER_EXPLOSION : DamageTypes.EXPLOSION, direct, causing);
    }
    public DamageSource sonicBoom(Entity entity) { return source(DamageTypes.SONIC_BOOM, entity); }

    public DamageSource badRespawnPointExplosion(Vec3 position) {
        return new DamageSource(holder(DamageTypes.BAD_RESPAWN_POINT), position);
    }
}
