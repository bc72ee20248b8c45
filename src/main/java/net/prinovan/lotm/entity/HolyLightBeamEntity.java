/*
 * Runs a stationary pillar of holy light that exists for 60 ticks. Each server tick it draws a
 * vertical column of END_ROD particles, and every 10 ticks it damages the living entities inside a
 * box as wide as the beam and as tall as its height. Damage, width and height are synched entity
 * data with defaults of 1, 2 and 200. They are set through the setters and are written to and read
 * from NBT along with the sequence. Purifiable targets take purification damage at the full base
 * value. All other targets take 40% of it as holy fire, plus a holy burn.
 */
package net.prinovan.lotm.entity;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.prinovan.lotm.util.BeyonderUtil;

import org.jetbrains.annotations.NotNull;

public class HolyLightBeamEntity extends LOTMProjectile {
    private static final EntityDataAccessor<Integer> DAMAGE =
            SynchedEntityData.defineId(HolyLightBeamEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> WIDTH =
            SynchedEntityData.defineId(HolyLightBeamEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> HEIGHT =
            SynchedEntityData.defineId(HolyLightBeamEntity.class, EntityDataSerializers.INT);

    public HolyLightBeamEntity(EntityType<? extends HolyLightBeamEntity> type, Level level) { super(type, level); }

    @Override protected int defaultSequence() { return 6; }

    @Override public int lotmSequence() { return -1; }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        // These defaults hold until a setter runs or saved data overrides them.
        builder.define(DAMAGE, 1);
        builder.define(WIDTH, 2);
        builder.define(HEIGHT, 200);
    }

    public void setBaseDamage(int dmg) { this.entityData.set(DAMAGE, dmg); }

    public int getWidth() { return this.entityData.get(WIDTH); }
    public void setWidth(int width) { this.entityData.set(WIDTH, width); }

    public int getHeight() { return this.entityData.get(HEIGHT); }
    public void setHeight(int height) { this.entityData.set(HEIGHT, height); }

    @Override
    public void tick() {
        super.tick();
        // Zeroing motion after super.tick() each tick keeps the beam fixed where it was spawned.
        this.setDeltaMovement(0, 0, 0);
        this.setPosRaw(this.getX(), this.getY(), this.getZ());
        if (level().isClientSide()) { return; }

        this.getPersistentData().putInt("ignoreShouldntRender", 10);
        this.setPos(getX(), getY(), getZ());
        this.hasImpulse = true;

        // The lifetime check comes before any damage, so a tickCount of 60 discards the beam
        // without a pulse; damage pulses therefore land at tickCount 10 through 50.
        if (tickCount >= 60) {
            discard();
            return;
        }

        ServerLevel level = (ServerLevel) level();

        double beamX = getX();
        double beamY = getY();
        double beamZ = getZ();
        int width = getWidth();
        int height = getHeight();
        int sequence = getSequence();

        // Width is a diameter, so the default of 2 gives a radius of 1.0 and a horizontal particle
        // spread of 0.3.
        double radiusX = width / 2.0;
        double radiusZ = radiusX;

        // The loop runs height/2 times with 1.2-block steps; the default height of 200 gives 100
        // bursts reaching 118.8 blocks above the base.
        for (int i = 0; i < height / 2; i++) {
            double y = beamY + (i * 1.2);

            // The burst count uses integer division: sequence 6 gives (6+0)/3 = 2 particles, and
            // sequence 0 gives 12/3 = 4.
            level.sendParticles(ParticleTypes.END_ROD,
                    beamX, y, beamZ, (6+(6-sequence))/3,
                    radiusX * 0.3, radiusX * 0.15, radiusZ * 0.3, 0.0);
        }
        if (tickCount % 10 == 0) {
            applyDamage();
        }
    }

    /**
     * The argument is a squared distance, so the limit of 1,000,000 means 1000 blocks.
     */
    public boolean shouldRenderAtSqrDistance(double distance) {
        return distance < 1000000;
    }

    public boolean isAlwaysTicking() {
        return true;
    }

    public void checkDespawn() {
    }

    public boolean shouldRender(double pX, double pY, double pZ) {
        return true;
    }

    /**
     * The culling box reaches 3000 blocks in every direction, so the tall beam is not culled when
     * its base is off screen.
     */
    public @NotNull AABB getBoundingBoxForCulling() {
        return new AABB(this.getX() - 3000.0, this.getY() - 3000.0, this.getZ() - 3000.0,
                this.getX() + 3000.0, this.getY() + 3000.0, this.getZ() + 3000.0);
    }

    @Override
    public void onAddedToLevel() {
        if (!level().isClientSide()) {
            this.setPos(this.getX(), this.getY(), this.getZ());
            this.hasImpulse = true;
        }
        super.onAddedToLevel();
    }

    @Override protected void onHit(HitResult hit) { }
    protected boolean shouldBurn() { return false; }

    private void applyDamage() {
        // Without a living owner, no damage source or ally check can be built, so the pulse does
        // nothing.
        LivingEntity owner = (LivingEntity) this.getOwner();
        if (owner == null) { return; }

        float baseDamage = this.entityData.get(DAMAGE);
        // For example, a base damage of 10 gives 4 holy fire damage to non-purifiable targets.
        float damage = baseDamage * 0.4f;

        // The box starts at the beam's Y and extends upward by the full height, matching the
        // particle column rather than centring on the entity.
        double rx = getWidth() / 2.0;
        AABB box = new AABB(this.getX() - rx, this.getY(), this.getZ() - rx,
                this.getX() + rx, this.getY() + getHeight(), this.getZ() + rx);

        for (LivingEntity e : BeyonderUtil.getEntitiesInArea(this, LivingEntity.class, box)) {
            // The owner and the owner's allies are skipped before either damage branch runs.
            if (e == owner || BeyonderUtil.areAllies(owner, e)) { continue; }

            if (BeyonderUtil.isPurifiable(e)) {
                BeyonderUtil.applyPurificationDamage(owner, e, baseDamage, 5f);
            } else {
                e.hurt(BeyonderUtil.holyFireSource(owner, e), damage);
                BeyonderUtil.applyHolyBurn(owner, e, 2, 1.0f);
            }
        }
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        // Each key is optional, so any missing value keeps the default defined in
        // defineSynchedData.
        if (tag.contains("damage")) { entityData.set(DAMAGE, tag.getInt("damage")); }
        if (tag.contains("sequence")) { setSequence(tag.getInt("sequence")); }
        if (tag.contains("width")) { entityData.set(WIDTH, tag.getInt("width")); }
        if (tag.contains("height")) { entityData.set(HEIGHT, tag.getInt("height")); }
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        tag.putInt("damage", entityData.get(DAMAGE));
        tag.putInt("sequence", getSequence());
        tag.putInt("width", entityData.get(WIDTH));
        tag.putInt("height", entityData.get(HEIGHT));
    }

    @Override public boolean isPickable() { return false; }
    @Override protected float getInertia() { return 0; }
    public boolean isOnFire() { return false; }
}
