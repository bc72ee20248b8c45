package net.prinovan.lotm.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.util.BeyonderUtil;
import net.prinovan.lotm.util.RotationUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A straight beam fired from the entity's position. It charges for {@link #getCharge()} ticks,
 * then fires for {@link #getDuration()} ticks and is removed.
 *
 * <p>The beam's direction, each tick:
 * <ul>
 *   <li>a fixed direction, when one was set;</li>
 *   <li>else, with a living owner, the owner's aim, the beam following the owner
 *       ({@link #calculateSpawnPos});</li>
 *   <li>else the entity's own rotation.</li>
 * </ul>
 * It reaches {@link #getRange()} blocks or the first block in the way (collidePos). While firing
 * it hurts every living thing within half its size of the line, but its owner and the owner's
 * allies (persistent "beamIgnoreOwner" spares nobody), and breaks the blocks it ends on when
 * {@link #breaksBlocks()}. A purifying beam deals purification damage ("beamSuperPurification"
 * adds a tenth of the target's health), any other beam plain damage, with fire, lava, decay or
 * frenzy as its flags say.
 */
public abstract class BeamEntity extends LOTMProjectile {
    /**
     * The beam's settings are synced so both sides trace and draw the same beam.
     */
    private static final EntityDataAccessor<Float> DAMAGE = SynchedEntityData.defineId(BeamEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Integer> RANGE = SynchedEntityData.defineId(BeamEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Boolean> LIVING_OWNER = SynchedEntityData.defineId(BeamEntity.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Boolean> DESTROY_BLOCKS = SynchedEntityData.defineId(BeamEntity.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Boolean> PURIFICATION = SynchedEntityData.defineId(BeamEntity.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Boolean> TWILIGHT = SynchedEntityData.defineId(BeamEntity.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Boolean> CAUSES_FIRE = SynchedEntityData.defineId(BeamEntity.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Boolean> FIXED = SynchedEntityData.defineId(BeamEntity.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Float> DIR_X = SynchedEntityData.defineId(BeamEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> DIR_Y = SynchedEntityData.defineId(BeamEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> DIR_Z = SynchedEntityData.defineId(BeamEntity.class, EntityDataSerializers.FLOAT);

    /** Where the beam ends this tick, and where it ended the tick before. */
    public double collidePosX;
    public double collidePosY;
    public double collidePosZ;
    public double prevCollidePosX;
    public double prevCollidePosY;
    public double prevCollidePosZ;
    /** The beam's aim as a yaw and pitch in degrees (the game's look convention). */
    public float renderYaw;
    public float renderPitch;

    protected BeamEntity(EntityType<?> type, Level level) {
        // The cast is unchecked, so the type passed in must be the beam's own entity type.
        super(beamType(type), level);
        // No acceleration, so the projectile tick never speeds the beam up.
        this.accelerationPower = 0;
        this.noPhysics = true;
        this.setNoGravity(true);
    }

    protected BeamEntity(EntityType<?> type, LivingEntity owner, float damage) {
        this(type, owner.level());
        setOwner(owner);
        setDamage(damage);
        setIsLivingOwner(true);
        Vec3 start = calculateSpawnPos(owner);
        setPos(start.x, start.y, start.z);
    }

    @SuppressWarnings("unchecked")
    private static EntityType<? extends LOTMProjectile> beamType(EntityType<?> type) {
        return (EntityType<? extends LOTMProjectile>) type;
    }

    // === What each kind of beam says about itself ===

    /** Ticks spent charging before the beam fires. */
    public abstract int getCharge();

    /** Ticks the beam fires for. */
    public abstract int getDuration();

    /** Width of the beam in blocks. */
    public abstract int getSize();

    public abstract void setSize(int size);

    /** Frames of the beam's animated texture. */
    public abstract int getFrames();

    /** Whether the beam breaks the blocks it ends on. */
    protected boolean breaksBlocks() {
        return getDestroyBlocks();
    }

    /** Where a beam following its owner starts: at the owner's eyes, one look vector ahead. */
    protected Vec3 calculateSpawnPos(LivingEntity owner) {
        // Lowered by half the beam's height, because beamStart adds that half back. The beam then
        // starts at the eyes plus one look vector.
        return owner.getEyePosition().subtract(0, getBbHeight() / 2, 0).add(RotationUtil.getTargetAdjustedLookAngle(owner));
    }

    // === Synced state ===

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(DAMAGE, 0.0F);
        // A beam reaches 32 blocks unless its range is set.
        builder.define(RANGE, 32);
        builder.define(LIVING_OWNER, false);
        builder.define(DESTROY_BLOCKS, false);
        builder.define(PURIFICATION, false);
        builder.define(TWILIGHT, false);
        builder.define(CAUSES_FIRE, false);
        builder.define(FIXED, false);
        builder.define(DIR_X, 0.0F);
        builder.define(DIR_Y, 0.0F);
        builder.define(DIR_Z, 0.0F);
    }

    public float getDamage() {
        return entityData.get(DAMAGE);
    }

    public void setDamage(float damage) {
        entityData.set(DAMAGE, damage);
    }

    public int getRange() {
        return entityData.get(RANGE);
    }

    public void setRange(int range) {
        entityData.set(RANGE, range);
    }

    public boolean getIsLivingOwner() {
        return entityData.get(LIVING_OWNER);
    }

    /** With a living owner (and no fixed direction) the beam follows the owner's aim. */
    public void setIsLivingOwner(boolean livingOwner) {
        entityData.set(LIVING_OWNER, livingOwner);
    }

    public boolean getDestroyBlocks() {
        return entityData.get(DESTROY_BLOCKS);
    }

    public void setDestroyBlocks(boolean destroyBlocks) {
        entityData.set(DESTROY_BLOCKS, destroyBlocks);
    }

    public boolean getPurification() {
        return entityData.get(PURIFICATION);
    }

    public void setPurification(boolean purification) {
        entityData.set(PURIFICATION, purification);
    }

    /** A beam fired by a Warrior at Twilight Giant or above burns with twilight. */
    public boolean getIsTwilight() {
        return entityData.get(TWILIGHT);
    }

    public boolean getCausesFire() {
        return entityData.get(CAUSES_FIRE);
    }

    public void setCausesFire(boolean causesFire) {
        entityData.set(CAUSES_FIRE, causesFire);
    }

    public void setFixedDirection(Vec3 direction) {
        // A zero vector normalises to zero. FIXED is then cleared, and the beam falls back to its
        // owner's aim or its own rotation.
        Vec3 dir = direction.normalize();
        entityData.set(DIR_X, (float) dir.x);
        entityData.set(DIR_Y, (float) dir.y);
        entityData.set(DIR_Z, (float) dir.z);
        entityData.set(FIXED, dir.lengthSqr() > 0);
    }

    /** Ticks since the beam was made. */
    public int getTime() {
        return tickCount;
    }

    public boolean isFiring() {
        // Fires on ticks from charge up to charge + duration, not including the end. For example,
        // charge 20 and duration 40 gives ticks 20 to 59, and the beam is discarded at tick 60.
        return getTime() >= getCharge() && getTime() < getCharge() + getDuration();
    }

    // === Geometry ===

    /** The beam's direction this tick (see the class comment). */
    public Vec3 beamDirection() {
        if (entityData.get(FIXED)) {
            return new Vec3(entityData.get(DIR_X), entityData.get(DIR_Y), entityData.get(DIR_Z));
        }
        if (getIsLivingOwner() && getOwner() instanceof LivingEntity owner) {
            return RotationUtil.getTargetAdjustedLookAngle(owner).normalize();
        }
        // Takes pitch first, then yaw.
        return Vec3.directionFromRotation(getXRot(), getYRot());
    }

    /** Where the beam starts: the middle of the entity. */
    public Vec3 beamStart(float partialTick) {
        // Interpolates between the last and current positions so the beam is drawn smoothly; a
        // partial tick of 1 gives the current position.
        return new Vec3(Mth.lerp(partialTick, xo, getX()), Mth.lerp(partialTick, yo, getY()) + getBbHeight() / 2,
                Mth.lerp(partialTick, zo, getZ()));
    }

    public Vec3 beamEnd(float partialTick) {
        return new Vec3(Mth.lerp(partialTick, prevCollidePosX, collidePosX), Mth.lerp(partialTick, prevCollidePosY, collidePosY),
                Mth.lerp(partialTick, prevCollidePosZ, collidePosZ));
    }

    /** Aims the beam and finds where it ends; returns whether it ends on a block. */
    private boolean trace() {
        Vec3 dir = beamDirection();
        // The reverse of the look vector. (0,0,1) gives yaw 0; (-1,0,0) gives yaw 90; straight up
        // gives pitch -90.
        renderYaw = (float) Math.toDegrees(Math.atan2(-dir.x, dir.z));
        // The clamp keeps asin defined when float error puts y slightly past ±1.
        renderPitch = (float) -Math.toDegrees(Math.asin(Mth.clamp(dir.y, -1, 1)));
        // Keeping the aim as the entity's rotation lets the last fallback in beamDirection
        // continue along the same line.
        setYRot(renderYaw);
        setXRot(renderPitch);
        Vec3 start = beamStart(1);
        Vec3 end = start.add(dir.scale(getRange()));
        // Only block collision shapes stop the beam; fluids do not.
        HitResult hit = level().clip(new ClipContext(start, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
        // The old end point is saved before it is overwritten, for beamEnd's interpolation.
        prevCollidePosX = collidePosX;
        prevCollidePosY = collidePosY;
        prevCollidePosZ = collidePosZ;
        Vec3 collide = hit.getType() == HitResult.Type.BLOCK ? hit.getLocation() : end;
        collidePosX = collide.x;
        collidePosY = collide.y;
        collidePosZ = collide.z;
        return hit.getType() == HitResult.Type.BLOCK;
    }

    // === Ticking ===

    @Override
    public void tick() {
        // Moves to the owner before super.tick, so this tick's trace starts from the new place.
        if (getIsLivingOwner() && !entityData.get(FIXED) && getOwner() instanceof LivingEntity owner) {
            Vec3 follow = calculateSpawnPos(owner);
            setPos(follow.x, follow.y, follow.z);
        }
        // Motion is cleared so the projectile tick never moves the beam.
        setDeltaMovement(Vec3.ZERO);
        super.tick();
        if (isRemoved()) {
            return;
        }
        boolean onBlock = trace();
        if (level().isClientSide()) {
            return;
        }
        // Decided once, when tickCount is 1. Any later change in the owner's sequence does not
        // change it.
        if (tickCount == 1) {
            entityData.set(TWILIGHT, getOwner() instanceof LivingEntity owner
                    && BeyonderUtil.currentPathwayAndSequenceMatchesNoException(owner, BeyonderClassInit.WARRIOR.get(), 2));
        }
        if (tickCount >= getCharge() + getDuration()) {
            discard();
            return;
        }
        if (!isFiring()) {
            return;
        }
        hurtAlongBeam();
        // Breaks blocks only while firing, ending on a block and on every fifth tick. The radius
        // is the size, with a minimum of 1.
        if (onBlock && breaksBlocks() && tickCount % 5 == 0) {
            BeyonderUtil.destroyBlocksInSphereNotHittingOwner(getOwner() == null ? this : getOwner(),
                    BlockPos.containing(collidePosX, collidePosY, collidePosZ), Math.max(1, getSize()), 0);
        }
    }

    private void hurtAlongBeam() {
        Vec3 start = beamStart(1);
        Vec3 end = new Vec3(collidePosX, collidePosY, collidePosZ);
        // The reach is half the size, at least 0.5. Size 4 gives 2; size 0 gives 0.5.
        double reach = Math.max(0.5, getSize() / 2.0);
        Entity owner = getOwner();
        // "beamIgnoreOwner" stops the beam sparing its owner and the owner's allies.
        boolean spareOwner = !getPersistentData().getBoolean("beamIgnoreOwner");
        // The box is only a quick first filter; the distance check below decides who is hit.
        AABB box = new AABB(start, end).inflate(reach);
        for (LivingEntity living : BeyonderUtil.getEntitiesInArea(this, LivingEntity.class, box)) {
            if (!living.isAlive() || BeyonderUtil.isCreative(living)) continue;
            if (spareOwner && owner != null && (living == owner
                    || owner instanceof LivingEntity ownerLiving && BeyonderUtil.areAllies(ownerLiving, living))) continue;
            // Compares the entity's centre with the reach plus half its width. With size 4 and
            // width 0.6, anything within 2.3 of the line is hit.
            if (distanceToSegment(living.getBoundingBox().getCenter(), start, end) > reach + living.getBbWidth() / 2) continue;
            hitEntity(living, owner);
        }
    }

    /** One hit of the beam on a living thing; subclasses add their own effects. */
    protected void hitEntity(LivingEntity living, @Nullable Entity owner) {
        // With no owner, the beam itself is the attacker.
        Entity attacker = owner == null ? this : owner;
        if (getPurification()) {
            float percent = getPersistentData().getBoolean("beamSuperPurification") ? 10 : 1;
            BeyonderUtil.applyPurificationDamage(attacker, living, getDamage(), percent);
        } else if (getDamage() > 0) {
            living.hurt(BeyonderUtil.genericSource(attacker, living), getDamage());
        }
        if (getCausesFire()) {
            // Every hit sets fire for 5 seconds, so it runs for as long as the target stays in the
            // beam.
            living.igniteForSeconds(5);
        }
    }

    private static double distanceToSegment(Vec3 point, Vec3 start, Vec3 end) {
        Vec3 line = end.subtract(start);
        double lengthSqr = line.lengthSqr();
        // A beam of near-zero length is measured from its start, which avoids dividing by zero.
        if (lengthSqr < 1.0E-6) return point.distanceTo(start);
        // Projects the point onto the segment and clamps it there. With start (0,0,0) and end
        // (10,0,0), point (4,3,0) gives t 0.4 and distance 3. Point (12,1,0) clamps to the end and
        // gives √5.
        double t = Mth.clamp(point.subtract(start).dot(line) / lengthSqr, 0, 1);
        return point.distanceTo(start.add(line.scale(t)));
    }

    // === Beams neither hit like projectiles nor get hit ===

    @Override
    protected void onHit(HitResult result) {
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
    public boolean shouldRenderAtSqrDistance(double distance) {
        // Drawn at any distance, because a beam can reach well beyond its entity's usual culling
        // range.
        return true;
    }

    @Override
    public @NotNull AABB getBoundingBoxForCulling() {
        // The box spans the whole beam, grown by its size, so the beam stays drawn while only its
        // far end is in view.
        return new AABB(position(), new Vec3(collidePosX, collidePosY, collidePosZ)).inflate(getSize());
    }

    // === Saving ===

    @Override
    protected void addAdditionalSaveData(@NotNull CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putFloat("beamDamage", getDamage());
        tag.putInt("beamRange", getRange());
        tag.putBoolean("beamLivingOwner", getIsLivingOwner());
        tag.putBoolean("beamDestroyBlocks", getDestroyBlocks());
        tag.putBoolean("beamPurification", getPurification());
        tag.putBoolean("beamCausesFire", getCausesFire());
        // The direction is saved only when fixed. Loading it back is what sets FIXED again.
        if (entityData.get(FIXED)) {
            tag.putFloat("beamDirX", entityData.get(DIR_X));
            tag.putFloat("beamDirY", entityData.get(DIR_Y));
            tag.putFloat("beamDirZ", entityData.get(DIR_Z));
        }
    }

    @Override
    protected void readAdditionalSaveData(@NotNull CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        setDamage(tag.getFloat("beamDamage"));
        // A missing range keeps the default of 32.
        if (tag.contains("beamRange")) setRange(tag.getInt("beamRange"));
        setIsLivingOwner(tag.getBoolean("beamLivingOwner"));
        setDestroyBlocks(tag.getBoolean("beamDestroyBlocks"));
        setPurification(tag.getBoolean("beamPurification"));
        setCausesFire(tag.getBoolean("beamCausesFire"));
        if (tag.contains("beamDirX")) {
            // Goes through setFixedDirection, which normalises the direction again and sets FIXED.
            setFixedDirection(new Vec3(tag.getFloat("beamDirX"), tag.getFloat("beamDirY"), tag.getFloat("beamDirZ")));
        }
    }
}
