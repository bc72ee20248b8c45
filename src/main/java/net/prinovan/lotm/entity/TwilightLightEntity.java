package net.prinovan.lotm.entity;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/**
 * A ray of twilight falling from the entity to the ground. Its foot wanders within
 * {@link #MAX_RADIUS} blocks of the entity, turning a little each tick and bending back at the
 * edge; the foot is synced as an offset from the entity.
 */
public class TwilightLightEntity extends LOTMEntity {
    private static final EntityDataAccessor<Float> FOOT_X = SynchedEntityData.defineId(TwilightLightEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> FOOT_Z = SynchedEntityData.defineId(TwilightLightEntity.class, EntityDataSerializers.FLOAT);

    private static final float MAX_RADIUS = 12.0F;
    private static final float SPEED = 0.3F;

    /**
     * Server-side only; the client gets just the foot offsets.
     */
    private float heading;
    private float prevFootX;
    private float prevFootZ;

    public TwilightLightEntity(EntityType<? extends TwilightLightEntity> type, Level level) {
        super(type, level);
        this.noPhysics = true;
        this.setNoGravity(true);
        // Starts facing a random direction in [0, 2π).
        this.heading = random.nextFloat() * Mth.TWO_PI;
    }

    @Override
    protected int defaultMaxLife() {
        return 200;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(FOOT_X, 0.0F);
        builder.define(FOOT_Z, 0.0F);
    }

    public float getFootX(float partialTick) {
        return Mth.lerp(partialTick, prevFootX, entityData.get(FOOT_X));
    }

    public float getFootZ(float partialTick) {
        return Mth.lerp(partialTick, prevFootZ, entityData.get(FOOT_Z));
    }

    @Override
    public void tick() {
        // Taken before super.tick and before the new foot is set, so getFootX/Z blend last tick's
        // foot into this one. On the client, the synced value fills the same role.
        prevFootX = entityData.get(FOOT_X);
        prevFootZ = entityData.get(FOOT_Z);
        super.tick();
        if (level().isClientSide() || isRemoved()) {
            return;
        }
        // Turns by up to 0.3 radians either way each tick; the foot moves 0.3 blocks per tick.
        heading += (random.nextFloat() - 0.5F) * 0.6F;
        float x = prevFootX + Mth.cos(heading) * SPEED;
        float z = prevFootZ + Mth.sin(heading) * SPEED;
        // Squared compare: the foot may not go past 12 blocks (144 squared).
        if (x * x + z * z > MAX_RADIUS * MAX_RADIUS) {
            // At the edge the foot turns back toward the middle.
            heading = (float) Mth.atan2(-prevFootZ, -prevFootX);
            x = prevFootX + Mth.cos(heading) * SPEED;
            z = prevFootZ + Mth.sin(heading) * SPEED;
        }
        entityData.set(FOOT_X, x);
        entityData.set(FOOT_Z, z);
    }

    @Override
    public boolean isPickable() {
        return false;
    }
}
