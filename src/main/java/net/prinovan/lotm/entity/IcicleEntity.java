/*
 * Flies as an icicle projectile that loses 0.015 blocks per tick of vertical speed on the server
 * and turns to face along its motion. When it hits a non-allied living target with a living owner,
 * it damages, freezes and slows that target, then surrounds its own block position with temporary
 * ice and is discarded. When it hits a block, it places the ice in the space in front of the
 * struck face. Damage and melt time live in persistent data via setDamage and setMeltTime, and
 * read as 0 if never set.
 */
package net.prinovan.lotm.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;
import net.prinovan.lotm.util.BeyonderUtil;
import net.prinovan.lotm.util.TemporaryBlockData;

import org.jetbrains.annotations.NotNull;

public class IcicleEntity extends LOTMProjectile {

    public IcicleEntity(EntityType<? extends IcicleEntity> entityType, Level level) { super(entityType, level); }
    @Override protected int defaultSequence() { return 5; }
    @Override protected int defaultMaxLife() { return 100; }

    private float damage() { return this.getPersistentData().getFloat("icicleDamage"); }
    public void setDamage(float damage) { this.getPersistentData().putFloat("icicleDamage", damage); }

    private int meltTime() { return this.getPersistentData().getInt("icicleMeltTime"); }
    public void setMeltTime(int meltTime) { this.getPersistentData().putInt("icicleMeltTime", meltTime); }

    @Override
    protected float getInertia() {
        return 1.0f;
    }


    protected boolean shouldBurn() { return false; }
    public boolean isOnFire() { return false; }
    @Override public boolean isPickable() { return false; }
    public @NotNull ParticleOptions getTrailParticle() { return ParticleTypes.SNOWFLAKE; }

    @Override
    protected void onHitEntity(EntityHitResult result) {
        if (level().isClientSide()) {return;}

        Entity hit = result.getEntity();
        // Only a living target with a living owner reaches strike, freeze and discard; any other
        // hit returns early and the icicle is not discarded.
        if (!(hit instanceof LivingEntity target) || !(getOwner() instanceof LivingEntity owner)) { return; }
        if (target == owner || BeyonderUtil.areAllies(owner, target)) { return; }

        strike(owner, target);
        freezeAround(this.blockPosition());
        discard();
    }

    @Override
    protected void onHitBlock(@NotNull BlockHitResult result) {
        super.onHitBlock(result);
        if (level().isClientSide()) {return;}
        // Offsetting by the hit face places the ice in the block beside the surface that was
        // struck, not inside it.
        freezeAround(result.getBlockPos().relative(result.getDirection()));
        discard();
    }

    private void strike(LivingEntity owner, LivingEntity target) {
        int seq = BeyonderUtil.getSequence(owner);
        target.hurt(BeyonderUtil.freezeSource(owner, target), damage());
        // Frozen ticks are added to the target's current value rather than replacing it, so
        // repeated hits stack.
        target.setTicksFrozen(target.getTicksFrozen() + 200);
        // The slowness amplifier uses integer division: sequence 6 gives 1, sequence 4 gives 2,
        // and sequence 0 gives 4.
        BeyonderUtil.applyMobEffect(target, MobEffects.MOVEMENT_SLOWDOWN, 100,  1 + (6 - seq) / 2, false, true);
    }

    private void freezeAround(BlockPos centre) {
        if (!(level() instanceof ServerLevel serverLevel)) {return;}
        int melt = meltTime();
        BlockState core = Blocks.PACKED_ICE.defaultBlockState();
        BlockState edge = Blocks.ICE.defaultBlockState();

        // This scans the 3×3×3 cube around the centre, where block distances are 0, 1, about 1.414
        // and about 1.732.
        for (BlockPos pos : BlockPos.betweenClosed(centre.offset(-1, -1, -1), centre.offset(1, 1, 1))) {
            double dist = Math.sqrt(pos.distSqr(centre));
            // The 1.6 cutoff drops only the 8 corners, leaving 19 blocks: packed ice at the centre
            // and plain ice on the other 18.
            if (dist > 1.6) {continue;}
            BlockState state = dist <= 0.5 ? core : edge;
            // The melt time is handed on as the duration, so an icicle whose melt time was never
            // set passes 0.
            TemporaryBlockData.place(this, pos, state, melt);
        }

        serverLevel.sendParticles(ParticleTypes.SNOWFLAKE, centre.getX() + 0.5, centre.getY() + 0.5, centre.getZ() + 0.5, 25, 0.6, 0.6, 0.6, 0.04);
        serverLevel.playSound(null, centre, SoundEvents.GLASS_BREAK, SoundSource.PLAYERS, 0.8f, 1.4f);
    }

    @Override
    public void tick() {
        super.tick();
        if (level().isClientSide()) {return;}

        setDeltaMovement(getDeltaMovement().subtract(0, 0.015, 0));

        Vec3 motion = this.getDeltaMovement();
        // Yaw comes from atan2(x, z) of the horizontal motion, and pitch from the vertical speed
        // over the horizontal speed; for example, motion (0, −1, 1) gives a pitch of −45°.
        this.setYRot((float) Math.toDegrees(Math.atan2(motion.x, motion.z)));
        this.setXRot((float) Math.toDegrees(Math.atan2(motion.y, Math.sqrt(motion.x * motion.x + motion.z * motion.z))));
    }
}
