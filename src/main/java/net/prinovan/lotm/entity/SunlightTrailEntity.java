/*
 * Models a straight beam from this entity's position to a synced end offset and damages enemies
 * that touch it. After construction, a caller sets the offset, the owner and the damage. The
 * server tick deals damage only while damage is positive and the owner resolves in the same level.
 * Each hit passes three tests: a broad box query, an exact distance-to-segment check and a
 * per-target cooldown stored on the target.
 */
package net.prinovan.lotm.entity;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.prinovan.lotm.util.BeyonderUtil;

/**
 * A sunlight beam segment running from this entity's position to an end offset.
 *
 * <p>It lives for 160 ticks and, server-side, damages non-allied living entities
 * along the beam every 5 ticks.</p>
 */
@SuppressWarnings("ALL")
public class SunlightTrailEntity extends Entity {
    /** Offset to the beam endpoint (beam start is this entity’s position). */
    private static final EntityDataAccessor<Float> END_X = SynchedEntityData.defineId(SunlightTrailEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> END_Y = SynchedEntityData.defineId(SunlightTrailEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> END_Z = SynchedEntityData.defineId(SunlightTrailEntity.class, EntityDataSerializers.FLOAT);
    /** Beam radius in blocks. */
    private static final EntityDataAccessor<Float> WIDTH = SynchedEntityData.defineId(SunlightTrailEntity.class, EntityDataSerializers.FLOAT);

    /**
     * Not synced. getOwner() resolves it only on a ServerLevel and only while the owner is loaded
     * there; without an owner the beam deals no damage.
     */
    private UUID ownerUUID;
    /** Damage per hit. */
    private float damage;

    public SunlightTrailEntity(EntityType<? extends SunlightTrailEntity> type, Level level) {
        super(type, level);
        this.setNoGravity(true);
        this.noPhysics = true;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(END_X, 0f);
        builder.define(END_Y, 0f);
        builder.define(END_Z, 0f);
        // Only the width has a non-zero default. The end offset stays at 0 until setEndOffset() is
        // called, which leaves the beam as a single point.
        builder.define(WIDTH, 0.8f);
    }

    /** Beam endpoint relative to this entity’s position (world offset from entity pos). */
    public void setEndOffset(Vec3 offset) {
        // The offset is stored as floats in world axes, so the entity's rotation has no effect on
        // where the beam ends.
        this.entityData.set(END_X, (float) offset.x);
        this.entityData.set(END_Y, (float) offset.y);
        this.entityData.set(END_Z, (float) offset.z);
    }

    public Vec3 getEndOffset() {
        return new Vec3(this.entityData.get(END_X), this.entityData.get(END_Y), this.entityData.get(END_Z));
    }

    public float getBeamWidth() {
        return this.entityData.get(WIDTH);
    }

    public void setOwner(LivingEntity owner) {
        this.ownerUUID = owner == null ? null : owner.getUUID();
    }

    public LivingEntity getOwner() {
        if (this.ownerUUID != null && this.level() instanceof ServerLevel serverLevel) {
            Entity entity = serverLevel.getEntity(this.ownerUUID);
            if (entity instanceof LivingEntity living) {
                return living;
            }
        }
        return null;
    }

    public void setDamage(float damage) {
        this.damage = damage;
    }

    @Override
    public void tick() {
        super.tick();
        if (this.level().isClientSide()) {
            return;
        }
        if (this.tickCount >= 160) {
            this.discard();
            return;
        }
        if (damage > 0 && this.tickCount % 5 == 0) {
            LivingEntity owner = this.getOwner();
            if (owner != null) {
                this.dealTrailDamage(owner);
            }
        }
    }

    private void dealTrailDamage(LivingEntity owner) {
        Vec3 a = this.position();
        Vec3 b = a.add(this.getEndOffset());
        float width = this.getBeamWidth();
        int sequence = BeyonderUtil.getSequence(owner);
        long now = this.level().getGameTime();

        // Broad phase: the box spanning both ends, grown by the width plus 1 block, narrows the
        // query before the exact test below.
        AABB search = new AABB(a, b).inflate(width + 1.0D);
        for (LivingEntity target : BeyonderUtil.getEntitiesInArea(this, LivingEntity.class, search)) {
            if (target == owner || BeyonderUtil.isEntityAlly(owner, target)) {
                continue;
            }
            Vec3 center = target.position().add(0D, target.getBbHeight() / 2.0D, 0D);
            // Measures from the target's mid-height and adds half its box width. With the default
            // 0.8 width, a 0.6-wide target is hit when its centre is within 1.1 blocks of the
            // segment.
            if (distanceToSegment(center, a, b) > width + target.getBbWidth() / 2.0D) {
                continue;
            }
            // Per-target 20-tick hit cooldown.
            CompoundTag targetData = target.getPersistentData();
            // The key lives in the target's persistent data and is shared by every trail, so
            // overlapping segments cannot stack hits. Within one trail, checks every 5 ticks turn
            // the 20-tick window into one hit per 25 ticks: a hit at time 100 stores 120, the
            // checks from 105 to 120 are refused and the check at 125 hits.
            if (targetData.getLong("sunlightTrailHitUntil") >= now) {
                continue;
            }
            targetData.putLong("sunlightTrailHitUntil", now + 20L);

            if (BeyonderUtil.isPurifiable(target)) {
                // The last argument falls by one per sequence step and has a floor of 2. Sequence
                // 3 gives 5, and sequence 6 or higher gives 2.
                BeyonderUtil.applyPurificationDamage(owner, target, damage, Math.max(2.0F, 8.0F - sequence));
            } else {
                // Non-purifiable targets take the full damage through the holy fire source built
                // from the owner and the target.
                target.hurt(BeyonderUtil.holyFireSource(owner, target), damage);
            }
        }
    }

    /** Distance from {@code point} to segment {@code a→b}. */
    private static double distanceToSegment(Vec3 point, Vec3 a, Vec3 b) {
        Vec3 ab = b.subtract(a);
        double lenSq = ab.lengthSqr();
        // A zero-length beam reduces to the distance from its start point.
        if (lenSq == 0D) {
            return point.distanceTo(a);
        }
        double t = point.subtract(a).dot(ab) / lenSq;
        // Clamping t keeps the closest point on the segment. For a=(0,0,0), b=(10,0,0) and point
        // (12,1,0), t is 1.2 and clamps to 1, so the distance is √5 ≈ 2.24.
        t = Math.max(0D, Math.min(1D, t));
        Vec3 closest = a.add(ab.scale(t));
        return point.distanceTo(closest);
    }

    @Override
    public boolean isPickable() {
        return false;
    }

    @Override
    public boolean shouldBeSaved() {
        return false;
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        // The width is not read back, so a loaded trail uses the 0.8 default.
        this.entityData.set(END_X, tag.getFloat("endX"));
        this.entityData.set(END_Y, tag.getFloat("endY"));
        this.entityData.set(END_Z, tag.getFloat("endZ"));
        this.damage = tag.getFloat("damage");
        if (tag.hasUUID("Owner")) {
            this.ownerUUID = tag.getUUID("Owner");
        }
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        tag.putFloat("endX", this.entityData.get(END_X));
        tag.putFloat("endY", this.entityData.get(END_Y));
        tag.putFloat("endZ", this.entityData.get(END_Z));
        tag.putFloat("damage", this.damage);
        if (this.ownerUUID != null) {
            tag.putUUID("Owner", this.ownerUUID);
        }
    }
}
