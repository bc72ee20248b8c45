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

/**
 * Projectile that holds still and, once it has an owner, fires one gamma-ray beam toward its
 * synced target point.
 */
public class BlackSphereEntity extends LOTMProjectile {
    /**
     * Target is stored as whole-block integers, so the beam aims at block corners rather than
     * exact positions.
     */
    private static final EntityDataAccessor<Integer> TARGETX = SynchedEntityData.m_135353_(BlackSphereEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> TARGETY = SynchedEntityData.m_135353_(BlackSphereEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> TARGETZ = SynchedEntityData.m_135353_(BlackSphereEntity.class, EntityDataSerializers.f_135028_);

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
        return 10000;
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        this.f_19804_.m_135372_(TARGETX, 0);
        this.f_19804_.m_135372_(TARGETY, 0);
        this.f_19804_.m_135372_(TARGETZ, 0);
    }

    public int getTargetX() {
        return this.f_19804_.m_135370_(TARGETX);
    }
    public int getTargetY() {
        return this.f_19804_.m_135370_(TARGETY);
    }
    public int getTargetZ() {
        return this.f_19804_.m_135370_(TARGETZ);
    }
    public void setTargetX(int targetx) {
        this.f_19804_.m_135381_(TARGETX, targetx);
    }
    public void setTargetY(int targety) {
        this.f_19804_.m_135381_(TARGETY, targety);
    }
    public void setTargetZ(int targetz) {
        this.f_19804_.m_135381_(TARGETZ, targetz);
    }

    @Override
    public void m_7380_(CompoundTag pCompound) {
        pCompound.m_128405_("targetX", this.f_19804_.m_135370_(TARGETX));
        pCompound.m_128405_("targetY", this.f_19804_.m_135370_(TARGETY));
        pCompound.m_128405_("targetZ", this.f_19804_.m_135370_(TARGETZ));
    }
    @Override
    public void m_7378_(CompoundTag pCompound) {
        if (pCompound.m_128441_("targetX")) {
            this.f_19804_.m_135381_(TARGETX, pCompound.m_128451_("targetX"));
        }
        if (pCompound.m_128441_("targetY")) {
            this.f_19804_.m_135381_(TARGETY, pCompound.m_128451_("targetY"));
        }
        if (pCompound.m_128441_("targetZ")) {
            this.f_19804_.m_135381_(TARGETZ, pCompound.m_128451_("targetZ"));
        }
    }

    @Override
    public @NotNull AABB m_6921_() {
        // Render box reaches 1000 blocks each way so the sphere is not culled while the far end of
        // its beam is on screen.
        return new AABB(this.m_20185_() - 1000, this.m_20186_() - 1000, this.m_20189_() - 1000, this.m_20185_() + 1000, this.m_20186_() + 1000, this.m_20189_() + 1000);
    }

    @Override
    public boolean m_6783_(double pDistance) {
        return true;
    }

    @Override
    public boolean m_6000_(double pX, double pY, double pZ) {
        return true;
    }

    @Override
    public boolean m_6060_() {
        return false;
    }

    @Override
    public @NotNull ParticleOptions m_5967_() {
        return ParticleInit.NULL_PARTICLE.get();
    }

    @Override
    protected void m_5790_(EntityHitResult pResult) {
    }

    protected void m_6532_(HitResult pResult) {
    }

    @Override
    protected void m_8060_(BlockHitResult result) {
    }

    @Override
    public boolean m_6087_() {
        return false;
    }

    @Override
    protected boolean m_5931_() {
        return false;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (!this.m_9236_().m_5776_()) {
            // Re-setting position to itself and flagging for a sync each tick pins the sphere in
            // place on clients.
            this.m_6034_(this.m_20185_(), this.m_20186_(), this.m_20189_());
            this.f_19812_ = true;
            // Counts beams within 5 blocks; the loop only tallies matches, so the list size alone
            // decides despawning.
            int amountOfBeams = 0;
            for (BeamEntity beamEntity : m_9236_().m_45976_(BeamEntity.class, this.m_20191_().m_82400_(5))) {
                amountOfBeams++;
            }
            // After 50 ticks the sphere lingers only while a beam is still near it; the render
            // flag is cleared before removal so clients show it again.
            if (f_19797_ >= 50 && amountOfBeams == 0) {
                getPersistentData().m_128405_("ignoreShouldntRender", 0);
                LOTMNetworkHandler.sendToAllPlayers(new ClientShouldntRenderS2C(this.f_19820_, 0));
                m_146870_();
            }
        }
        if (this.m_19749_() != null) {
            // Fires exactly once, at tick 35; a sphere without an owner never fires.
            if (f_19797_ == 35) {
                shootDragonBreathAtTarget(100, 120, 2.5f);
            }
            // From tick 215 on, this sphere removes every same-owner sphere within 50 blocks that
            // is at least 100 ticks old, itself included.
            if (f_19797_ >= 215) {
                for (BlackSphereEntity blackSphereEntity : m_9236_().m_45976_(BlackSphereEntity.class, this.m_20191_().m_82400_(50))) {
                    if (blackSphereEntity.f_19797_ >= 100 && blackSphereEntity.m_19749_() != null && blackSphereEntity.m_19749_() == this.m_19749_()) {
                        blackSphereEntity.getPersistentData().m_128405_("ignoreShouldntRender", 0);
                        LOTMNetworkHandler.sendToAllPlayers(new ClientShouldntRenderS2C(blackSphereEntity.f_19820_, 0));
                        blackSphereEntity.m_146870_();
                    }
                }
            } else if (this.m_6084_() && !m_9236_().m_5776_()){
                LOTMNetworkHandler.sendToAllPlayers(new ClientShouldntRenderS2C(this.f_19820_, 20));
                getPersistentData().m_128405_("ignoreShouldntRender", 10);
            }
        }
    }

    /**
     * Spawns the beam 5 blocks ahead of the sphere along the line to the target; the backward
     * point is computed but not used.
     */
    private void shootDragonBreathAtTarget(float damage, float range, float size) {
        if (m_19749_() instanceof LivingEntity shooter) {
            Vec3 targetPos = new Vec3(getTargetX(), getTargetY(), getTargetZ());
            Vec3 currentPos = this.m_20182_();
            // If the target equals the sphere's position the difference is zero and normalizing
            // yields a zero direction.
            Vec3 direction = targetPos.m_82546_(currentPos).m_82541_();
            Vec3 forwardSpawnPos = currentPos.m_82549_(direction.m_82490_(5.0));
            Vec3 backSpawnPos = currentPos.m_82549_(direction.m_82490_(-5.0));

            DragonBreathEntity dragonBreath = new DragonBreathEntity(EntityInit.DRAGON_BREATH_ENTITY.get(), shooter.m_9236_());
            dragonBreath.setDamage(damage);
            dragonBreath.setOwner(shooter);
            // Range and size are truncated to int, so 2.5 becomes 2.
            dragonBreath.setRange((int) range);
            dragonBreath.setSize((int) size);
            dragonBreath.setGammaRay(true);
            dragonBreath.setIsDragonbreath(false);
            dragonBreath.setDestroyBlocks(false);
            dragonBreath.setDuration(90);
            dragonBreath.setCharge(20);
            dragonBreath.setIsLivingOwner(false);
            dragonBreath.setCausesFire(false);
            dragonBreath.setBeamTexture(DragonBreathEntity.BeamTexture.GAMMA);
            dragonBreath.m_6021_(forwardSpawnPos.m_7096_(), forwardSpawnPos.m_7098_(), forwardSpawnPos.m_7094_());
            dragonBreath.setFixedDirection(direction);
            m_9236_().m_7967_(dragonBreath);
        }
    }

    @Override
    public void onAddedToWorld() {
        super.onAddedToWorld();
        if (!this.m_9236_().m_5776_()) {
            this.m_6034_(this.m_20185_(), this.m_20186_(), this.m_20189_());
            this.f_19812_ = true;
        }
    }

}//END OF CLASS
