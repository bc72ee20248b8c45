/*
 * A light spear projectile that acts only on the server and only with a living owner. On striking
 * a living entity that is not the owner's ally, it deals purification damage. On that hit or on
 * striking a block, it space-locks nearby non-allied living entities. It then feeds a nearby sun
 * manifestation or ignites a new sun, and removes itself. Its animation controller always stops,
 * so no GeckoLib animation plays.
 */
package net.prinovan.lotm.entity;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EFunctions;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EventManager;
import net.prinovan.lotm.init.ItemInit;
import net.prinovan.lotm.init.ParticleInit;
import net.prinovan.lotm.item.BeyonderAbilities.Bard.SpearOfLight;
import net.prinovan.lotm.item.BeyonderAbilities.Bard.SunManifestation;
import net.prinovan.lotm.util.BeyonderUtil;

import org.jetbrains.annotations.NotNull;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.animation.PlayState;
import software.bernie.geckolib.util.GeckoLibUtil;

public class SpearOfLightEntity extends LOTMProjectile implements GeoEntity {
    private final AnimatableInstanceCache geoCache = GeckoLibUtil.createInstanceCache(this);

    public SpearOfLightEntity(EntityType<? extends SpearOfLightEntity> entityType, Level level) {
        super(entityType, level);
    }

    @Override
    protected int defaultSequence() {
        return 2;
    }

    @Override
    protected int defaultMaxLife() {
        return 80;
    }

    @Override
    protected float getInertia() {
        return 1.0f;
    }

    @Override
    public boolean canHitEntity(@NotNull Entity target) {
        // Spears never collide with each other, so overlapping spears from a volley cannot
        // detonate one another in flight.
        if (target instanceof SpearOfLightEntity) return false;
        return super.canHitEntity(target);
    }

    @Override
    public boolean isPickable() {
        return false;
    }

    @Override
    public boolean isOnFire() {
        return false;
    }

    @Override
    public @NotNull ParticleOptions getTrailParticle() {
        return ParticleInit.NULL_PARTICLE.get();
    }

    @Override
    public void onHitEntity(@NotNull EntityHitResult result) {
        // A living owner is required because damage scaling and ally checks both read it; without
        // one, this method does nothing and does not discard the spear.
        if (level().isClientSide() || !(getOwner() instanceof LivingEntity owner)) {
            return;
        }

        // Allies and non-living entities are ignored here entirely: no damage, lock or detonation,
        // and the spear is not discarded by this method.
        if (result.getEntity() instanceof LivingEntity target && !BeyonderUtil.areAllies(owner, target)) {
            float baseDamage = BeyonderUtil.getDamage(owner, ItemInit.SPEAR_OF_LIGHT.get());
            // The bonus falls as the owner's sequence number rises and is floored at 6. For
            // example, sequence 2 gives 14 - 2 = 12, while sequence 9 gives 5, which is raised to
            // 6.
            float percentBonus = Math.max(6.0f, 14.0f - BeyonderUtil.getSequence(owner));
            BeyonderUtil.applyPurificationDamage(owner, target, baseDamage, percentBonus);

            // Aims at the middle of the target's bounding box, so the lock area and the sun are
            // centred on the body rather than the feet.
            Vec3 impactPoint = target.position().add(0.0, target.getBbHeight() / 2.0, 0.0);
            applySpaceLock(owner, impactPoint);
            detonate(owner, impactPoint);
        }
    }

    @Override
    protected void onHitBlock(@NotNull BlockHitResult result) {
        if (level().isClientSide() || !(getOwner() instanceof LivingEntity owner)) {
            return;
        }

        // A block hit deals no direct damage; its effects are centred on the struck block.
        Vec3 impactPoint = Vec3.atCenterOf(result.getBlockPos());
        applySpaceLock(owner, impactPoint);
        detonate(owner, impactPoint);
    }

    private void applySpaceLock(LivingEntity owner, Vec3 impactPoint) {
        // A zero-size box inflated by 12 becomes a 24-block cube around the impact point.
        for (LivingEntity entity : BeyonderUtil.getEntitiesInArea(this, LivingEntity.class,
                new AABB(impactPoint, impactPoint).inflate(12.0))) {
            // Skips the owner and the owner's allies, so only opponents are locked.
            if (entity == owner || BeyonderUtil.areAllies(owner, entity)) {
                continue;
            }

            // Writes the lock counter before the entity joins the regular event loop. A repeat hit
            // resets the counter to 200 instead of stacking.
            entity.getPersistentData().putInt("spearOfLightSpaceLock", 200);
            EventManager.addToRegularLoop(entity, EFunctions.SPEAR_OF_LIGHT_SPACE_LOCK.get());
            if (entity instanceof Player player) {
                player.displayClientMessage(
                        Component.literal("Space locks around you!")
                                .withStyle(ChatFormatting.RED),
                        true
                );
            }
        }
    }

    private void detonate(LivingEntity owner, Vec3 impactPoint) {
        // Feed an existing sun manifestation nearby, otherwise ignite a new one
        if (!SunManifestation.feedNearbyManifestation(level(), impactPoint, owner)) {
            SpearOfLight.igniteSun(level(), impactPoint, owner);
        }

        // Runs after either sun branch, so every detonation removes the spear.
        discard();
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllerRegistrar) {
        controllerRegistrar.add(new AnimationController<>(this, "controller", 0, this::predicate));
    }

    private PlayState predicate(AnimationState<SpearOfLightEntity> animationState) {
        // Always STOP, so the controller never plays an animation.
        return PlayState.STOP;
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return geoCache;
    }
}
