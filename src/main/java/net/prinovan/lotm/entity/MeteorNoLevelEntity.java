/*
 * A server-side meteor projectile that blasts an area around whatever it strikes, plays an
 * explosion sound and then removes itself. A hit on an entity or on a block both lead to the same
 * blast: interactables in a cube are clashed with, and each non-creative living entity in that
 * cube takes damage of scale times a multiplier that falls linearly from 16 at the centre to 6 at
 * the edge. The owner gets credit for the damage when one is set. summonMultipleMeteors spawns a
 * meteor high above a player, sizes it from the player's sequence and launches it toward a
 * jittered point along the player's gaze. While it flies, each tick turns it toward its motion and
 * has the server send smoke and flame particles around it.
 */
package net.prinovan.lotm.entity;

import java.util.List;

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
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;
import net.prinovan.lotm.init.EntityInit;
import net.prinovan.lotm.init.ParticleInit;
import net.prinovan.lotm.util.BeyonderUtil;

import org.jetbrains.annotations.NotNull;

public class MeteorNoLevelEntity extends LOTMProjectile {

    /**
     * Registered with a default of false in defineSynchedData and read back through isDangerous.
     */
    private static final EntityDataAccessor<Boolean> DATA_DANGEROUS =
            SynchedEntityData.defineId(MeteorNoLevelEntity.class, EntityDataSerializers.BOOLEAN);

    public MeteorNoLevelEntity(EntityType<? extends MeteorNoLevelEntity> entityType, Level level) {
        super(entityType, level);
    }

    /**
     * Passes the registered meteor type, the shooter and the spawn offsets to the LOTMProjectile
     * constructor.
     */
    public MeteorNoLevelEntity(Level level, LivingEntity shooter, double offsetX, double offsetY, double offsetZ) {
        super(EntityInit.METEOR_NO_LEVEL_ENTITY.get(), shooter, offsetX, offsetY, offsetZ, level);
    }

    @Override
    protected float getInertia() {
        return 1.0f;
    }

    @Override
    public boolean isOnFire() {
        return false;
    }

    @Override
   protected void onHitEntity(EntityHitResult result) {
        // Only the server resolves the hit, and the meteor is discarded even when the struck
        // entity is not living, except in the early-return case below.
        if (!level().isClientSide()) {
            level().playSound(null, getOnPos(), SoundEvents.GENERIC_EXPLODE.value(), SoundSource.AMBIENT, 30f, 1f);
            Entity hitEntity = result.getEntity();
            // The scale read here sets both the blast radius (scale * 4) and the damage factor
            // inside explodeMeteor.
            float scale = BeyonderUtil.getScale(this);
            if (hitEntity instanceof LivingEntity hitLiving) {
                // When the owner's persistent mindscapeAbilities value is 1 or more, a target with
                // a greater X than the owner makes the method return before discard(), so this hit
                // neither damages nor removes the meteor.
                if (getOwner() != null && getOwner().getPersistentData().getInt("mindscapeAbilities") >= 1) {
                    if (hitEntity.getX() > getOwner().getX()) {
                        return;
                    }
                }
                level().playSound(null, getOnPos(), SoundEvents.GENERIC_EXPLODE.value(), SoundSource.AMBIENT, 30f, 1f);
                explodeMeteor(hitLiving, scale);
            }
            discard();
        }
    }

