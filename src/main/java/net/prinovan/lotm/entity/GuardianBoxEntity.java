package net.prinovan.lotm.entity;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.prinovan.lotm.util.BeyonderUtil;

/**
 * A guarding barrier: a cube reaching {@link #getMaxSize()} blocks from its centre that pushes
 * every living thing but its owner and the owner's allies back out, until its max life runs out
 * or a blade that cleaves barriers unmakes it.
 */
public class GuardianBoxEntity extends LOTMEntity {
    /**
     * Synced so clients draw the barrier at its real size.
     */
    private static final EntityDataAccessor<Integer> MAX_SIZE = SynchedEntityData.defineId(GuardianBoxEntity.class, EntityDataSerializers.INT);

    public GuardianBoxEntity(EntityType<? extends GuardianBoxEntity> type, Level level) {
        super(type, level);
        this.noPhysics = true;
        this.setNoGravity(true);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(MAX_SIZE, 5);
    }

    public int getMaxSize() {
        return entityData.get(MAX_SIZE);
    }

    public void setMaxSize(int maxSize) {
        entityData.set(MAX_SIZE, maxSize);
    }

    @Override
    public void tick() {
        super.tick();
        if (level().isClientSide() || isRemoved()) {
            return;
        }
        LivingEntity owner = getOwner();
        // Every face grows by getMaxSize blocks. With the default of 5, a box 1 block wide reaches
        // 11 across.
        AABB box = getBoundingBox().inflate(getMaxSize());
        Vec3 centre = box.getCenter();
        for (LivingEntity living : BeyonderUtil.getEntitiesInArea(this, LivingEntity.class, box)) {
            // With no owner, only creative players are spared.
            if (living == owner || owner != null && BeyonderUtil.areAllies(owner, living) || BeyonderUtil.isCreative(living)) {
                continue;
            }
            // Shoved straight away from the centre, harder the deeper it stands.
            Vec3 away = living.position().subtract(centre).multiply(1, 0, 1);
            // Standing right at the centre gives no direction, so the shove goes toward +x instead
            // of normalizing a zero vector.
            Vec3 push = away.lengthSqr() < 1.0E-4 ? new Vec3(1, 0, 0) : away.normalize();
            // This replaces the velocity rather than adding to it: 0.8 sideways and 0.2 up, on
            // every tick spent inside.
            living.setDeltaMovement(push.scale(0.8).add(0, 0.2, 0));
            // Marks the velocity to be sent to clients. Player movement otherwise stays
            // client-driven.
            living.hurtMarked = true;
        }
    }

    @Override
    public boolean isPickable() {
        return false;
    }
}
