/*
 * Flies a block-shaped projectile that carries a block state, first rises straight up, then either
 * homes on a living target or drifts along a stored heading while falling. On hitting an entity or
 * a block, it deals damage and may leave the carried block behind as a temporary block. Damage,
 * settle time, rise ticks, speed, target and heading are all kept in the entity's persistent data,
 * so the setters must be called before the entity starts ticking. Only the block state goes
 * through synced entity data, which lets clients read it. The server picks the velocity in tick()
 * before the base tick runs, and hits are ignored for as long as the block is still rising.
 */
package net.prinovan.lotm.entity;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;
import net.prinovan.lotm.util.BeyonderUtil;
import net.prinovan.lotm.util.TemporaryBlockData;

import org.jetbrains.annotations.NotNull;

/**
 * A block that first rises, then flies at its target (or along its launch heading).
 * On impact it deals damage and settles as a temporary block for the configured time.
 */
public class PoltergeistBlockEntity extends LOTMProjectile {
    /**
     * The block state is kept as its numeric block-state id, because the synced value is an INT,
     * and getBlockState/setBlockState convert in both directions.
     */
    private static final EntityDataAccessor<Integer> BLOCK_STATE_ID = SynchedEntityData.defineId(PoltergeistBlockEntity.class, EntityDataSerializers.INT);

    public PoltergeistBlockEntity(EntityType<? extends PoltergeistBlockEntity> entityType, Level level) {
        super(entityType, level);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        // Stone is the default until setBlockState is called.
        builder.define(BLOCK_STATE_ID, Block.getId(Blocks.STONE.defaultBlockState()));
    }

    @Override
    protected int defaultSequence() {
        return 4;
    }

    @Override
    protected int defaultMaxLife() {
        return 200;
    }

    public BlockState getBlockState() {
        return Block.stateById(entityData.get(BLOCK_STATE_ID));
    }

    public void setBlockState(BlockState state) {
        entityData.set(BLOCK_STATE_ID, Block.getId(state));
    }

    /**
     * Unset tags read as zero, so a block whose damage was never set deals 0 damage.
     */
    private float damage() {
        return getPersistentData().getFloat("poltergeistDamage");
    }

    public void setDamage(float damage) {
        getPersistentData().putFloat("poltergeistDamage", damage);
    }

    /**
     * A settle time of zero or less makes settle() place nothing.
     */
    private int settleTime() {
        return getPersistentData().getInt("poltergeistSettleTime");
    }

    public void setSettleTime(int settleTime) {
        getPersistentData().putInt("poltergeistSettleTime", settleTime);
    }

    /**
     * Counts down by one per server tick while above zero, and isRising() depends on it.
     */
    private int riseTicks() {
        return getPersistentData().getInt("poltergeistRiseTicks");
    }

    public void setRiseTicks(int riseTicks) {
        getPersistentData().putInt("poltergeistRiseTicks", riseTicks);
    }

    /**
     * A speed of zero or less is replaced by 1.4 in steerTowardTarget.
     */
    private float speed() {
        return getPersistentData().getFloat("poltergeistSpeed");
    }

    public void setSpeed(float speed) {
        getPersistentData().putFloat("poltergeistSpeed", speed);
    }

    public void setTargetUUID(UUID uuid) {
        getPersistentData().putUUID("poltergeistTarget", uuid);
    }

    public void setLaunchDirection(Vec3 direction) {
        // A direction with squared length under 1.0E-4 is replaced by +Z, so a zero vector is
        // never normalized. If this setter is never called, launchDirection() reads back (0, 0,
        // 0).
        Vec3 unit = direction.lengthSqr() < 1.0E-4 ? new Vec3(0, 0, 1) : direction.normalize();
        getPersistentData().putDouble("poltergeistDirX", unit.x);
        getPersistentData().putDouble("poltergeistDirY", unit.y);
        getPersistentData().putDouble("poltergeistDirZ", unit.z);
    }

    private Vec3 launchDirection() {
        return new Vec3(
                getPersistentData().getDouble("poltergeistDirX"),
                getPersistentData().getDouble("poltergeistDirY"),
                getPersistentData().getDouble("poltergeistDirZ"));
    }

    /**
     * Returns null on the client and for non-living entities, but it can return a dead entity, so
     * callers check isAlive() themselves.
     */
    @Nullable
    private LivingEntity target() {
        if (getPersistentData().hasUUID("poltergeistTarget") && level() instanceof ServerLevel serverLevel) {
            return serverLevel.getEntity(getPersistentData().getUUID("poltergeistTarget")) instanceof LivingEntity living ? living : null;
        }
        return null;
    }

    @Override
    protected float getInertia() {
        return 1.0F;
    }

    protected boolean shouldBurn() {
        return false;
    }

