/*
 * Keeps a GeckoLib-animated halo floating above its owner's head while the owner keeps the sun
 * halo ability active. Each server tick resolves the owner by UUID and removes the halo once the
 * owner or the ability is gone. It then copies the owner's current and maximum spirituality into
 * synced data and eases the halo's position and yaw toward the owner. Clients cannot resolve the
 * owner, so their animation controller picks a loop and a playback speed from the synced
 * spirituality alone.
 */
package net.prinovan.lotm.entity;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.level.Level;
import net.prinovan.lotm.init.EntityInit;
import net.prinovan.lotm.init.ItemInit;
import net.prinovan.lotm.util.BeyonderUtil;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.PlayState;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

public class SunHaloEntity extends LOTMEntity implements GeoEntity {
    private final AnimatableInstanceCache geoCache = GeckoLibUtil.createInstanceCache(this);
    /**
     * Set only by the owner constructor and never written to NBT. A halo built through the plain
     * type constructor has no owner and discards itself on its first server tick.
     */
    private UUID ownerUUID;
    /**
     * The server writes this every tick, and both sides read it through getSpiritualitySpeed() and
     * the animation controller.
     */
    private static final EntityDataAccessor<Integer> SYNCED_SPIRITUALITY       = SynchedEntityData.defineId(SunHaloEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> SYNCED_MAX_SPIRITUALITY   = SynchedEntityData.defineId(SunHaloEntity.class, EntityDataSerializers.INT);
    public SunHaloEntity(EntityType<?> tType, Level tLevel) {
        super(tType, tLevel);
    }

    public SunHaloEntity(Level tLevel, LivingEntity tOwner) {
        this(EntityInit.SUN_HALO_ENTITY.get(), tLevel);
        ownerUUID = tOwner.getUUID();
    }

    /* -------------------------------------------------- *
     * Tick loop – keeps the halo above the owner’s head  *
     * -------------------------------------------------- */
    @Override
    public LivingEntity getOwner() {
        // The owner is looked up by UUID each call and is never cached. On the client this always
        // returns null, so client-side code reads the synced spirituality values instead.
        if (ownerUUID == null) return null;
        if (!this.level().isClientSide()) {
            return BeyonderUtil.getLivingEntityFromUUID(this.level(), ownerUUID);
        } else {
            return null;
        }
    }
    @Override
    public void tick() {
        super.tick();
        LivingEntity owner = getOwner();

        refreshDimensions();

        if (!this.level().isClientSide) {
            // The halo survives only while the owner is alive, still has the sunHaloActive flag in
            // persistent data and can still use the sun halo ability. Failing any one check
            // removes it before any sync or movement happens.
            if (owner == null || !owner.isAlive() || !owner.getPersistentData().getBoolean("sunHaloActive")
                    || !BeyonderUtil.canUseAbility(owner, ItemInit.SUN_HALO.get())) {
                this.discard();
                return;
            }

            int spirituality = BeyonderUtil.getSpirituality(owner);
            this.entityData.set(SYNCED_SPIRITUALITY, spirituality);
            // The (int) cast drops any fraction of the maximum, so 150.7 becomes 150.
            this.entityData.set(SYNCED_MAX_SPIRITUALITY, (int) BeyonderUtil.getMaxSpirituality(owner));
        }

        // On the client getOwner() returns null, so the easing below runs only on the server.
        if (owner != null) {
            float scale = BeyonderUtil.getScale(owner);

            // Bobs by at most 0.05 blocks. At 0.05 radians per tick, one full bob takes about 126
            // ticks.
            double floatOffset = Math.sin(this.tickCount * 0.05) * 0.05;

            double targetX = owner.getX();
            // Height above the owner's feet grows with the owner's scale: scale 1 gives 1.6 blocks
            // and scale 2 gives 3.2.
            double targetY = owner.getY() + 1.6 * scale + floatOffset;
            double targetZ = owner.getZ();

            // Each tick closes 45% of the remaining gap. A halo 1 block off is 0.55 away after one
            // tick and about 0.30 after two.
            double lerpFactor = 0.45F;

            double newX = this.getX() + (targetX - this.getX()) * lerpFactor;
            double newY = this.getY() + (targetY - this.getY()) * lerpFactor;
            double newZ = this.getZ() + (targetZ - this.getZ()) * lerpFactor;

            this.setPos(newX, newY, newZ);

            float targetYaw = owner.getYRot();
            float currentYaw = this.getYRot();
            // Wraps the difference into -180..180 so the halo turns the short way. With current
            // -170 and target 170, (340 + 540) % 360 - 180 gives -20 rather than +340.
            float yawDiff = ((targetYaw - currentYaw + 540F) % 360F) - 180F;
            float smoothYaw = currentYaw + yawDiff * 0.45F;
            this.setYRot(smoothYaw);
            // Setting the previous yaw to the new value stops the renderer from interpolating from
            // the old rotation within the tick.
            this.yRotO = smoothYaw;
        }
    }


    @Override protected void readAdditionalSaveData(CompoundTag tCompound) {
        // nothing to do, the halo is never saved
    }
    @Override protected void addAdditionalSaveData(CompoundTag tCompound){
        // nothing to do, the halo is never saved
    }
    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(SYNCED_SPIRITUALITY, 0);
        builder.define(SYNCED_MAX_SPIRITUALITY, 0);
    }
    /**
     * Returns 1 with no owner on the server. Otherwise it is 1 + 0.015 ×
     * spirituality; for example, 200 spirituality gives 4.
     */
    public float getSpiritualitySpeed() {
        LivingEntity owner = getOwner();
        // The early return applies only on the server. On the client getOwner() is always null, so
        // the speed there always comes from the synced value.
        if (owner == null && !this.level().isClientSide()) return 1.0f;
        float currentSpirituality = this.entityData.get(SYNCED_SPIRITUALITY);
        return 1 + (currentSpirituality * 0.015F);
    }
    /* -------------------------------------------------- *
     * GeckoLib animation handling                        *
     * -------------------------------------------------- */
    @Override public void registerControllers(AnimatableManager.ControllerRegistrar tData) {
        // Runs client-side, where getOwner() returns null, so the synced values are used there.
        tData.add(new AnimationController<>(this, "halo", 0, state -> {
            LivingEntity owner = getOwner();
            if (owner == null && !this.level().isClientSide()) {
                state.setAnimation(RawAnimation.begin().thenLoop("idleRotating"));
                return PlayState.CONTINUE;
            }
            float currentSpirituality = this.entityData.get(SYNCED_SPIRITUALITY);
            float maxSpirituality = this.entityData.get(SYNCED_MAX_SPIRITUALITY);
            // Guards the division below while the synced maximum still holds its default of 0.
            if (maxSpirituality <= 0) {
                maxSpirituality = 1;
            }
            float spiritualityPercentage = (currentSpirituality / maxSpirituality) * 100;
            float speed = getSpiritualitySpeed();
            // For example, 50 of 100 spirituality is 50%, so fastRotating plays at speed 1.75 ×
            // 1.4 = 2.45. Lower spirituality gets larger multipliers: 0.6 at 70% or more, 1.4 from
            // 30% and 1.8 below that.
            if (spiritualityPercentage >= 70) {
                state.getController().setAnimationSpeed(speed * 0.6f);
                state.setAnimation(RawAnimation.begin().thenLoop("idleRotating"));
            } else if (spiritualityPercentage >= 30) {
                state.getController().setAnimationSpeed(speed * 1.4f);
                state.setAnimation(RawAnimation.begin().thenLoop("fastRotating"));
            } else {
                state.getController().setAnimationSpeed(speed * 1.8f);
                state.setAnimation(RawAnimation.begin().thenLoop("fastRotatingOuterRing"));
            }
            return PlayState.CONTINUE;
        }));
    }
    @Override public AnimatableInstanceCache getAnimatableInstanceCache()    {
        return geoCache;
    }

    /* -------------------------------------------------- *
     * Persistence                                        *
     * -------------------------------------------------- */
    @Override public boolean shouldBeSaved()        {
        // Because ownerUUID is not written to NBT, a halo loaded from disk would have no owner and
        // would discard itself. Keeping it out of saves means it is never restored at all.
        return false;
    }

    @Override
    public EntityDimensions getDimensions(Pose pPose) {
        // Fixed at 1 block wide and 0.8 high; refreshDimensions() in tick() reapplies this size.
        return EntityDimensions.scalable(1f, 0.8f);
    }
}