    public void explodeMeteor(LivingEntity hitEntity, float scale) {
        BlockPos hitPos = hitEntity.blockPosition();
        double radius = scale * 4f;

        // The same cube is built twice, once for clashWithInteractablesIn and once for collecting
        // entities. The (int) casts truncate the radius, so a radius of 5.6 gives a box reaching 5
        // blocks each way from hitPos.
        clashWithInteractablesIn(new AABB(
                Vec3.atLowerCornerOf(hitPos.offset((int) -radius, (int) -radius, (int) -radius)),
                Vec3.atLowerCornerOf(hitPos.offset((int) radius, (int) radius, (int) radius))));

        List<Entity> entities = BeyonderUtil.getOtherEntitiesInArea(this, new AABB(
                Vec3.atLowerCornerOf(hitPos.offset((int) -radius, (int) -radius, (int) -radius)),
                Vec3.atLowerCornerOf(hitPos.offset((int) radius, (int) radius, (int) radius))));

        for (Entity entity : entities) {
            // Creative-mode entities are skipped and take no damage.
            if (entity instanceof LivingEntity livingEntity && !BeyonderUtil.isCreative(livingEntity)) {
                // Distance is measured between block positions. Clamping the ratio to 1 means
                // entities in the cube's corners, which can sit past the radius, still get the
                // minimum multiplier of 6. For scale 4 the radius is 16, and an entity 8 blocks
                // away gives ratio 0.5, multiplier 11 and damage 44. The centre takes 64 and the
                // edge takes 24.
                double distance = Math.sqrt(entity.blockPosition().distSqr(hitPos));
                double normalizedDistance = Math.min(distance / radius, 1.0);
                float damageMultiplier = (float) (16.0 - 10.0 * normalizedDistance);
                float finalDamage = scale * damageMultiplier;
            // With no owner, the meteor itself becomes the damage source. The continue skips the
            // owner-attributed hurt below.
            if (getOwner() == null) {
                livingEntity.hurt(BeyonderUtil.genericSource(this, livingEntity), finalDamage);
                continue;
            }
                livingEntity.hurt(BeyonderUtil.genericSource(getOwner(), livingEntity), finalDamage);
            }
        }
    }

    @Override
    public @NotNull ParticleOptions getTrailParticle() {
        return ParticleInit.NULL_PARTICLE.get();
    }

    /**
     * Follows the same server-only flow as onHitEntity. The owner X check compares the struck
     * block's X rather than an entity's, and the radius is computed here and passed down.
     */
    @Override
    protected void onHitBlock(BlockHitResult result) {
        if (!level().isClientSide()) {
            BlockPos hitPos = result.getBlockPos();
            float scale = BeyonderUtil.getScale(this);
            double radius = scale * 4.0f;
            if (getOwner() != null && getOwner().getPersistentData().getInt("mindscapeAbilities") >= 1) {
                if (hitPos.getX() > getOwner().getX()) {
                    return;
                }
            }
            level().playSound(null, getOnPos(), SoundEvents.GENERIC_EXPLODE.value(), SoundSource.AMBIENT, 30f, 1f);
            explodeMeteorBlock(hitPos, radius, scale);
            discard();
        }
    }

    /**
     * Repeats the explodeMeteor damage formula, but centres it on the struck block and takes the
     * radius from the caller instead of deriving it.
     */
    public void explodeMeteorBlock(BlockPos hitPos, double radius, float scale) {
        clashWithInteractablesIn(new AABB(
                Vec3.atLowerCornerOf(hitPos.offset((int) -radius, (int) -radius, (int) -radius)),
                Vec3.atLowerCornerOf(hitPos.offset((int) radius, (int) radius, (int) radius))));
        List<Entity> entities = BeyonderUtil.getOtherEntitiesInArea(this, new AABB(
                Vec3.atLowerCornerOf(hitPos.offset((int) -radius, (int) -radius, (int) -radius)),
                Vec3.atLowerCornerOf(hitPos.offset((int) radius, (int) radius, (int) radius))));
        for (Entity entity : entities) {
            if (entity instanceof LivingEntity livingEntity && !BeyonderUtil.isCreative(livingEntity)) {
                double distance = Math.sqrt(entity.blockPosition().distSqr(hitPos));
                double normalizedDistance = Math.min(distance / radius, 1.0);
                float damageMultiplier = (float) (16.0 - 10.0 * normalizedDistance);
                float finalDamage = scale * damageMultiplier;
                if (getOwner() == null) {
                    livingEntity.hurt(BeyonderUtil.genericSource(this, livingEntity), finalDamage);
                    continue;
                }
                livingEntity.hurt(BeyonderUtil.genericSource(getOwner(), livingEntity), finalDamage);
            }
        }
    }

    @Override
    public boolean isPickable() {
        return false;
    }

    @Override
    protected int defaultSequence() {
        return 3;
    }

    @Override
    protected int defaultMaxHealth() {
        return 7000;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(DATA_DANGEROUS, false);
    }

    public boolean isDangerous() {
        return this.entityData.get(DATA_DANGEROUS);
    }

    @Override
    protected boolean shouldBurn() {
        return false;
    }