    public boolean isOnFire() {
        return false;
    }

    @Override
    public boolean isPickable() {
        return false;
    }

    @Override
    protected boolean canHitEntity(@NotNull Entity target) {
        // Poltergeist blocks ignore one another, so blocks in the same volley neither hit nor push
        // each other.
        return !(target instanceof PoltergeistBlockEntity) && super.canHitEntity(target);
    }

    @Override
    public boolean canCollideWith(@NotNull Entity other) {
        return !(other instanceof PoltergeistBlockEntity) && super.canCollideWith(other);
    }

    private boolean isRising() {
        return riseTicks() > 0;
    }

    /**
     * With no target UUID stored, the block never counts as having lost it, so a block without a
     * target always rises for its full count.
     */
    private boolean lostItsTarget() {
        if (!getPersistentData().hasUUID("poltergeistTarget")) {
            return false;
        }
        LivingEntity target = target();
        return target == null || !target.isAlive();
    }

    @Override
    public void tick() {
        // With riseTicks at 10, the block gets upward velocity 0.45 on ten ticks in a row; the
        // next tick hands control to steerTowardTarget.
        if (!level().isClientSide()) {
            int rising = riseTicks();
            if (rising > 0 && lostItsTarget()) {
                // The target is gone while the block is still rising -- stop rising
                // and fall along the launch heading instead.
                setRiseTicks(0);
                rising = 0;
            }
            if (rising > 0) {
                setRiseTicks(rising - 1);
                setDeltaMovement(0, 0.45, 0);
            } else {
                steerTowardTarget();
            }
        }
        super.tick();
    }

    private void steerTowardTarget() {
        float speed = speed() <= 0 ? 1.4f : speed();
        LivingEntity target = target();
        if (target != null && target.isAlive()) {
            Vec3 aim = target.getEyePosition().subtract(position());
            // If the block already sits at the target's eyes, the previous velocity is kept for
            // this tick instead of normalizing a near-zero vector.
            if (aim.lengthSqr() < 1.0E-4) {
                return;
            }
            setDeltaMovement(aim.normalize().scale(speed));
        } else {
            fallAlongHeading(speed);
        }
    }

    private void fallAlongHeading(float speed) {
        Vec3 heading = launchDirection();
        Vec3 motion = getDeltaMovement();
        // The horizontal speed comes from the unit heading, and its y part is ignored. Vertical
        // speed loses 0.08 each tick, so from 0 it becomes -0.08, then -0.16, then -0.24.
        setDeltaMovement(heading.x * speed, motion.y - 0.08, heading.z * speed);
    }

    @Override
    protected void onHitEntity(EntityHitResult result) {
        // While rising, entity hits do nothing, so the block passes through on its way up.
        if (level().isClientSide() || isRising()) {
            return;
        }
        Entity hit = result.getEntity();
        if (hit instanceof LOTMProjectile projectile) {
            // The damage is cut to an int here, so 7.9 becomes 7 against another projectile.
            projectile.lotmHurt((int) damage());
            settle(blockPosition());
            discard();
            return;
        }
        // If the owner is not a living entity, nothing happens and the block keeps flying.
        if (hit instanceof LivingEntity target && getOwner() instanceof LivingEntity owner) {
            // Hitting the owner or an ally returns without discarding, so the block flies on.
            if (target == owner || BeyonderUtil.areAllies(owner, target)) {
                return;
            }
            // Reset the damage cooldown so the hit always lands.
            target.invulnerableTime = 0;
            target.hurtTime = 0;
            target.hurtDuration = 0;
            target.hurt(BeyonderUtil.genericSource(owner, target), damage());
            settle(target.blockPosition());
            discard();
        }
    }

    @Override
    protected void onHitBlock(BlockHitResult result) {
        super.onHitBlock(result);
        if (!level().isClientSide() && !isRising()) {
            // The block is placed in the neighbouring cell on the face that was struck, not in the
            // struck block itself.
            settle(result.getBlockPos().relative(result.getDirection()));
            discard();
        }
    }

    /**
     * Tries the hit position, then one and two blocks above it, and stops at the first position
     * TemporaryBlockData.place accepts. If all three are refused, no block and no sound come of
     * it.
     */
    private void settle(BlockPos where) {
        int settle = settleTime();
        if (settle <= 0 || !(level() instanceof ServerLevel serverLevel)) {
            return;
        }
        BlockState state = getBlockState();
        for (int dy = 0; dy <= 2; dy++) {
            if (TemporaryBlockData.place(this, where.above(dy), state, settle)) {
                // The sound plays at the base position even when the block went in one or two
                // blocks higher.
                serverLevel.playSound(null, where, SoundEvents.STONE_PLACE, SoundSource.PLAYERS, 0.7f, 0.8f);
                return;
            }
        }
    }
}
