package net.prinovan.lotm.entity;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.prinovan.lotm.init.EntityInit;
import net.prinovan.lotm.util.BeyonderUtil;

/**
 * The glowing shell of an active Area Purification: it stays centred on its caster, spans the
 * aura's reach and goes once the aura is switched off ("areaPurificationActive" cleared).
 */
public class AreaPurificationSphereEntity extends LOTMEntity {
    private static final EntityDataAccessor<Float> RADIUS = SynchedEntityData.defineId(AreaPurificationSphereEntity.class, EntityDataSerializers.FLOAT);

    public AreaPurificationSphereEntity(EntityType<? extends AreaPurificationSphereEntity> type, Level level) {
        super(type, level);
        this.noPhysics = true;
        this.setNoGravity(true);
    }

    public AreaPurificationSphereEntity(Level level, LivingEntity caster) {
        this(EntityInit.AREA_PURIFICATION_SPHERE_ENTITY.get(), level);
        setOwner(caster);
        // The radius is set here and again every tick, so it follows changes in the caster's
        // sequence.
        setRadius(reach(BeyonderUtil.getSequence(caster)));
    }

    /** The aura's reach at a sequence, as Area Purification measures it: 40 less 3 a sequence, 16 at least. */
    private static float reach(int sequence) {
        // Sequence 0 gives 40 and sequence 4 gives 28. Sequences 8 and 9 give 16, the minimum.
        return Math.max(16f, 40f - sequence * 3f);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        // The default is the smallest reach.
        builder.define(RADIUS, 16.0F);
    }

    public float getRadius() {
        return entityData.get(RADIUS);
    }

    public void setRadius(float radius) {
        entityData.set(RADIUS, radius);
    }

    @Override
    public void tick() {
        super.tick();
        if (level().isClientSide()) {
            return;
        }
        LivingEntity caster = getOwner();
        // The sphere goes as soon as its caster is missing or dead, or the aura is switched off.
        // This check runs on the server only.
        if (caster == null || !caster.isAlive() || !caster.getPersistentData().getBoolean("areaPurificationActive")) {
            discard();
            return;
        }
        // Stays centred at the caster's mid-height.
        setPos(caster.getX(), caster.getY() + caster.getBbHeight() / 2.0, caster.getZ());
        setRadius(reach(BeyonderUtil.getSequence(caster)));
    }

    @Override
    public boolean isPickable() {
        return false;
    }
}
