/*
 * Fire projectile that damages living targets it touches, blasts a small sphere of blocks when it
 * hits one, and sets fire to the ground around it. On the server, tick lights blocks every 10
 * ticks, removes the projectile at tick 100 and sends flame particles scaled by
 * BeyonderUtil.getScale on every tick. Hits need an owner; without one, entity and block hits do
 * nothing. In this class the synced DATA_DANGEROUS flag only changes the inertia value.
 */
package net.prinovan.lotm.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseFireBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.prinovan.lotm.init.EntityInit;
import net.prinovan.lotm.init.ParticleInit;
import net.prinovan.lotm.util.BeyonderUtil;
import net.prinovan.lotm.util.ShadowWorld;

import org.jetbrains.annotations.NotNull;

public class FireEntity extends LOTMProjectile {
    private static final EntityDataAccessor<Boolean> DATA_DANGEROUS = SynchedEntityData.defineId(FireEntity.class, EntityDataSerializers.BOOLEAN);

    public FireEntity(EntityType<? extends FireEntity> entityType, Level level) {
        super(entityType, level);
    }

    public FireEntity(Level level, LivingEntity shooter, double offsetX, double offsetY, double offsetZ) {
        super(EntityInit.FIRE_ENTITY.get(), shooter, offsetX, offsetY, offsetZ, level);
    }

    @Override
    protected float getInertia() {
        // Dangerous fire uses 0.73 in place of the inherited inertia.
        return isDangerous() ? 0.73F : super.getInertia();
    }

    @Override
    public boolean isOnFire() {
        return false;
    }

    @Override
    public @NotNull ParticleOptions getTrailParticle() {
        return ParticleInit.NULL_PARTICLE.get();
    }

    @Override
    protected void onHitEntity(EntityHitResult result) {
        if (!level().isClientSide() && result.getEntity() instanceof LivingEntity entity) {
            // The owner is never hurt, and ownerless fire returns early, so lavaSource is only
            // ever built with a non-null owner.
            if (getOwner() != null && entity == getOwner()) {
                return;
            }
            if(getOwner()==null) {
                return;
            }
            // Damage lands only on hits that fall on ticks divisible by 10; contact on any other
            // tick does nothing.
            if (tickCount % 10 == 0) {
                entity.hurt(BeyonderUtil.lavaSource(getOwner(), entity), 15);
            }
        }
    }

    @Override
    protected void onHitBlock(BlockHitResult result) {
        if (!level().isClientSide) {
            // With an owner, the blast is centred on the block under the projectile with radius 3
            // and strength 20, credited to the owner, and the projectile is then removed. Without
            // an owner, this method leaves the projectile in place.
            if (getOwner() != null) {
                BeyonderUtil.destroyBlocksInSphereNotHittingOwner(getOwner(), getOnPos(), 3, 20.0F);
                this.discard();
            }
        }
    }

    @Override
    public boolean isPickable() {
        return false;
    }

    @Override
    protected int defaultSequence() {
        return 7;
    }

    @Override
    protected int defaultMaxHealth() {
        return 40;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(DATA_DANGEROUS, false);
    }

    public boolean isDangerous() {
        return entityData.get(DATA_DANGEROUS);
    }

    @Override
    protected boolean shouldBurn() {
        return false;
    }

    @Override
    public boolean fireImmune() {
        return true;
    }

    @Override
    public void igniteForTicks(int fireTicks) {}

    private void setNearbyBlocksOnFire() {
        // Skipped on the client and inside ShadowWorld, so no blocks are lit there.
        if (level().isClientSide() || ShadowWorld.isInside(this)) return;

        int scale = (int) BeyonderUtil.getScale(this);
        // The scale is truncated before the floor of 2 applies: scale 3.7 gives radius 3, and
        // scale 0.5 gives 0, which then becomes 2.
        int radius = Math.max(2, scale);
        BlockPos center = this.blockPosition();
        // The cube is trimmed to a sphere by comparing squared distances. With radius 2, the
        // corner offset (2, 2, 2) has 12 > 4 and is skipped. betweenClosed reuses one mutable
        // position, so pos must not be stored.
        for (BlockPos pos : BlockPos.betweenClosed(center.offset(-radius, -radius, -radius), center.offset(radius, radius, radius))) {
            if (center.distSqr(pos) <= radius * radius) {
                BlockState state = level().getBlockState(pos);
                BlockPos abovePos = pos.above();
                BlockState aboveState = level().getBlockState(abovePos);
                // Fire goes only into air resting on a non-air block where BaseFireBlock allows
                // it, and BaseFireBlock.getState picks the fire variant for that spot.
                if (aboveState.isAir() && !state.isAir() && BaseFireBlock.canBePlacedAt(level(), abovePos, Direction.UP)) {
                    level().setBlock(abovePos, BaseFireBlock.getState(level(), abovePos), 11);
                }
            }
        }
    }

    @Override
    public void tick() {
        super.tick();
        if (!level().isClientSide() && tickCount % 10 == 0) {
            setNearbyBlocksOnFire();
        }
        // Removal happens at exactly tick 100, since 100 is a multiple of 20.
        if(tickCount % 20 == 0 && tickCount >= 100){
            this.discard();
        }
        if (level() instanceof ServerLevel serverLevel) {
            int scale = (int) BeyonderUtil.getScale(this);
            // This sends 16 particles per whole unit of scale each tick; a scale below 1 truncates
            // to 0 and sends none.
            int particleCount = 16 * scale;
            for (int i = 0; i < particleCount; i++) {
                double xSpawn = this.getX() + BeyonderUtil.getRandomInRange(scale);
                double ySpawn = this.getY() + BeyonderUtil.getRandomInRange(scale);
                double zSpawn = this.getZ() + BeyonderUtil.getRandomInRange(scale);

                // With a count of 0, the offsets act as a direction and 0.2 as speed, so each
                // flame spawns with velocity (0, -0.1, 0). The scatter comes from the random spawn
                // point instead.
                serverLevel.sendParticles(ParticleTypes.FLAME, xSpawn, ySpawn, zSpawn, 0, 0, -0.5D, 0, 0.2D);
            }
        }
    }
}
