/*
 * Runs a GeckoLib-animated bone projectile that damages a living entity other than its owner or
 * the owner's allies, scaled by its speed, and then removes itself. Damage happens either on a
 * direct hit or when a target comes within reach during a server tick. Each server tick with an
 * owner turns the velocity into yaw and pitch in synced data. Each server tick also sends position
 * and velocity to nearby server players and ends the projectile once it is 300 ticks old. Yaw and
 * pitch are also written to and read from save data, and the animation controller always stops.
 */
package net.prinovan.lotm.entity;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;
import net.prinovan.lotm.init.ParticleInit;
import net.prinovan.lotm.networking.LOTMNetworkHandler;
import net.prinovan.lotm.networking.packet.UpdateEntityLocationS2C;
import net.prinovan.lotm.util.BeyonderUtil;

import org.jetbrains.annotations.NotNull;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.animation.PlayState;
import software.bernie.geckolib.util.GeckoLibUtil;

public class BoneProjectileEntity extends LOTMProjectile implements GeoEntity {
    private final AnimatableInstanceCache geoCache = GeckoLibUtil.createInstanceCache(this);
    public BoneProjectileEntity(EntityType<? extends BoneProjectileEntity> type, Level level) {
        super(type, level);
    }

    @Override
    protected float getInertia() {
        return 0.99F;
    }

    @Override
    protected void onHitEntity(EntityHitResult pResult) {
        // Damage and removal are decided on the server only; the client copy waits for the server
        // to discard it.
        if (level().isClientSide()) {
            return;
        }
        Entity entity = pResult.getEntity();
        if (entity instanceof LivingEntity livingEntity && getOwner() instanceof LivingEntity livingOwner && (livingEntity != livingOwner && !BeyonderUtil.areAllies(livingOwner, livingEntity))) {
            // Damage comes from the absolute x, y and z velocity, so direction does not lower it;
            // e.g. (0.5, -0.2, 0.3) gives 1.0, then 2.0 times scale.
            float amount = (float) (Math.abs(getDeltaMovement().x) + Math.abs(getDeltaMovement().z) + Math.abs(getDeltaMovement().y));
            livingEntity.hurt(BeyonderUtil.genericSource(livingOwner, livingEntity), amount * 2 * BeyonderUtil.getScale(this));
            this.discard();
        }
    }

    public boolean isOnFire() {
        return false;
    }

    /**
     * Orientation is kept in synced entity data, so the yaw and pitch worked out on the server can
     * be read on clients through getYaw and getPitch.
     */
    private static final EntityDataAccessor<Float> YAW = SynchedEntityData.defineId(BoneProjectileEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> PITCH = SynchedEntityData.defineId(BoneProjectileEntity.class, EntityDataSerializers.FLOAT);

    @Override
    protected int defaultSequence() {
        return 4;
    }

    @Override
    protected int defaultMaxHealth() {
        return 500;
    }

    @Override
    public void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        // Both angles start at 0 until the first server tick with an owner sets them from the
        // motion.
        builder.define(YAW, 0.0F);
        builder.define(PITCH, 0.0F);
    }

    public void readAdditionalSaveData(CompoundTag tag) {
        // Each key is applied only when present, so a tag without it keeps the current synced
        // value.
        if (tag.contains("yaw")) {
            this.entityData.set(YAW, tag.getFloat("yaw"));
        }
        if (tag.contains("pitch")) {
            this.entityData.set(PITCH, tag.getFloat("pitch"));
        }
    }

    public float getYaw() {
        return this.entityData.get(YAW);
    }
    public void setPitch(float pitch) {
        this.entityData.set(PITCH, pitch);
    }

    public float getPitch() {
        return this.entityData.get(PITCH);
    }

    public void addAdditionalSaveData(CompoundTag tag) {
        tag.putFloat("yaw", this.entityData.get(YAW));
        tag.putFloat("pitch", this.entityData.get(PITCH));
    }
    @NotNull public ParticleOptions getTrailParticle() { return ParticleInit.NULL_PARTICLE.get(); }
    @Override public boolean isPickable() { return false; }
    protected boolean shouldBurn() { return false; }

    /**
     * Order within a server tick: update orientation, send the location packet, check age, then
     * deal proximity damage.
     */
    @Override
    public void tick() {
        super.tick();
        if (!level().isClientSide()) {
            // Orientation is left unchanged while there is no owner.
            if (this.getOwner() != null) {
                Vec3 motion = this.getDeltaMovement();
                double horizontalDist = Math.sqrt(motion.x * motion.x + motion.z * motion.z);
                // atan2(x, z) measures yaw from the +z axis, and pitch uses the horizontal length;
                // e.g. motion (1, 0, 0) gives yaw 90, and (0, 1, 1) gives horizontal 1 and pitch
                // 45.
                float newYaw = (float) Math.toDegrees(Math.atan2(motion.x, motion.z));
                float newPitch = (float) Math.toDegrees(Math.atan2(motion.y, horizontalDist));
                setYaw(newYaw);
                setPitch(newPitch);
            }
            Vec3 currentPos = position();
            // Every server player within 100 blocks gets position and velocity on every tick, not
            // only when they change.
            for (ServerPlayer player : BeyonderUtil.getEntitiesNearby(this, ServerPlayer.class, 100)) {
                LOTMNetworkHandler.sendToPlayer(new UpdateEntityLocationS2C(currentPos.x(), currentPos.y(), currentPos.z(),
                        getDeltaMovement().x(), getDeltaMovement().y(), getDeltaMovement().z(), this.getId()), player);
            }
            if (tickCount >= 300) {discard();}
            float scale = BeyonderUtil.getScale(this);
            // Reach grows with the entity's scale; e.g. scale 2 checks entities within 1.6 blocks.
            for (LivingEntity livingEntity : BeyonderUtil.getEntitiesNearby(this, LivingEntity.class, scale * 0.8F)) {
                if (getOwner() instanceof LivingEntity livingOwner && (livingEntity != livingOwner && !BeyonderUtil.areAllies(livingEntity, livingOwner))) {
                    // Same speed-based formula as a direct hit, e.g. speed components summing to
                    // 1.0 at scale 1 deal 2.0.
                    float amount = (float) (Math.abs(getDeltaMovement().x) + Math.abs(getDeltaMovement().z) + Math.abs(getDeltaMovement().y));
                    livingEntity.hurt(BeyonderUtil.genericSource(livingOwner, livingEntity), amount * 2 * BeyonderUtil.getScale(this));
                    this.discard();
                }
            }
        }
        // The previous rotation is set to the current one, so the old and new rotation values
        // match at the end of every tick.
        this.xRotO = this.getXRot();
        this.yRotO = this.getYRot();
    }
    public void setYaw(float yaw) {
        this.entityData.set(YAW, yaw);
    }
    /**
     * A single controller named "controller" with zero transition ticks, driven by predicate.
     */
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {controllers.add(new AnimationController(this, "controller", 0, this::predicate));}
    private PlayState predicate(AnimationState<BoneProjectileEntity> animationState) {return PlayState.STOP;}
    public AnimatableInstanceCache getAnimatableInstanceCache() { return this.geoCache; }
}
