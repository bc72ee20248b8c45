/*
 * A projectile cross first rises straight up, then either rests in place, hovers in a numbered
 * slot behind its owner, or homes in on a target at a fixed speed. The mode is chosen each server
 * tick from targetUUID and hoverSlot: recall assigns a slot, and launch sets a target and clears
 * the slot. Both calls briefly restart the rise and push the life limit forward. Damage, pose and
 * the flying flag are synced data that the server writes. A living, non-allied entity hit while
 * flying at a target takes damage, is slammed down, is slowed and gains decay, and then the cross
 * is discarded. A block hit while flying only discards it.
 */
package net.prinovan.lotm.entity;

import java.util.UUID;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.prinovan.lotm.events.NewEventLoop.LayerClasses.SpiritWorldLayer;
import net.prinovan.lotm.init.ParticleInit;
import net.prinovan.lotm.util.BeyonderUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.animation.PlayState;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

public class CrossEntity extends LOTMProjectile implements GeoEntity {

    /**
     * This is the one looping animation that predicate plays in every state.
     */
    private static final RawAnimation IDLE = RawAnimation.begin().thenLoop("animation_idle");

    /**
     * These values are synced to clients; YAW, PITCH and FLYING are rewritten by the server while
     * the cross rises, hovers or flies.
     */
    private static final EntityDataAccessor<Integer> VARIANT = SynchedEntityData.defineId(CrossEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Float> DAMAGE = SynchedEntityData.defineId(CrossEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Integer> RISE_TICKS = SynchedEntityData.defineId(CrossEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Float> YAW = SynchedEntityData.defineId(CrossEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> PITCH = SynchedEntityData.defineId(CrossEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> TILT = SynchedEntityData.defineId(CrossEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Boolean> FLYING = SynchedEntityData.defineId(CrossEntity.class, EntityDataSerializers.BOOLEAN);

    /**
     * This is the length of the velocity vector set on each homing tick.
     */
    private static final double FLIGHT_SPEED = 13.5;

    private final AnimatableInstanceCache geoCache = GeckoLibUtil.createInstanceCache(this);

    /**
     * When null, the cross has not been launched, and tick either hovers or rests.
     */
    @Nullable
    private UUID targetUUID;
    /**
     * This is the tick count up to which tick forces upward motion after a recall or launch; it is
     * not saved.
     */
    private int uprootUntil;
    /**
     * -1 means no hover slot; a value of 0 or more is the slot index that hoverPosition lays out.
     */
    private int hoverSlot = -1;

    public CrossEntity(EntityType<? extends CrossEntity> type, Level level) {
        super(type, level);
    }

    @Override
    protected int defaultSequence() {
        return 0;
    }

    @Override
    protected int defaultMaxLife() {
        // recall and launch replace this default with limits relative to the current tickCount.
        return 120;
    }

    @Override
    protected float getInertia() {
        return 1.0f;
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
    public boolean isPickable() {
        return false;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(VARIANT, 0);
        // The defaults are 40 damage and a 12-tick rise.
        builder.define(DAMAGE, 40.0f);
        builder.define(RISE_TICKS, 12);
        builder.define(YAW, 0.0f);
        builder.define(PITCH, 0.0f);
        builder.define(TILT, 0.0f);
        builder.define(FLYING, false);
    }

    public int getVariant() {
        return entityData.get(VARIANT);
    }

    public void setVariant(int variant) {
        entityData.set(VARIANT, variant);
    }

    public float getDamage() {
        return entityData.get(DAMAGE);
    }

    public void setDamage(float damage) {
        // Damage is floored at 1, so setDamage(0.4f) stores 1.0; this also holds when a save is
        // loaded and in launch.
        entityData.set(DAMAGE, Math.max(1.0f, damage));
    }

    public int getRiseTicks() {
        return entityData.get(RISE_TICKS);
    }

    public void setRiseTicks(int riseTicks) {
        entityData.set(RISE_TICKS, riseTicks);
    }

    public float getYaw() {
        return entityData.get(YAW);
    }

    public float getPitch() {
        return entityData.get(PITCH);
    }

    public float getTilt() {
        return entityData.get(TILT);
    }

    public boolean isFlying() {
        return entityData.get(FLYING);
    }

    /**
     * Pitch is left unchanged, and tick overwrites yaw once the cross hovers or flies.
     */
    public void setPlantedPose(float yaw, float tilt) {
        entityData.set(YAW, yaw);
        entityData.set(TILT, tilt);
    }

    public void setTargetUUID(@Nullable UUID uuid) {
        this.targetUUID = uuid;
    }

    public boolean hasTarget() {
        return targetUUID != null;
    }

    public int getHoverSlot() {
        return hoverSlot;
    }

    /**
     * This leaves targetUUID unchanged, so a cross that already has a target keeps homing instead
     * of hovering. For example, at tick 100 with max life 120, only 20 ticks remain, so the max
     * life becomes 700.
     */
    public void recall(int slot) {
        this.hoverSlot = slot;
        this.uprootUntil = tickCount + 5;
        if (getMaxLife() - tickCount < 600) this.setMaxLife(this.tickCount + 600);
    }

    public void launch(LivingEntity target, float damage) {
        // Only a cross that was not hovering rises again, for 6 ticks; a hovering cross heads
        // straight for the target.
        if (hoverSlot < 0) this.uprootUntil = tickCount + 6;
        this.hoverSlot = -1;
        this.targetUUID = target.getUUID();
        // A third of the damage is stored and onHitEntity multiplies it by 3 for mobs, so
        // launch(t, 30) deals 30 to a mob and 10 to anything else.
        setDamage(damage / 3f);
        // After launch the cross has 120 ticks to reach its target.
        setMaxLife(this.tickCount + 120);
    }

    @Nullable
    private LivingEntity resolveTarget() {
        // This returns null on the client, when no target is set, or when the entity is missing,
        // not living or dead.
        if (targetUUID == null || !(level() instanceof ServerLevel serverLevel)) return null;
        Entity entity = serverLevel.getEntity(targetUUID);
        return entity instanceof LivingEntity living && living.isAlive() ? living : null;
    }

    @Override
    @NotNull
    public ParticleOptions getTrailParticle() {
        return ParticleInit.NULL_PARTICLE.get();
    }

    @Override
    public void tick() {
        super.tick();
        // All movement and hit logic runs on the server, and clients see only the synced data.
        if (level().isClientSide() || !isAlive()) return;

        // The cross rises at 0.6 per tick while tickCount is within the rise ticks (0 to 12 by
        // default) or before uprootUntil.
        if (tickCount <= getRiseTicks() || tickCount < uprootUntil) {
            setDeltaMovement(0, 0.6, 0);
            return;
        }

        // Without a target, the cross hovers if it has a slot; otherwise it rests with FLYING off
        // and sends a soul particle every 10 ticks.
        if (targetUUID == null) {
            if (hoverSlot >= 0) {
                tickHover();
                return;
            }
            entityData.set(FLYING, false);
            setDeltaMovement(Vec3.ZERO);
            if (level() instanceof ServerLevel sl && tickCount % 10 == 0) {
                sl.sendParticles(ParticleTypes.SOUL, getX(), getY() + 0.5, getZ(), 1, 0.2, 0.3, 0.2, 0.005);
            }
            return;
        }

        entityData.set(FLYING, true);
        // If the target is gone or dead, steering is skipped and the cross keeps its last
        // velocity.
        LivingEntity target = resolveTarget();
        if (target != null) {
            // The cross aims at the target's vertical midpoint.
            Vec3 toTarget = target.position().add(0, target.getBbHeight() * 0.5, 0).subtract(position());
            double dist = toTarget.length();
            if (dist > 0.01) {
                Vec3 desired = toTarget.scale(1.0 / dist).scale(FLIGHT_SPEED);
                // The direction blends 40% of the current velocity with 60% of the desired one and
                // is then rescaled to FLIGHT_SPEED. For example, flying east toward a target due
                // north gives (5.4, 0, 8.1), a turn of about 56° in one tick.
                setDeltaMovement(getDeltaMovement().scale(0.4).add(desired.scale(0.6)).normalize().scale(FLIGHT_SPEED));
            }
        }

        Vec3 motion = getDeltaMovement();
        double horizontal = Math.sqrt(motion.x * motion.x + motion.z * motion.z);
        // Yaw is the heading from atan2(x, z) and pitch the climb angle, so straight-up motion
        // gives a pitch of 90.
        entityData.set(YAW, (float) Math.toDegrees(Math.atan2(motion.x, motion.z)));
        entityData.set(PITCH, (float) Math.toDegrees(Math.atan2(motion.y, horizontal)));

        if (level() instanceof ServerLevel sl && tickCount % 2 == 0) {
            sl.sendParticles(ParticleTypes.SOUL, getX(), getY(), getZ(), 2, 0.15, 0.15, 0.15, 0.01);
        }
    }

    private void tickHover() {
        // If the owner is gone or dead, the slot is dropped, and from the next tick the cross
        // rests.
        if (!(getOwner() instanceof LivingEntity owner) || !owner.isAlive()) {
            hoverSlot = -1;
            setDeltaMovement(Vec3.ZERO);
            return;
        }
        // While hovering, whenever fewer than 100 ticks remain, the life is extended to 600 ticks
        // from now.
        if (getMaxLife() - tickCount < 100) this.setMaxLife(this.tickCount + 600);
        Vec3 desired = hoverPosition(owner, hoverSlot);
        Vec3 delta = desired.subtract(position());
        double distance = delta.length();
        if (distance > 0.05) {
            // Speed is 0.6 times the distance, capped at 4; a distance of 2 gives 1.2 per tick,
            // and a distance of 10 or more gives 4.
            double speed = Math.min(4.0, 0.6 * distance);
            setDeltaMovement(delta.scale(speed / distance));
        } else {
            setDeltaMovement(Vec3.ZERO);
        }
        entityData.set(FLYING, true);
        entityData.set(YAW, -owner.getYRot());
        entityData.set(PITCH, 0.0f);
    }

    // Slots are laid out in rows of ten along an arc behind the owner, each row farther out and higher
    private static Vec3 hoverPosition(LivingEntity owner, int slot) {
        int row = slot / 10;
        int col = slot % 10;
        // Columns are 18° apart and centred on the owner's back, from -81° for column 0 to +81°
        // for column 9. Slot 12 is row 1, column 2, at -45°, a distance of 21 and a height of
        // 3+15+(84%11=7)-5 = 20.
        double yawRad = Math.toRadians(owner.yBodyRot + 180.0 + (col - 4.5) * 18.0);
        double distance = 16.0 + row * 5.0;
        // The term (slot*7 % 11) - 5 offsets each slot's height by between -5 and +5.
        double height = 3.0 + row * 15.0 + (slot * 7 % 11) - 5.0;
        return new Vec3(
                owner.getX() - Math.sin(yawRad) * distance,
                owner.getY() + height,
                owner.getZ() + Math.cos(yawRad) * distance);
    }

    @Override
    protected void onHit(@NotNull HitResult hitResult) {
        // A hit counts as flying only if the cross has a target and the synced flag is set.
        boolean flying = targetUUID != null && entityData.get(FLYING);

        // Hits that arrive while the cross is rising, resting or hovering fall through and have no
        // effect.
        if (hitResult.getType() == HitResult.Type.ENTITY && flying) {
            super.onHit(hitResult);
            return;
        }

        if (hitResult.getType() == HitResult.Type.BLOCK && flying) {
            if (level() instanceof ServerLevel serverLevel) {
                serverLevel.sendParticles(ParticleTypes.SOUL_FIRE_FLAME, getX(), getY(), getZ(), 15, 0.4, 0.4, 0.4, 0.03);
            }
            discard();
        }
    }

    @Override
    protected void onHitEntity(@NotNull EntityHitResult pResult) {
        super.onHitEntity(pResult);
        if (level().isClientSide()) return;

        if (targetUUID == null || !entityData.get(FLYING)) return;

        // Non-living entities, a cross with no living owner, the owner itself and the owner's
        // allies are all left untouched.
        if (!(pResult.getEntity() instanceof LivingEntity living)
                || !(getOwner() instanceof LivingEntity owner)
                || living == owner
                || BeyonderUtil.areAllies(owner, living)) {
            return;
        }

        if (living instanceof Mob) {
            living.hurt(BeyonderUtil.genericSource(owner, living), getDamage() * 3);
        } else {
            living.hurt(BeyonderUtil.genericSource(owner, living), getDamage());
        }
        // Setting hurtMarked makes the server send the forced downward velocity to the client.
        living.setDeltaMovement(0, -2, 0);
        living.hurtMarked = true;
        BeyonderUtil.applyMobEffect(living, MobEffects.MOVEMENT_SLOWDOWN, 60, 10, false, true);
        living.addEffect(new MobEffectInstance(MobEffects.JUMP, (60), -10, false, false));
        CompoundTag tag = living.getPersistentData();
        // The persistent decay counter rises by 10 per hit and is capped at 100, so a value of 95
        // becomes 100, and ten hits from zero reach the cap.
        int decay = Math.min(100, tag.getInt("landOfTheForgottenDecay") + 10);
        tag.putInt("landOfTheForgottenDecay", decay);
        SpiritWorldLayer.applyUnderworldEffects(living, decay, false);

        if (level() instanceof ServerLevel serverLevel) {
            serverLevel.sendParticles(ParticleTypes.SOUL_FIRE_FLAME, living.getX(), living.getY() + living.getBbHeight() * 0.5, living.getZ(), 25, 0.4, 0.5, 0.4, 0.05);
        }
        // The cross is used up after one successful hit.
        discard();
    }

    @Override
    public void addAdditionalSaveData(@NotNull CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // FLYING and PITCH are not saved because tick recomputes them, and uprootUntil is not
        // saved either.
        tag.putInt("crossVariant", getVariant());
        tag.putFloat("crossDamage", getDamage());
        tag.putInt("crossRiseTicks", getRiseTicks());
        tag.putFloat("crossYaw", getYaw());
        tag.putFloat("crossTilt", getTilt());
        tag.putInt("crossHoverSlot", hoverSlot);
        if (targetUUID != null) tag.putUUID("crossTarget", targetUUID);
    }

    @Override
    public void readAdditionalSaveData(@NotNull CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        if (tag.contains("crossVariant")) setVariant(tag.getInt("crossVariant"));
        if (tag.contains("crossDamage")) setDamage(tag.getFloat("crossDamage"));
        if (tag.contains("crossRiseTicks")) setRiseTicks(tag.getInt("crossRiseTicks"));
        // If only one of the two keys exists, the missing one is read as 0.
        if (tag.contains("crossYaw") || tag.contains("crossTilt")) {
            setPlantedPose(tag.getFloat("crossYaw"), tag.getFloat("crossTilt"));
        }
        if (tag.contains("crossHoverSlot")) hoverSlot = tag.getInt("crossHoverSlot");
        if (tag.hasUUID("crossTarget")) targetUUID = tag.getUUID("crossTarget");
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // A single controller with a transition of 0 ticks always loops the idle animation.
        controllers.add(new AnimationController<>(this, "controller", 0, this::predicate));
    }

    private PlayState predicate(AnimationState<CrossEntity> state) {
        return state.setAndContinue(IDLE);
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return geoCache;
    }
}