    /**
     * Each call spawns a single meteor, and only on the server.
     */
    public static void summonMultipleMeteors(LivingEntity player) {
        if (!player.level().isClientSide()){
            double scatterRadius = 100.0;
            // The aim point lies 200 blocks from the player's eyes along the look direction.
            Vec3 lookVec = player.getLookAngle().normalize().scale(200);
            Vec3 targetPos = player.getEyePosition().add(lookVec);
            double randomX = Math.random() * scatterRadius * 2 - scatterRadius;
            double randomY = Math.random() * scatterRadius * 2 - scatterRadius;
            double randomZ = Math.random() * scatterRadius * 2 - scatterRadius;
            // X and Z land within 100 blocks of the player. The height offset max(150, random *
            // 500 - 150) spans 150 to 350, and because random * 500 - 150 is below 150 whenever
            // random is under 0.6, 60% of spawns sit exactly 150 above the player.
            BlockPos meteorSpawnPos = new BlockPos(
                    (int)(player.getX() + randomX),
                    (int)(player.getY() + Math.max(150, Math.random() * 500 - 150)),
                    (int)(player.getZ() + randomZ)
            );
            // The type-and-level constructor applies no shooter offsets, so teleportTo alone
            // places the meteor before it is added to the world.
            MeteorNoLevelEntity meteorEntity = new MeteorNoLevelEntity(EntityInit.METEOR_NO_LEVEL_ENTITY.get(), player.level());
            meteorEntity.teleportTo(meteorSpawnPos.getX(), meteorSpawnPos.getY(), meteorSpawnPos.getZ());
            meteorEntity.setOwner(player);
            meteorEntity.noPhysics = true;
            // Scale is 12 minus three per sequence step: sequence 1 gives 9 and sequence 3 gives
            // 3.
            int scalecheck = 12 - BeyonderUtil.getSequence(player) * 3;
            BeyonderUtil.setScale(meteorEntity, scalecheck);
            // The target is jittered by up to 70 blocks on each axis, so meteors from repeated
            // calls spread out.
            Vec3 randomizedTargetPos = targetPos.add(
                    Math.random() * 140.0 - 70.0,
                    Math.random() * 140.0 - 70.0,
                    Math.random() * 140.0 - 70.0
            );
            Vec3 meteorPos = meteorEntity.position();
            // The direction runs from the spawn point to the jittered target, normalised and
            // scaled to 4 blocks per tick.
            Vec3 directionToTarget = randomizedTargetPos.subtract(meteorPos).normalize();
            double speed = 4.0;
            meteorEntity.setDeltaMovement(directionToTarget.scale(speed));
            player.level().addFreshEntity(meteorEntity);
       }
    }

    @Override
    public void tick() {
        super.tick();
        // After the turn, copying the current rotation into the previous-rotation fields leaves
        // nothing to interpolate between ticks, so the rendered heading snaps to the new one.
        ProjectileUtil.rotateTowardsMovement(this, 0.5f);
        this.yRotO = this.getYRot();
        this.xRotO = this.getXRot();
        // With a count of 0, sendParticles emits one particle per call and uses the zero offsets
        // as its motion, so each particle sits still at its random point.
        if (level() instanceof ServerLevel serverLevel) {
            // Five smoke particles fall within 3 blocks on each axis, and twenty flame particles
            // within 10 blocks.
            for (int i = 0; i < 5; i++) {
                double offsetX = (Math.random() - 0.5) * 6;
                double offsetY = (Math.random() - 0.5) * 6;
                double offsetZ = (Math.random() - 0.5) * 6;
                serverLevel.sendParticles(ParticleTypes.LARGE_SMOKE,
                        getX() + offsetX, getY() + offsetY, getZ() + offsetZ,
                        0, 0, 0, 0, 0);
            }
            for (int i = 0; i < 20; i++) {
                double offsetX = (Math.random() - 0.5) * 20;
                double offsetY = (Math.random() - 0.5) * 20;
                double offsetZ = (Math.random() - 0.5) * 20;
                serverLevel.sendParticles(ParticleTypes.FLAME,
                        getX() + offsetX, getY() + offsetY, getZ() + offsetZ,
                        0, 0, 0, 0, 0);
            }
        }
    }
}
