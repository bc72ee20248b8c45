/*
 * A straight-flying feather projectile with no gravity and no acceleration, whose facing is
 * derived from its velocity. Hits pass through onHit only while the feather exists. Entity hits
 * drop non-living targets, the owner and allies without effect; other hits deal the stored damage
 * on the server and then discard the feather. Block hits discard it too.
 */
package net.prinovan.lotm.entity;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.prinovan.lotm.util.BeyonderUtil;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animatable.instance.SingletonAnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;

/**
 * A feather shot by the Quetzacoatl. It flies straight, pointing along its flight, and hits the
 * first living thing that is not its owner or an ally for its damage; it is gone on any hit.
 */
public class QuetzacoatlFeatherEntity extends LOTMProjectile implements GeoEntity {
    private final AnimatableInstanceCache cache = new SingletonAnimatableInstanceCache(this);
    /**
     * Read only when an entity is hit, so setDamage takes effect on any later hit.
     */
    private float damage = 5.0F;

    public QuetzacoatlFeatherEntity(EntityType<? extends QuetzacoatlFeatherEntity> type, Level level) {
        super(type, level);
        // Zero acceleration together with an inertia of 1.0 leaves the velocity unchanged every
        // tick, so the feather keeps its launch speed and direction.
        this.accelerationPower = 0;
        this.setNoGravity(true);
    }

    @Override
    protected int defaultMaxLife() {
        return 100;
    }

    public void setDamage(float damage) {
        this.damage = damage;
    }

    /** Heading of the flight in degrees, the game's yaw convention. */
    public float getYaw() {
        Vec3 motion = getDeltaMovement();
        // Motion (0,0,1) gives atan2(-0,1) = 0°, and (-1,0,0) gives 90°. When horizontal motion is
        // near zero, atan2 would be noise, so the current yaw is kept instead.
        return motion.horizontalDistanceSqr() < 1.0E-8 ? getYRot() : (float) Math.toDegrees(Math.atan2(-motion.x, motion.z));
    }

    /** Climb of the flight in degrees; upward is negative, as for the game's pitch. */
    public float getPitch() {
        Vec3 motion = getDeltaMovement();
        // Motion (1,1,0) gives atan2(1,1) = 45°, negated to -45° (upward). A near-still feather
        // keeps its current pitch.
        return motion.lengthSqr() < 1.0E-8 ? getXRot() : (float) -Math.toDegrees(Math.atan2(motion.y, Math.sqrt(motion.horizontalDistanceSqr())));
    }

    @Override
    protected void onHitEntity(EntityHitResult result) {
        Entity owner = getOwner();
        // Returning before the hit is handled leaves the feather flying on through ignored
        // entities.
        if (!(result.getEntity() instanceof LivingEntity hit) || hit == owner
                || owner instanceof LivingEntity ownerLiving && BeyonderUtil.areAllies(ownerLiving, hit)) {
            return;
        }
        super.onHitEntity(result);
        if (!level().isClientSide()) {
            // Damage is credited to the owner, or to the feather itself when it has no owner.
            hit.hurt(BeyonderUtil.genericSource(owner == null ? this : owner, hit), damage);
            discard();
        }
    }

    @Override
    protected void onHitBlock(BlockHitResult result) {
        super.onHitBlock(result);
        if (!level().isClientSide()) {
            discard();
        }
    }

    @Override
    protected void onHit(HitResult result) {
        // Stops a feather already discarded by an earlier hit from handling another one.
        if (!isRemoved()) {
            super.onHit(result);
        }
    }

    @Override
    protected float getInertia() {
        return 1.0F;
    }

    @Override
    protected boolean shouldBurn() {
        // Keeps the base projectile from setting itself alight, and isOnFire below keeps it from
        // showing as burning.
        return false;
    }

    @Override
    public boolean isOnFire() {
        return false;
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }
}
