/*
 * Runs a stationary sphere that, 35 ticks after spawning, fires one gamma-ray beam toward a stored
 * block target, then removes itself once no beam is nearby. The target coordinates are synced
 * integers, so they must be set before tick 35 or the beam aims at the world origin. While alive
 * on the server it tells every client to keep rendering it and flags itself to match. At tick 215
 * or later it clears away its owner's older spheres within 50 blocks. Collisions, fire and picking
 * are all turned off.
 */
package net.prinovan.lotm.entity;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.prinovan.lotm.init.EntityInit;
import net.prinovan.lotm.init.ParticleInit;
import net.prinovan.lotm.networking.LOTMNetworkHandler;
import net.prinovan.lotm.networking.packet.ClientShouldntRenderS2C;

import org.jetbrains.annotations.NotNull;

public class BlackSphereEntity extends LOTMProjectile {
    /**
     * Synced so the client can read the target too; each axis defaults to 0 until a setter is
     * called.
     */
    private static final EntityDataAccessor<Integer> TARGETX = SynchedEntityData.defineId(BlackSphereEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> TARGETY = SynchedEntityData.defineId(BlackSphereEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> TARGETZ = SynchedEntityData.defineId(BlackSphereEntity.class, EntityDataSerializers.INT);

    public BlackSphereEntity(EntityType<? extends BlackSphereEntity> entityType, Level level) {
        super(entityType, level);
    }

    public BlackSphereEntity(Level level, LivingEntity shooter, double pOffsetX, double pOffsetY, double pOffsetZ) {
        super(EntityInit.BLACK_SPHERE_ENTITY.get(), shooter, pOffsetX, pOffsetY, pOffsetZ, level);
    }

    @Override
    protected int defaultSequence() {
        return 0;
    }

    @Override
    protected int defaultMaxHealth() {
        // A very high value, unlike the 5 used by the blood rain projectile.
        return 10000;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(TARGETX, 0);
        builder.define(TARGETY, 0);
        builder.define(TARGETZ, 0);
    }

    public int getTargetX() {
        return this.entityData.get(TARGETX);
    }
    public int getTargetY() {
        return this.entityData.get(TARGETY);
    }
    public int getTargetZ() {
        return this.entityData.get(TARGETZ);
    }
    public void setTargetX(int targetx) {
        this.entityData.set(TARGETX, targetx);
    }
    public void setTargetY(int targety) {
        this.entityData.set(TARGETY, targety);
    }
    public void setTargetZ(int targetz) {
        this.entityData.set(TARGETZ, targetz);
    }

    @Override
    public void addAdditionalSaveData(CompoundTag pCompound) {
        pCompound.putInt("targetX", this.entityData.get(TARGETX));
        pCompound.putInt("targetY", this.entityData.get(TARGETY));
        pCompound.putInt("targetZ", this.entityData.get(TARGETZ));
    }
    @Override
    public void readAdditionalSaveData(CompoundTag pCompound) {
        // Each key is read only if present, so a missing key leaves that axis at its current value
        // rather than resetting it to 0.
        if (pCompound.contains("targetX")) {
            this.entityData.set(TARGETX, pCompound.getInt("targetX"));
        }
        if (pCompound.contains("targetY")) {
            this.entityData.set(TARGETY, pCompound.getInt("targetY"));
        }
        if (pCompound.contains("targetZ")) {
            this.entityData.set(TARGETZ, pCompound.getInt("targetZ"));
        }
    }

    @Override
    public @NotNull AABB getBoundingBoxForCulling() {
        // Spans 1000 blocks each way so the sphere and its far-reaching beam are not culled when
        // only part of it is in view.
        return new AABB(this.getX() - 1000, this.getY() - 1000, this.getZ() - 1000, this.getX() + 1000, this.getY() + 1000, this.getZ() + 1000);
    }

    @Override
    public boolean shouldRenderAtSqrDistance(double pDistance) {
        return true;
    }

    @Override
    public boolean shouldRender(double pX, double pY, double pZ) {
        return true;
    }

    @Override
    public boolean isOnFire() {
        return false;
    }

    @Override
    public @NotNull ParticleOptions getTrailParticle() {
        return ParticleInit.NULL_PARTICLE.get();
    }

    /**
     * Left empty so the sphere passes through entities without reacting.
     */
    @Override
    protected void onHitEntity(EntityHitResult pResult) {
    }

    protected void onHit(HitResult pResult) {
    }

    @Override
    protected void onHitBlock(BlockHitResult result) {
    }

    @Override
    public boolean isPickable() {
        return false;
    }

    @Override
    protected boolean shouldBurn() {
        return false;
    }

    @Override
    public void tick() {
        super.tick();
        if (!this.level().isClientSide()) {
            this.setPos(this.getX(), this.getY(), this.getZ());
            // Marks the entity as moved so its position is resent to clients every tick.
            this.hasImpulse = true;
            int amountOfBeams = 0;
            // Only the count matters; a beam within 5 blocks of the box keeps the sphere alive.
            for (BeamEntity beamEntity : level().getEntitiesOfClass(BeamEntity.class, this.getBoundingBox().inflate(5))) {
                amountOfBeams++;
            }
            // The beam is fired at tick 35, so by tick 50 it exists unless it has already ended or
            // never spawned.
            if (tickCount >= 50 && amountOfBeams == 0) {
                // Zeroing the flag and sending 0 first lets clients drop the render override
                // before the entity goes away.
                getPersistentData().putInt("ignoreShouldntRender", 0);
                LOTMNetworkHandler.sendToAllPlayers(new ClientShouldntRenderS2C(this.getId(), 0));
                discard();
            }
        }
        if (this.getOwner() != null) {
            if (tickCount == 35) {
                // Damage 100, range 120, and size 2.5, which the int cast below turns into 2.
                shootDragonBreathAtTarget(100, 120, 2.5f);
            }
            if (tickCount >= 215) {
                // The scan includes this sphere. Only spheres with the same owner that are at
                // least 100 ticks old are removed.
                for (BlackSphereEntity blackSphereEntity : level().getEntitiesOfClass(BlackSphereEntity.class, this.getBoundingBox().inflate(50))) {
                    if (blackSphereEntity.tickCount >= 100 && blackSphereEntity.getOwner() != null && blackSphereEntity.getOwner() == this.getOwner()) {
                        blackSphereEntity.getPersistentData().putInt("ignoreShouldntRender", 0);
                        LOTMNetworkHandler.sendToAllPlayers(new ClientShouldntRenderS2C(blackSphereEntity.getId(), 0));
                        blackSphereEntity.discard();
                    }
                }
            } else if (this.isAlive() && !level().isClientSide()){
                // Each tick the sphere is alive, clients are sent 20 while the server keeps the
                // flag at 10. This keeps the sphere drawn until tickCount reaches 215.
                LOTMNetworkHandler.sendToAllPlayers(new ClientShouldntRenderS2C(this.getId(), 20));
                getPersistentData().putInt("ignoreShouldntRender", 10);
            }
        }
    }

    private void shootDragonBreathAtTarget(float damage, float range, float size) {
        // Does nothing when the owner is missing or not a living entity.
        if (getOwner() instanceof LivingEntity shooter) {
            Vec3 targetPos = new Vec3(getTargetX(), getTargetY(), getTargetZ());
            Vec3 currentPos = this.position();
            // For example, a sphere at (0,64,0) with target (10,64,0) gets direction (1,0,0), and
            // the beam starts at (5,64,0).
            Vec3 direction = targetPos.subtract(currentPos).normalize();
            Vec3 forwardSpawnPos = currentPos.add(direction.scale(5.0));
            Vec3 backSpawnPos = currentPos.add(direction.scale(-5.0));

            DragonBreathEntity dragonBreath = new DragonBreathEntity(EntityInit.DRAGON_BREATH_ENTITY.get(), shooter.level());
            dragonBreath.setDamage(damage);
            dragonBreath.setOwner(shooter);
            dragonBreath.setRange((int) range);
            dragonBreath.setSize((int) size);
            dragonBreath.setGammaRay(true);
            dragonBreath.setIsDragonbreath(false);
            dragonBreath.setDestroyBlocks(false);
            dragonBreath.setDuration(90);
            dragonBreath.setCharge(20);
            // The sphere, not a living shooter, acts as the beam's source, even though the living
            // owner is still recorded for damage.
            dragonBreath.setIsLivingOwner(false);
            dragonBreath.setCausesFire(false);
            dragonBreath.setBeamTexture(DragonBreathEntity.BeamTexture.GAMMA);
            dragonBreath.teleportTo(forwardSpawnPos.x(), forwardSpawnPos.y(), forwardSpawnPos.z());
            // Pins the beam to the computed direction instead of letting it follow the owner's
            // view.
            dragonBreath.setFixedDirection(direction);
            level().addFreshEntity(dragonBreath);
        }
    }

    @Override
    public void onAddedToLevel() {
        super.onAddedToLevel();
        if (!this.level().isClientSide()) {
            // Repeats the tick's position resync right after spawning, so clients get the position
            // before the first tick.
            this.setPos(this.getX(), this.getY(), this.getZ());
            this.hasImpulse = true;
        }
    }

}//END OF CLASS
