/*
 * A projectile that never burns or falls and, on each server tick, carves a sphere out of the
 * blocks around itself, sends sonic boom and explosion particles, and damages nearby living
 * entities that are neither the owner nor its allies. Its scale sets the radius, the damage and
 * the particle count, and a player owner's sequence can raise the target scale on the first tick.
 * A direct entity hit deals damage, may destroy blocks, and removes the roar. Reaching a target
 * whose sequence exceeds the owner's by more than two triggers roarExplode and removes the roar
 * early.
 */
package net.prinovan.lotm.entity;

import java.util.List;
import java.util.Random;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.prinovan.lotm.caps.BeyonderHolder;
import net.prinovan.lotm.caps.BeyonderHolderAttacher;
import net.prinovan.lotm.init.EntityInit;
import net.prinovan.lotm.init.ParticleInit;
import net.prinovan.lotm.util.BeyonderUtil;

import org.jetbrains.annotations.NotNull;

public class RoarEntity extends LOTMProjectile {

    /**
     * Synced flag registered with a false default in defineSynchedData and read back by
     * isDangerous.
     */
    private static final EntityDataAccessor<Boolean> DATA_DANGEROUS = SynchedEntityData.defineId(RoarEntity.class, EntityDataSerializers.BOOLEAN);

    public RoarEntity(EntityType<? extends RoarEntity> entityType, Level level) {
        super(entityType, level);
    }

    /**
     * Builds the roar at the given owner coordinates, using the registered ROAR_ENTITY type.
     */
    public RoarEntity(Level level, LivingEntity owner, double ownerX, double ownerY, double ownerZ) {
        super(EntityInit.ROAR_ENTITY.get(), owner, ownerX, ownerY, ownerZ, level);
    }

    @Override protected float getInertia()            { return 1.0f; }
    public boolean isOnFire()                       { return false; }
    public boolean isNoGravity()                      { return true; }
    @NotNull public ParticleOptions getTrailParticle() { return ParticleInit.NULL_PARTICLE.get(); }

    @Override
    protected void onHitEntity(EntityHitResult result) {
        // A hit on the client, or on a roar with no owner, returns before discard, so the roar
        // keeps flying.
        if (this.level().isClientSide() || this.getOwner() == null) return;
        Entity ent = result.getEntity();
        float scale = BeyonderUtil.getScale(this);
        // A projectile within 5 blocks sets off block destruction of radius 3 * scale, so scale 2
        // gives a sphere of 6; the projectile itself takes no damage here.
        if (ent.distanceTo(this) < 5.0F && ent instanceof Projectile) {
            float explosionRadius = 3.0F * scale;
            BeyonderUtil.destroyBlocksInSphereNotHittingOwner(this.getOwner(), this.getOnPos(), explosionRadius, explosionRadius);
        }
        if (ent instanceof LivingEntity livingEntity) {
            if (this.getOwner() instanceof LivingEntity owner) {
                // Damage is 20 * scale truncated to an int: scale 1.27 gives 25, not 25.4.
                if (!BeyonderUtil.areAllies(livingEntity, owner) && livingEntity != owner) {
                    livingEntity.hurt(BeyonderUtil.genericSource(this.getOwner(), livingEntity), (int) (20 * scale));
                    float explosionRadius = 3.0F * scale;
                    BeyonderUtil.destroyBlocksInSphereNotHittingOwner(this.getOwner(), this.getOnPos(), explosionRadius, explosionRadius);
                }
            } else {
                // Reached only when the owner is set but is not a LivingEntity, so the roar itself
                // is used as the damage source.
                livingEntity.hurt(BeyonderUtil.genericSource(this, livingEntity), (int) (20 * scale));
            }
        }
        // Any entity hit ends the roar, including a hit on an ally or on the owner.
        this.discard();
    }

    @Override
    protected void onHitBlock(BlockHitResult result) {
        // Block hits do nothing beyond the side check; blocks are removed in tick instead.
        if (this.level().isClientSide()) return;
    }

    @Override
    public boolean isPickable() { return false; }

    @Override
    protected int defaultSequence() { return 4; }

    @Override
    protected int defaultMaxHealth() { return 2500; }

    @Override
    protected AABB interactionBounds() {
        // Interaction reach grows with scale: scale 2 inflates the box by 3 blocks on each side.
        return this.getBoundingBox().inflate(1.5F * BeyonderUtil.getScale(this));
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(DATA_DANGEROUS, false);
    }

    public boolean isDangerous() {
        return this.entityData.get(DATA_DANGEROUS);
    }

    protected boolean shouldBurn() { return false; }

