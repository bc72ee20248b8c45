/*
 * Contract for a command: per-tick behaviour given an entity and its owner, completion flag, and
 * NBT persistence.
 */
package net.prinovan.lotm.capabilities.manipulated_player_data.Commands;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;

public interface ICommand {
    CommandType getType();
    void tick(Entity entity, Entity owner);
    CompoundTag save();
    boolean isFinished();
    void load(CompoundTag tag);
}
