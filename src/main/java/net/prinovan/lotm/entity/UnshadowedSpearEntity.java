/*
 * A thrown projectile that, on the server, deals purification damage to a non-allied living entity
 * it hits and spawns a Flaring Sun there, or at the center of a struck block, then removes itself.
 * Hits on other spears of this type are ignored, and its GeckoLib controller never plays an
 * animation.
 */
package net.prinovan.lotm.entity;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;
import net.prinovan.lotm.init.ItemInit;
import net.prinovan.lotm.init.ParticleInit;
import net.prinovan.lotm.item.BeyonderAbilities.Bard.FlaringSun;
import net.prinovan.lotm.util.BeyonderUtil;

import org.jetbrains.annotations.NotNull;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.animation.PlayState;
import software.bernie.geckolib.util.GeckoLibUtil;

public class UnshadowedSpearEntity extends LOTMProjectile implements GeoEntity {
    private final AnimatableInstanceCache geoCache = GeckoLibUtil.createInstanceCache(this);

    public UnshadowedSpearEntity(EntityType<? extends UnshadowedSpearEntity> entityType, Level level) {
        super(entityType, level);
    }

    // Sequence 4 spear: spawns a Flaring Sun where it hits.
    @Override
    protected int defaultSequence() {
        return 4;
    }

    @Override
    protected int defaultMaxLife() {
        return 80;
    }

    @Override
    protected float getInertia() {
        return 1f;
    }

    @Override
    public boolean canHitEntity(Entity target) {
        // Skipping other spears keeps several spears in flight from colliding with each other.
        if (target instanceof UnshadowedSpearEntity) {
            return false;
        } else {
            return super.canHitEntity(target);
        }
    }

    @Override
    public boolean isPickable() {
        return false;
    }

    @Override
    public boolean isOnFire() {
        return false;
    }
    public @NotNull ParticleOptions getTrailParticle() { return ParticleInit.NULL_PARTICLE.get(); }

    @Override
    public void onHitEntity(EntityHitResult result) {
        if (this.level().isClientSide() || !(this.getOwner() instanceof LivingEntity owner)) {
            return;
        }
        // A non-living or allied target gets no damage and no sun, and this method does not
        // discard the spear.
        if (!(result.getEntity() instanceof LivingEntity target) || BeyonderUtil.areAllies(owner, target)) {
            return;
        }
        float damage = BeyonderUtil.getDamage(owner, ItemInit.UNSHADOWED_SPEAR.get());
        // The bonus rises as the owner's sequence falls, but never drops below 4. For example,
        // sequence 4 gives 12 - 4 = 8, sequence 0 gives 12, and sequence 9 gives 3, which is
        // raised to 4.
        float percentBonus = Math.max(4f, 12f - BeyonderUtil.getSequence(owner));
        BeyonderUtil.applyPurificationDamage(owner, target, damage, percentBonus);
        // The sun is placed at the target's mid-height rather than at its feet.
        this.detonate(owner, target.position().add(0, target.getBbHeight() / 2.0, 0));
    }

    @Override
    protected void onHitBlock(BlockHitResult result) {
        if (this.level().isClientSide() || !(this.getOwner() instanceof LivingEntity owner)) {
            return;
        }
        this.detonate(owner, Vec3.atCenterOf(result.getBlockPos()));
    }

    private void detonate(LivingEntity owner, Vec3 location) {
        // The sun is spawned before the discard, so both entity and block hits end the spear at
        // the detonation point.
        FlaringSun.spawnSun(this.level(), location, owner);
        this.discard();
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        controllers.add(new AnimationController<>(this, "controller", 0, this::predicate));
    }

    private PlayState predicate(AnimationState<UnshadowedSpearEntity> animationState) {
        // Returning STOP on every call means the controller never plays an animation.
        return PlayState.STOP;
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return this.geoCache;
    }
}
