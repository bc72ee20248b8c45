package net.prinovan.lotm.util.Morph.Capabilities;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.prinovan.lotm.util.CapabilitySyncer.core.INBTSavable;

/**
 * The shape an entity wears: the type it is shown as, and whether the shape is persistent (kept
 * when a player dies and respawns) or temporary.
 */
public interface IMorphCapability extends INBTSavable<CompoundTag> {

    /** The entity shown in place of the holder, made on first use; null when not morphed. */
    @Nullable
    Entity getMorph();

    /**
     * The worn type; null when not morphed.
     */
    @Nullable
    EntityType<?> getMorphType();

    /**
     * Whether the shape stays on a player through death and respawn.
     */
    boolean isPersistent();

    /** Wears the type, or takes the shape off when the type is null. */
    void setMorph(@Nullable EntityType<?> type, boolean persistent);
}
