package net.prinovan.lotm.entity;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.prinovan.lotm.beyonder.SecretsSupplicantClass;
import net.prinovan.lotm.init.EntityInit;
import net.prinovan.lotm.util.BeyonderUtil;

import org.jetbrains.annotations.NotNull;

/**
 * Shadow Enclosure — a cube of shadow around a target.
 *
 * - The target, and anything already inside, is kept within the cube;
 *   the owner and shadow rulers are let through.
 * - Hits on the enclosure land on the target instead, and deprave it with
 *   darkness for the owner.
 * - The enclosure ends when the target dies, leaves the level or is a
 *   shadow ruler.
 */
public class ShadowEnclosureEntity extends LOTMEntity {
    private static final EntityDataAccessor<Integer> MAX_SIZE =
            SynchedEntityData.defineId(ShadowEnclosureEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Optional<UUID>> TARGET_UUID =
            SynchedEntityData.defineId(ShadowEnclosureEntity.class, EntityDataSerializers.OPTIONAL_UUID);

    /** Distance kept from the walls when an entity is put back inside. */
    private static final double WALL_MARGIN = 0.35;

    public ShadowEnclosureEntity(EntityType<?> entityType, Level level) {
        super(entityType, level);
        this.noPhysics = true;
        //The cube is far larger than the entity type's bounding box.
        this.noCulling = true;
    }

    public ShadowEnclosureEntity(Level level) {
        this(EntityInit.SHADOW_ENCLOSURE_ENTITY.get(), level);
    }

    @Override
    protected int defaultSequence() {
        return -1;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        // The default size of 5 gives an 11-block cube until setMaxSize is called.
        builder.define(MAX_SIZE, 5);
        builder.define(TARGET_UUID, Optional.empty());
    }

    public int getMaxSize() {
        return entityData.get(MAX_SIZE);
    }

    public void setMaxSize(int maxSize) {
        entityData.set(MAX_SIZE, maxSize);
    }

    public Optional<UUID> getTargetUUID() {
        return entityData.get(TARGET_UUID);
    }

    public void setTargetUUID(UUID targetUUID) {
        // Passing null clears the target, and the next server tick discards the enclosure.
        entityData.set(TARGET_UUID, Optional.ofNullable(targetUUID));
    }

    public LivingEntity getTarget() {
        UUID uuid = getTargetUUID().orElse(null);
        // Null if the target is not loaded in this level; tick treats that as the target being
        // gone.
        return uuid == null ? null : BeyonderUtil.getLivingEntityFromUUID(level(), uuid);
    }

    @Override
    public boolean isPickable() {
        return true;
    }

    @Override
    public boolean isAttackable() {
        return true;
    }

    @Override
    public boolean hurt(@NotNull DamageSource source, float amount) {
        // Hits with zero or negative damage are ignored, and only the server forwards damage.
        if (level().isClientSide() || amount <= 0) {
            return false;
        }
        LivingEntity target = getTarget();
        if (target == null || !target.isAlive()) {
            discard();
            return false;
        }
        //Every hit lands on the target; a killing blow ends the enclosure.
        target.hurt(source, amount);
        // Deprave is credited to the owner by the raw amount, even if the hit above was blocked.
        SecretsSupplicantClass.depraveWithDarkness(getOwner(), target, amount);
        // Checked after both calls, because either one may kill the target.
        if (!target.isAlive()) {
            discard();
        }
        return true;
    }

    @Override
    public boolean isInvulnerableTo(@NotNull DamageSource source) {
        return false;
    }

    @Override
    public void igniteForTicks(int seconds) {
    }

    @Override
    public boolean isOnFire() {
        return false;
    }

    @Override
    public boolean shouldRenderAtSqrDistance(double distance) {
        return true;
    }

    @Override
    public @NotNull AABB getBoundingBoxForCulling() {
        // Uses the same extent as interior() but with no margin, unlike SacrificeBarrierEntity.
        int size = getMaxSize();
        return new AABB(getX() - size, getY() - size, getZ() - size,
                getX() + size, getY() + size, getZ() + size);
    }

    /**
     * The cube the enclosure holds: maxSize blocks out from the centre on
     * each axis.
     */
    public AABB interior() {
        double size = getMaxSize();
        return new AABB(getX() - size, getY() - size, getZ() - size,
                getX() + size, getY() + size, getZ() + size);
    }

    @Override
    public void tick() {
        super.tick();
        if (level().isClientSide() || this.isRemoved()) {
            return;
        }
        LivingEntity target = getTarget();
        // Also ends the enclosure if the target is a shadow ruler or changes dimension; the target
        // UUID lives only in this entity.
        if (target == null || !target.isAlive() || target.level() != level() || SecretsSupplicantClass.isShadowRuler(target)) {
            discard();
            return;
        }
        AABB box = interior();
        UUID owner = lotmOwnerUUID();
        // The search box is 2 blocks wider than the cube, so entities just past a face are still
        // found and pulled back.
        for (LivingEntity victim : BeyonderUtil.getEntitiesInArea(this, LivingEntity.class, box.inflate(2.0))) {
            //The owner and shadow rulers pass freely; others are held only if
            //they are the target or touch the cube.
            if ((owner != null && owner.equals(victim.getUUID())) || SecretsSupplicantClass.isShadowRuler(victim)
                    || (!wasInside(victim) && victim != target)) {
                continue;
            }
            containWithin(victim, box);
        }
    }

    private boolean wasInside(LivingEntity entity) {
        return interior().intersects(entity.getBoundingBox());
    }

    private void containWithin(LivingEntity victim, AABB box) {
        //Put the entity back inside the faces, with its velocity cancelled.
        double x = clamp(victim.getX(), box.minX + WALL_MARGIN, box.maxX - WALL_MARGIN);
        double y = clamp(victim.getY(), box.minY + WALL_MARGIN, box.maxY - WALL_MARGIN);
        double z = clamp(victim.getZ(), box.minZ + WALL_MARGIN, box.maxZ - WALL_MARGIN);
        // Moved only when a coordinate changed, so entities well inside keep their velocity.
        if (x != victim.getX() || y != victim.getY() || z != victim.getZ()) {
            victim.teleportTo(x, y, z);
            // Velocity is zeroed, unlike the inward push in the Sacrifice Barrier.
            victim.setDeltaMovement(Vec3.ZERO);
            victim.hurtMarked = true;
            victim.fallDistance = 0.0F;
        }
    }

    /** Clamps value to [min, max]; min wins if the range is empty. */
    private static double clamp(double value, double min, double max) {
        return value < min ? min : Math.min(value, max);
    }

    @Override
    public void readAdditionalSaveData(@NotNull CompoundTag compound) {
        // Older saves without these keys keep the defaults, 5 and no target.
        if (compound.contains("maxSize")) {
            setMaxSize(compound.getInt("maxSize"));
        }
        if (compound.hasUUID("shadowEnclosureTarget")) {
            setTargetUUID(compound.getUUID("shadowEnclosureTarget"));
        }
    }

    @Override
    public void addAdditionalSaveData(@NotNull CompoundTag compound) {
        compound.putInt("maxSize", getMaxSize());
        getTargetUUID().ifPresent(uuid -> compound.putUUID("shadowEnclosureTarget", uuid));
    }

    @Override
    public @NotNull Entity.MovementEmission getMovementEmission() {
        return Entity.MovementEmission.NONE;
    }
}
