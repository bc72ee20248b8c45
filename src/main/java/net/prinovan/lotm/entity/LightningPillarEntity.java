/*
 * A stationary lightning pillar that runs its effects on the server and is discarded once it
 * reaches 300 ticks. Its synced width, height and damage define a box centred on its position, and
 * the box is rebuilt every tick. For the first 40 ticks it only scatters sparks inside the box.
 * After that it draws random spark branches every tick, and every 20 ticks it strikes the owner's
 * non-allies within 100 blocks. Every tick, it also damages each living entity standing inside the
 * box. The spark trails come from generateLightningSparkPath, which calls generateBranch for short
 * offshoots.
 */
package net.prinovan.lotm.entity;

import java.util.List;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.prinovan.lotm.init.EntityInit;
import net.prinovan.lotm.init.ParticleInit;
import net.prinovan.lotm.util.BeyonderUtil;

import org.jetbrains.annotations.NotNull;

public class LightningPillarEntity extends LOTMProjectile {
    /**
     * Width and height are full extents, so the box reaches half of each to either side of the
     * entity's position. Damage is the base value that the strikes below scale. All three are
     * synced to clients and saved to NBT.
     */
    private static final EntityDataAccessor<Integer> WIDTH = SynchedEntityData.defineId(LightningPillarEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> HEIGHT = SynchedEntityData.defineId(LightningPillarEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> DAMAGE = SynchedEntityData.defineId(LightningPillarEntity.class, EntityDataSerializers.INT);

    public LightningPillarEntity(EntityType<? extends LightningPillarEntity> entityType, Level level) {
        super(entityType, level);
    }

    public LightningPillarEntity(Level level, LivingEntity shooter, double offsetX, double offsetY, double offsetZ) {
        super(EntityInit.LIGHTNING_PILLAR.get(), shooter, offsetX, offsetY, offsetZ, level);
    }

    @Override
    protected float getInertia() {
        return 0F;
    }

    @Override
    public boolean isOnFire() {
        return false;
    }

    /**
     * Hit results do nothing here; all damage is applied by the area checks in tick.
     */
    @Override
    protected void onHit(@NotNull HitResult pResult) {
    }

    @Override
    public @NotNull ParticleOptions getTrailParticle() {
        return ParticleInit.NULL_PARTICLE.get();
    }

    protected void onHitBlock(@NotNull BlockHitResult result) {
    }

    public boolean isPickable() {
        return false;
    }

    @Override
    protected int defaultSequence() {
        return 1;
    }

    @Override
    protected int defaultMaxHealth() {
        return 25000;
    }

    @Override
    protected AABB interactionBounds() {
        // Same box as the one built in tick, e.g. width 4 and height 10 at (0, 64, 0) give x and z
        // from -2 to 2 and y from 59 to 69.
        double width = this.entityData.get(WIDTH);
        double height = this.entityData.get(HEIGHT);
        double halfHeight = height / 2;
        return new AABB(
                this.getX() - width / 2, this.getY() - halfHeight, this.getZ() - width / 2,
                this.getX() + width / 2, this.getY() + halfHeight, this.getZ() + width / 2
        );
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        // Each value defaults to 1 until a setter or a loaded save replaces it.
        builder.define(WIDTH, 1);
        builder.define(HEIGHT, 1);
        builder.define(DAMAGE, 1);
    }

    @Override
    public void addAdditionalSaveData(@NotNull CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putInt("Width", this.entityData.get(WIDTH));
        tag.putInt("Height", this.entityData.get(HEIGHT));
        tag.putInt("Damage", this.entityData.get(DAMAGE));
    }

    @Override
    public void readAdditionalSaveData(@NotNull CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // CompoundTag.getInt returns 0 for a missing key, so an entry saved without these tags
        // loads with zero width, height and damage.
        this.entityData.set(WIDTH, tag.getInt("Width"));
        this.entityData.set(HEIGHT, tag.getInt("Height"));
        this.entityData.set(DAMAGE, tag.getInt("Damage"));
    }

    @Override
    protected boolean shouldBurn() {
        return false;
    }

    public boolean isEmpoweredTarget(LivingEntity livingEntity) {
        // True only when the owner is a living entity whose sequence is 1 or lower and the target
        // counts as purifiable; with no owner or a non-living owner it is always false.
        return this.lotmOwner() instanceof LivingEntity living && (BeyonderUtil.getSequence(living) <= 1 && BeyonderUtil.isPurifiable(livingEntity));
    }

    public int getWidth() {
        return this.entityData.get(WIDTH);
    }
    public void setWidth(int width) {
        this.entityData.set(WIDTH, width);
    }

    public int getHeight() {
        return this.entityData.get(HEIGHT);
    }
    public void setHeight(int height) {
        this.entityData.set(HEIGHT, height);
    }

    public int getDamage() {
        return this.entityData.get(DAMAGE);
    }
    public void setDamage(int damage) {
        this.entityData.set(DAMAGE, damage);
    }

    // The pillar never moves, so any motion change is ignored.
    @Override
    public void setDeltaMovement(Vec3 pDeltaMovement) {
    }
    @Override
    public void setDeltaMovement(double pX, double pY, double pZ) {
    }

    @Override
    public void tick() {
        super.tick();
        if (!this.level().isClientSide()) {
            // discard only marks the entity for removal, so the rest of this tick still runs; at
            // tick 300, which is divisible by 20, the area strike can still fire.
            if (this.tickCount >= 300) {
                this.discard();
            }

            // This branch runs only on the server, so the level is a ServerLevel here.
            ServerLevel serverLevel = (ServerLevel) this.level();
            double width = this.entityData.get(WIDTH);
            double height = this.entityData.get(HEIGHT);
            double halfHeight = height / 2;
            AABB boundingBox = new AABB(
                    this.getX() - width / 2, this.getY() - halfHeight, this.getZ() - width / 2,
                    this.getX() + width / 2, this.getY() + halfHeight, this.getZ() + width / 2
            );
            // Charge-up phase, ticks 0 to 40: ten sparks per tick at uniform random points inside
            // the box.
            if (this.tickCount <= 40) {
                for (int i = 0; i < 10; i++) {
                    double randomX = this.getX() + (random.nextDouble() - 0.5) * width;
                    double randomY = this.getY() + (random.nextDouble() - 0.5) * height;
                    double randomZ = this.getZ() + (random.nextDouble() - 0.5) * width;

                    serverLevel.sendParticles(
                            ParticleTypes.ELECTRIC_SPARK,
                            randomX, randomY, randomZ,
                            1,
                            0, 0, 0,
                            0.1
                    );
                }
            }
            if (this.tickCount > 40) {
                // nextInt(6) gives between 0 and 5 branches this tick.
                int branchCount = random.nextInt(6);
                for (int i = 0; i < branchCount; i++) {
                    double angle = random.nextDouble() * 2 * Math.PI;
                    double yPos = this.getY() + (random.nextDouble() - 0.5) * height;
                    // Branch starts lie on the circle of half the width around the centre, at a
                    // random height within the pillar.
                    double radius = width / 2;
                    Vec3 start = new Vec3(
                            this.getX() + Math.cos(angle) * radius,
                            yPos,
                            this.getZ() + Math.sin(angle) * radius
                    );
                    // Ends land up to 50 blocks away on each horizontal axis and from 25 below to
                    // 75 above the pillar's Y, so arcs mostly fan upward.
                    Vec3 end = new Vec3(
                            this.getX() + (random.nextDouble() - 0.5) * 100,
                            this.getY() + random.nextDouble() * 100 - 25,
                            this.getZ() + (random.nextDouble() - 0.5) * 100
                    );
                    generateLightningSparkPath(start, end);
                }
                // The area strike runs once on each tick divisible by 20, after the branches
                // are drawn.
                if (tickCount % 20 == 0) {
                    // The strike needs a living owner, because it finds targets relative to that
                    // owner and credits the damage to it.
                    if (this.getOwner() != null && this.getOwner() instanceof LivingEntity owner) {
                        for (LivingEntity livingEntity : BeyonderUtil.getNonAlliesNearby(owner, 100f)) {
                            if (isEmpoweredTarget(livingEntity)) {
                                // Empowered targets take a quarter of the base damage as
                                // purification damage, others take half as lightning damage; with
                                // damage 20 that is 5 or 10.
                                BeyonderUtil.applyPurificationDamage(owner, livingEntity, (float) ((float)getDamage() / 4), 15f);
                            } else {
                                livingEntity.hurt(BeyonderUtil.lightningSource(owner, livingEntity), ((float)getDamage() / 2));
                            }
                            // Cutting the post-hit immunity to 1 tick stops this strike from
                            // blocking the per-tick box damage that follows.
                            livingEntity.invulnerableTime = 1;
                            livingEntity.hurtTime = 1;
                            livingEntity.hurtDuration = 1;
                            // Draws a visible arc from the pillar's centre to the centre of the
                            // block the target stands on.
                            generateLightningSparkPath(this.position(), livingEntity.getOnPos().getCenter());
                        }
                    }
                }
            }

            // The entities found here are inside the box and do not include the pillar itself.
            List<Entity> entities = BeyonderUtil.getOtherEntitiesInArea(this, boundingBox);
            for (Entity entity : entities) {
                if (entity instanceof LivingEntity livingEntity) {
                    DamageSource damageSource = this.damageSources().lightningBolt();
                    // These are set before hurting so that any remaining immunity from an earlier
                    // hit does not reduce or cancel this tick's damage.
                    livingEntity.invulnerableTime = 1;
                    livingEntity.hurtTime = 1;
                    livingEntity.hurtDuration = 1;
                    if (isEmpoweredTarget(livingEntity)) {
                        // With no owner, the pillar itself is passed as the source of the
                        // purification damage.
                        BeyonderUtil.applyPurificationDamage(this.getOwner() == null ? this : this.getOwner(), livingEntity, (float) ((float)getDamage() / 4), 15f);
                    } else {
                        if (this.getOwner() == null) {
                            // Standing in the box costs 2.5 times the base damage every tick, e.g.
                            // 50 for damage 20, so it is far heavier than the every-20-tick area
                            // strike.
                            livingEntity.hurt(damageSource, (float) (getDamage() * 2.5f));
                        } else {
                            livingEntity.hurt(BeyonderUtil.lightningSource(this.getOwner(), livingEntity), (float) (getDamage() * 2.5f));
                        }
                    }
                }
            }
        }
    }

    // Draws a jagged spark trail from start to end, with occasional short side branches.
    private void generateLightningSparkPath(Vec3 start, Vec3 end) {
        Vec3 current = start;

        // Length is taken before normalising so the segment count reflects the true distance.
        Vec3 direction = end.subtract(start);
        double totalDistance = direction.length();
        direction = direction.normalize();

        double segmentLength = 0.3;
        // Segment count truncates, e.g. a distance of 3 gives 10 steps of 0.3; if start equals end
        // there are no steps and only the end burst is drawn.
        int segments = (int)(totalDistance / segmentLength);

        RandomSource random = this.level().getRandom();

        for (int i = 0; i < segments; i++) {
            // Each axis gets up to 0.2 of jitter either way. Each step starts from the previous
            // jittered point, so the trail wanders and can finish off the exact end; the final
            // burst is still placed at end itself.
            double offsetX = (random.nextDouble() - 0.5) * 0.4;
            double offsetY = (random.nextDouble() - 0.5) * 0.4;
            double offsetZ = (random.nextDouble() - 0.5) * 0.4;

            Vec3 next = current.add(direction.x * segmentLength + offsetX,
                    direction.y * segmentLength + offsetY,
                    direction.z * segmentLength + offsetZ);

            // Two bursts per point: a wider pair of sparks and a single tight one give the trail a
            // thicker core.
            if (this.level() instanceof ServerLevel serverLevel) {
                serverLevel.sendParticles(
                        ParticleTypes.ELECTRIC_SPARK,
                        current.x, current.y, current.z,
                        2,
                        0.05, 0.05, 0.05,
                        0.01
                );

                serverLevel.sendParticles(
                        ParticleTypes.ELECTRIC_SPARK,
                        current.x, current.y, current.z,
                        1,
                        0.02, 0.02, 0.02,
                        0.00
                );
            }

            current = next;

            // About one step in five sprouts a branch of length 2, but never in the last three
            // steps, so offshoots stay off the tip.
            if (random.nextFloat() < 0.2 && i < segments - 3) {
                generateBranch(current, direction, random, 2);
            }
        }
        if (this.level() instanceof ServerLevel serverLevel) {
            serverLevel.sendParticles(
                    ParticleTypes.ELECTRIC_SPARK,
                    end.x, end.y, end.z,
                    5,
                    0.1, 0.1, 0.1,
                    0.05
            );
        }
    }

    private void generateBranch(Vec3 start, Vec3 mainDirection, RandomSource random, int length) {
        Vec3 current = start;

        // The main direction gets up to 1 added to or taken from each axis and is then normalised,
        // so branches splay sideways from the trail.
        Vec3 branchDir = new Vec3(
                mainDirection.x + (random.nextDouble() - 0.5) * 2,
                mainDirection.y + (random.nextDouble() - 0.5) * 2,
                mainDirection.z + (random.nextDouble() - 0.5) * 2
        ).normalize();

        for (int i = 0; i < length; i++) {
            // Each step moves 0.2, so a branch of length 2 reaches about 0.4 blocks from the
            // trail.
            current = current.add(branchDir.scale(0.2));

            if (this.level() instanceof ServerLevel serverLevel) {
                serverLevel.sendParticles(
                        ParticleTypes.ELECTRIC_SPARK,
                        current.x, current.y, current.z,
                        1,
                        0.03, 0.03, 0.03,
                        0.01
                );
            }
        }
    }

    @Override
    public boolean shouldRenderAtSqrDistance(double pDistance) {
        // The squared distance limit of 1E6 keeps the pillar rendered out to 1000 blocks.
        return pDistance < 1E6;
    }
    @Override
    public boolean isAlwaysTicking() {
        // The entity keeps ticking and never despawns, so its lifetime is governed only by the
        // 300-tick discard.
        return true;
    }
    @Override
    public void checkDespawn() {
    }
    @Override
    public boolean shouldRender(double pX, double pY, double pZ) {
        return true;
    }
    @Override
    public @NotNull AABB getBoundingBoxForCulling() {
        // A 6000-block culling box keeps the pillar from being frustum-culled while any part of
        // that region is in view.
        return new AABB(this.getX() - 3000, this.getY() - 3000, this.getZ() - 3000, this.getX() + 3000, this.getY() + 3000, this.getZ() + 3000);
    }
}
