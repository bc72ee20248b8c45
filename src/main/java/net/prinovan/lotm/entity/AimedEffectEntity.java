/*
 * Abstract base for effect entities aimed by a yaw and pitch kept in synced entity data rather
 * than in the entity's own rotation, so values set on the server reach every client. Subclasses
 * get no physics or gravity and cannot be picked.
 */
package net.prinovan.lotm.entity;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/**
 * An effect entity turned by a synced yaw and pitch (the divine hands, the mercury portal).
 */
public abstract class AimedEffectEntity extends LOTMEntity {
    private static final EntityDataAccessor<Float> YAW = SynchedEntityData.defineId(AimedEffectEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> PITCH = SynchedEntityData.defineId(AimedEffectEntity.class, EntityDataSerializers.FLOAT);

    protected AimedEffectEntity(EntityType<?> type, Level level) {
        super(type, level);
        this.noPhysics = true;
        this.setNoGravity(true);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        // Parent entries are defined first; both angles start at 0 until a setter runs.
        super.defineSynchedData(builder);
        builder.define(YAW, 0.0F);
        builder.define(PITCH, 0.0F);
    }

    public float getYaw() {
        return entityData.get(YAW);
    }

    public void setYaw(float yaw) {
        // Call this on the server, since only server-side changes are sent to clients.
        entityData.set(YAW, yaw);
    }

    public float getPitch() {
        return entityData.get(PITCH);
    }

    public void setPitch(float pitch) {
        entityData.set(PITCH, pitch);
    }

    @Override
    public boolean isPickable() {
        return false;
    }
}
