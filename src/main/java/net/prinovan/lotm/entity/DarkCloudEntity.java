/*
 * A lightning cloud that, on a staggered timer, searches a tall box reaching mostly below itself
 * for its owner's enemies. It picks the one with the lowest sequence, using distance to break
 * ties, and launches a LightningEntity from its own position toward that target. Size and damage
 * are synced entity data: size sets the culling box and damage is copied onto each bolt. A cloud
 * without an owner never strikes. Size, damage and max life are written to and read from save
 * data.
 */
package net.prinovan.lotm.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.prinovan.lotm.init.EntityInit;
import net.prinovan.lotm.util.BeyonderUtil;

import org.jetbrains.annotations.NotNull;

/**
 * A thundercloud that rains lightning: every so often it looks for the enemy above all others
 * (lower sequence first, then the nearest) and drops a {@link LightningEntity} onto them.
 */
public class DarkCloudEntity extends LOTMEntity {

    /**
     * Half-extent of the culling box, synced to clients with a default of 6.
     */
    private static final EntityDataAccessor<Float> SIZE =
            SynchedEntityData.defineId(DarkCloudEntity.class, EntityDataSerializers.FLOAT);
    /**
     * Damage handed to each bolt, synced with a default of 0.
     */
    private static final EntityDataAccessor<Integer> DAMAGE =
            SynchedEntityData.defineId(DarkCloudEntity.class, EntityDataSerializers.INT);

    /** Ticks between strikes. */
    private static final int STRIKE_INTERVAL = 30;
    /** Horizontal reach of the target search around the cloud. */
    private static final double HORIZONTAL_RANGE = 22.0;
    /** How far below the cloud the target search reaches. */
    private static final double VERTICAL_RANGE = 140.0;

    public DarkCloudEntity(EntityType<?> type, Level level) {
        super(type, level);
        this.noPhysics = true;
        this.setNoGravity(true);
    }

    @Override
    protected int defaultSequence() { return -1; }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(SIZE, 6f);
        builder.define(DAMAGE, 0);
    }

    public float getSize() { return entityData.get(SIZE); }
    public void setSize(float size) { entityData.set(SIZE, size); }
    public int getDamage() { return entityData.get(DAMAGE); }
    public void setDamage(int damage) { entityData.set(DAMAGE, damage); }

    @Override
    public void setSharedFlagOnFire(boolean onFire) { }

    @Override
    public void updateSwimming() { }

    @Override
    public boolean canSpawnSprintParticle() { return false; }

    @Override
    public void tick() {
        // Copying the current position into the old-position fields before super.tick makes the
        // old and current coordinates equal at the start of every tick.
        this.xOld = getX();
        this.yOld = getY();
        this.zOld = getZ();

        super.tick();
        // Targeting runs only on the server. Example: an entity id of 47 gives floorMod 17, so
        // strikes fire at tickCount 13, 43, 73 and so on. floorMod keeps the offset non-negative,
        // and tickCount > 10 skips any match in the first ten ticks.
        if (this.isRemoved() || this.level().isClientSide) return;
        // The id offset staggers the strikes of different clouds.
        if (this.tickCount > 10 && (this.tickCount + Math.floorMod(this.getId(), STRIKE_INTERVAL)) % STRIKE_INTERVAL == 0) rainLightning();
    }

    /**
     * Drops a {@link LightningEntity} onto the highest sequence-priority enemy inside the
     * search volume.
     */
    private void rainLightning() {
        LivingEntity owner = this.getOwner();
        if (owner == null) return;

        // The search volume reaches far below the cloud and only a little above it.
        AABB area = new AABB(this.getX() - HORIZONTAL_RANGE, this.getY() - VERTICAL_RANGE, this.getZ() - HORIZONTAL_RANGE,
                this.getX() + HORIZONTAL_RANGE, this.getY() + 10, this.getZ() + HORIZONTAL_RANGE);
        // Starting bestSeq at MAX_VALUE lets the first valid candidate win. After that, a lower
        // sequence beats any distance: sequence 5 at 20 blocks wins over sequence 7 at 2 blocks.
        // Squared distance only settles equal sequences.
        LivingEntity best = null;
        int bestSeq = Integer.MAX_VALUE;
        double bestDist = Double.MAX_VALUE;
        for (LivingEntity candidate : BeyonderUtil.getEntitiesInArea(this, LivingEntity.class, area)) {
            // The owner, dead entities and the owner's allies are never chosen.
            if (candidate == owner || !candidate.isAlive() || BeyonderUtil.areAllies(owner, candidate)) continue;
            int seq = BeyonderUtil.getActualSequence(candidate);
            double dist = candidate.distanceToSqr(this);
            if (seq < bestSeq || (seq == bestSeq && dist < bestDist)) {
                bestSeq = seq;
                bestDist = dist;
                best = candidate;
            }
        }
        if (best == null) return;

        LightningEntity bolt = new LightningEntity(EntityInit.LIGHTNING_ENTITY.get(), this.level());
        bolt.setStripPassives(true);
        bolt.setSpeed(12f);
        bolt.setDeltaMovement(0, -2, 0);
        bolt.setMaxLength(80);
        bolt.setDamage(getDamage());
        bolt.setOwner(owner);
        // Mental damage is taken from the bolt itself, after its damage and owner have been set.
        bolt.setMentalDamage(bolt.mentalDamageAmount());
        // The bolt starts at the cloud and heads for the target.
        bolt.teleportTo(this.getX(), this.getY(), this.getZ());
        // The target position is read once, at launch.
        bolt.setTargetPos(best.position());
        this.level().addFreshEntity(bolt);
    }

    @Override
    public boolean shouldRenderAtSqrDistance(double distance) { return true; }

    @Override
    public @NotNull AABB getBoundingBoxForCulling() {
        // A cube of half-extent size around the cloud, so size 6 gives a 12-block cube.
        float s = this.getSize();
        return new AABB(this.getX() - s, this.getY() - s, this.getZ() - s, this.getX() + s, this.getY() + s, this.getZ() + s);
    }

    @Override
    protected boolean updateInWaterStateAndDoFluidPushing() { return false; }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        // Missing Size or CloudDamage tags keep the synced defaults. MaxLife is read without a
        // check, so a missing tag gives 0.
        if (tag.contains("Size")) this.setSize(tag.getFloat("Size"));
        if (tag.contains("CloudDamage")) this.setDamage(tag.getInt("CloudDamage"));
        this.setMaxLife(tag.getInt("MaxLife"));
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        tag.putFloat("Size", this.getSize());
        tag.putInt("CloudDamage", this.getDamage());
        tag.putInt("MaxLife", this.getMaxLife());
    }
}