    @Override
    public void tick() {
        super.tick();
        float scale = BeyonderUtil.getScale(this);
        // Shared by block clearing, particle spread and the damage box; scale 3 gives 4.5.
        float radius = 1.5F * scale;

        if (!level().isClientSide()) {
            if (level() instanceof ServerLevel serverLevel) {
                // A count of 0 sends a single particle at the roar's exact position.
                serverLevel.sendParticles(ParticleTypes.SONIC_BOOM, this.getX(), this.getY(), this.getZ(), 0, 0.0, 0.0, 0.0, 0.0);
            }

            // Casting truncates toward zero rather than flooring, so x = -3.4 becomes -3.
            BlockPos centerPos = new BlockPos((int) this.getX(), (int) this.getY(), (int) this.getZ());
            // The cube uses the truncated radius while the sphere test below uses the real one:
            // radius 1.5 gives a 3x3x3 cube, and against 2.25 the edge blocks (distance squared 2)
            // pass while the corners (3) do not.
            for (BlockPos pos : BlockPos.betweenClosed(
                    centerPos.offset(-(int) radius, -(int) radius, -(int) radius),
                    centerPos.offset((int) radius, (int) radius, (int) radius))) {

                if (pos.distSqr(centerPos) <= radius * radius) {
                    BlockState state = this.level().getBlockState(pos);
                    Block block = state.getBlock();
                    float blockStrength = block.defaultDestroyTime();
                    float obsidianStrength = Blocks.OBSIDIAN.defaultDestroyTime();

                    // Blocks no stronger than obsidian are cleared, except Blocks.BEDROCK.
                    if (blockStrength <= obsidianStrength && block != Blocks.BEDROCK) {
                        BeyonderUtil.setAir(this, pos);
                    }
                }
            }

            // Runs once, when tickCount equals 1, and only for player owners at sequence 4 or
            // lower. Sequence 4 targets scale 3; sequence 0 targets 7.
            if (this.getOwner() instanceof Player player && this.tickCount == 1) {
                BeyonderHolder holder = BeyonderHolderAttacher.getHolderUnwrap(player);
                int sequence = holder.getSequence();
                if (sequence <= 4) {
                    BeyonderUtil.setTargetScale(this, 7 - sequence);
                }
            }

            // Every fifth tick sends min(100, 20 * scale) particles: scale 3 gives 60, and scale 7
            // is capped at 100.
            if (this.tickCount % 5 == 0) {
                int numParticles = (int) Math.min(100, 20 * scale);
                Random random = new Random();

                for (int i = 0; i < numParticles; i++) {
                    double angle = random.nextDouble() * 2 * Math.PI;
                    // The angle and the distance are drawn independently, so points fall in a disc
                    // of the given radius and cluster toward its center; the height offset lies
                    // between -radius and +radius.
                    double distance = random.nextDouble() * radius;
                    double offsetX = distance * Math.cos(angle);
                    double offsetZ = distance * Math.sin(angle);
                    double offsetY = (random.nextDouble() * (radius) * 2) - radius;

                    if (level() instanceof ServerLevel serverLevel) {
                        serverLevel.sendParticles(ParticleTypes.EXPLOSION, this.getX() + offsetX, this.getY() + offsetY, this.getZ() + offsetZ, 0, 0.0, 0.0, 0.0, 0.0);
                    }
                }
            }

            float damage = 10.0f * scale;
            // Targets come from an axis-aligned box rather than the sphere used for blocks, so
            // entities near the box corners are still included.
            List<LivingEntity> entities = this.level().getEntitiesOfClass(LivingEntity.class, this.getBoundingBox().inflate(radius));

            for (LivingEntity entity : entities) {
                if (this.getOwner() instanceof LivingEntity owner) {
                    if ((entity != this.getOwner() && !BeyonderUtil.areAllies(entity, owner))) {
                        int sequence = BeyonderUtil.getSequence(owner);
                        int hitSequence = BeyonderUtil.getSequence(entity);
                        // Owner at sequence 4 and target at 7 triggers the explosion, while a
                        // target at 6 is only hurt on every fifth tick; the explosion radius
                        // passed in is damage / 2, so scale 3 gives 15.
                        if (hitSequence > sequence + 2) {
                            this.roarExplode(damage / 2, this.getOnPos(), BeyonderUtil.getScale(this));
                            this.level().playSound(null, this.getOnPos(), SoundEvents.GENERIC_EXPLODE.value(), SoundSource.AMBIENT, 10.0f, 1.5f);
                            this.discard();
                        } else if (this.tickCount % 5 == 0) {
                            // Scale 3 deals 10 per hit, applied on ticks divisible by 5.
                            entity.hurt(BeyonderUtil.explosionSource(owner, entity), damage / 3);
                        }
                    }
                }
            }

            // Removal at tickCount 75 caps the lifetime whether or not anything was hit.
            if (this.tickCount >= 75) {
                this.discard();
            }
        }
    }

    /**
     * Every living entity in the box but the owner and its allies takes the same 10 * scale
     * regardless of distance. The radius is truncated to whole blocks before the box is built, and
     * with no owner the roar itself is the damage source.
     */
    public void roarExplode(double explosionRadius, BlockPos position, float scale) {
        // The roar itself is excluded from the entity query.
        List<Entity> entities = level().getEntities(this, new AABB(
                position.offset((int) -explosionRadius, (int) -explosionRadius, (int) -explosionRadius),
                position.offset((int) explosionRadius, (int) explosionRadius, (int) explosionRadius)));

        for (Entity entity : entities) {
            if (entity instanceof LivingEntity livingEntity) {
                if (this.getOwner() == null) {
                    livingEntity.hurt(BeyonderUtil.genericSource(this, livingEntity), 10 * scale);
                    continue;
                }
                // If the owner is set but is not a LivingEntity, the ally check is skipped and
                // every living entity is hurt with that owner as the source.
                if (this.getOwner() instanceof LivingEntity owner && BeyonderUtil.areAllies(livingEntity, owner)) continue;
                livingEntity.hurt(BeyonderUtil.genericSource(this.getOwner(), livingEntity), 10 * scale);
            }
        }
    }
}
