/*
 * Keeps the barrier's colour in synced entity data, so the value set on the server also reaches
 * clients that draw it. Pushing and lifetime come unchanged from GuardianBoxEntity.
 */
package net.prinovan.lotm.entity;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/**
 * A guarding barrier drawn in a colour of its own (0xRRGGBB) instead of the guardian's light.
 */
public class ColoredBoxEntity extends GuardianBoxEntity {
    private static final EntityDataAccessor<Integer> COLOR = SynchedEntityData.defineId(ColoredBoxEntity.class, EntityDataSerializers.INT);

    public ColoredBoxEntity(EntityType<? extends ColoredBoxEntity> type, Level level) {
        super(type, level);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        // White until setColor runs; the super call keeps the parent's synced MAX_SIZE entry
        // defined too.
        builder.define(COLOR, 0xFFFFFF);
    }

    public int getColor() {
        return entityData.get(COLOR);
    }

    public void setColor(int color) {
        entityData.set(COLOR, color);
    }
}
