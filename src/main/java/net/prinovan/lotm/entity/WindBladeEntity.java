/*
 * Defines a projectile whose hit hooks do the work: a hit on a living entity passes through a
 * filter before anything else runs, and a block hit ends the flight. Excluded entities return
 * before the parent's entity-hit handling is reached. An entity hit does not remove the blade, so
 * it keeps flying through and can strike several targets. Only a block, or running out its life,
 * stops it.
 */
package net.prinovan.lotm.entity;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.prinovan.lotm.util.BeyonderUtil;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animatable.instance.SingletonAnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.Animation;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.PlayState;
import software.bernie.geckolib.animation.RawAnimation;

/**
 * A blade of wind: a slash that flies straight, turned to its yaw, and cuts the living things it
 * passes through (not its owner or the owner's allies) for eight times its scale, until it hits a
 * block.
 */
public class WindBladeEntity extends LOTMProjectile implements GeoEntity {
    private final AnimatableInstanceCache cache = new SingletonAnimatableInstanceCache(this);

    public WindBladeEntity(EntityType<? extends WindBladeEntity> type, Level level) {
        super(type, level);
        // An acceleration of zero adds no speed along the flight path, so the blade travels at the
        // speed it was launched with.
        this.accelerationPower = 0;
        this.setNoGravity(true);
    }

    @Override
    protected int defaultMaxLife() {
        return 60;
    }

    @Override
    protected void onHitEntity(EntityHitResult result) {
        Entity owner = getOwner();
        // A non-living hit, the owner, or one of the owner's allies returns here before super, so
        // none of the parent's entity-hit handling runs for them.
        if (!(result.getEntity() instanceof LivingEntity hit) || hit == owner
                || owner instanceof LivingEntity ownerLiving && BeyonderUtil.areAllies(ownerLiving, hit)) {
            return;
        }
        super.onHitEntity(result);
        if (!level().isClientSide()) {
            // Damage is 8 times the scale: a scale of 1.5 gives 12. With no owner the blade itself
            // is named as the damage source.
            hit.hurt(BeyonderUtil.genericSource(owner == null ? this : owner, hit), 8.0F * BeyonderUtil.getScale(this));
        }
    }

    @Override
    protected void onHitBlock(BlockHitResult result) {
        super.onHitBlock(result);
        // The parent's block-hit handling runs first, and only the server removes the blade.
        if (!level().isClientSide()) {
            discard();
        }
    }

    @Override
    protected float getInertia() {
        // An inertia of 1.0 leaves the velocity unscaled each tick, so with zero acceleration the
        // speed never decays.
        return 1.0F;
    }

    @Override
    protected boolean shouldBurn() {
        return false;
    }

    @Override
    public boolean isOnFire() {
        return false;
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // A transition length of 0 starts the looping slash animation at once.
        controllers.add(new AnimationController<>(this, "controller", 0, state -> {
            state.getController().setAnimation(RawAnimation.begin().then("slash", Animation.LoopType.LOOP));
            return PlayState.CONTINUE;
        }));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }
}
