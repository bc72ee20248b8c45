// Stand-in for the host's net.minecraft.world.entity.SlotAccess: reads and writes one item slot.
package net.minecraft.world.entity;

/**
 * Unlike the game's interface, this declares no get or set.
 */
public interface SlotAccess {
}
