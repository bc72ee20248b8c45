/*
 * A visible GeckoLib halo that floats above its owner's head and plays a looping idle animation.
 * On the first server tick where the owner is valid, it spawns a single PurificationHaloBoxEntity
 * at the owner; spawnedBox prevents a second spawn. From then on the two entities check the owner
 * independently. This halo discards itself under the same owner and flag conditions as the box,
 * and it is left out of chunk saves because shouldBeSaved returns false.
 */
package net.prinovan.lotm.entity;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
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
import software.bernie.geckolib.animation.Animation;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.animation.PlayState;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

public class PurificationHaloEntity extends LOTMEntity implements GeoEntity {

    private final AnimatableInstanceCache geoCache = GeckoLibUtil.createInstanceCache(this);

    /**
     * Plain field, not synced data; it is set by the owner constructor or restored from NBT.
     */
    private UUID ownerUUID;
    /**
     * Keeps the box spawn to once per halo; it is written to NBT together with the owner.
     */
    private boolean spawnedBox = false;

    public PurificationHaloEntity(EntityType<?> type, Level level) {
        super(type, level);
    }

    public PurificationHaloEntity(Level level, LivingEntity owner) {
        this(EntityInit.PURIFICATION_HALO_ENTITY.get(), level);
        this.ownerUUID = owner.getUUID();
    }

    @Override
    public LivingEntity getOwner() {
        // No stored owner means no owner; otherwise the UUID is looked up in the current level on
        // each call.
        if (ownerUUID == null) return null;
        return BeyonderUtil.getLivingEntityFromUUID(level(), ownerUUID);
    }

    @Override
    public void tick() {
        super.tick();

        LivingEntity owner = getOwner();

        // Recomputes the fixed 1.0 × 0.8 size every tick, on both sides.
        this.refreshDimensions();

        if (!level().isClientSide()) {
            // Checked before spawning the box, so a box is created only for an owner who can
            // currently use the ability.
            if (owner == null || !owner.isAlive() || !owner.getPersistentData().getBoolean("purificationHaloActive")
                || !BeyonderUtil.canUseAbility(owner, ItemInit.PURIFICATION_HALO.get())) {
                this.discard();
                return;
            }

            if (!spawnedBox) {
                PurificationHaloBoxEntity box = new PurificationHaloBoxEntity(level(), owner);
                box.teleportTo(owner.getX(), owner.getY(), owner.getZ());
                level().addFreshEntity(box);
                spawnedBox = true;
            }
        }

        // Float above the owner's head with a slight bob
        if (owner != null) {
            float scale = BeyonderUtil.getScale(owner);
            // The bob moves 0.05 up and down around 1.6 × owner scale, with a period of about 126
            // ticks (2π / 0.05).
            double bob = Math.sin(this.tickCount * 0.05) * 0.05;
            this.teleportTo(owner.getX(), owner.getY() + 1.6 * scale + bob, owner.getZ());
        }
    }

    @Override
    protected int defaultSequence() {
        return -1;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        if (tag.contains("ownerUUID")) ownerUUID = tag.getUUID("ownerUUID");
        if (tag.contains("spawnedBox")) spawnedBox = tag.getBoolean("spawnedBox");
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        if (ownerUUID != null) tag.putUUID("ownerUUID", ownerUUID);
        tag.putBoolean("spawnedBox", spawnedBox);
    }

    @Override
    public EntityDimensions getDimensions(Pose pose) {
        return EntityDimensions.scalable(1.0F, 0.8F);
    }

    @Override
    public boolean shouldRenderAtSqrDistance(double dist) {
        return true;
    }

    @Override
    public boolean shouldRender(double x, double y, double z) {
        return true;
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // One controller with zero transition ticks, driven by predicate on each animation update.
        controllers.add(new AnimationController<>(this, "controller", 0, this::predicate));
    }

    private PlayState predicate(AnimationState<PurificationHaloEntity> state) {
        // Always sets the same looping idle animation and continues, so the halo has no other
        // animation state.
        state.getController().setAnimation(RawAnimation.begin().then("animation.sun_halo.idle", Animation.LoopType.LOOP));
        return PlayState.CONTINUE;
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return geoCache;
    }

    @Override
    public boolean shouldBeSaved() {
        return false;
    }
}
