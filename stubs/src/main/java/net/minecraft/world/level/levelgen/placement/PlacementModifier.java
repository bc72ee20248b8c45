// Stand-in for the host's net.minecraft.world.level.levelgen.placement.PlacementModifier: one step that decides where a placed feature goes.
package net.minecraft.world.level.levelgen.placement;

/**
 * Modifiers here only hold values; the game's modifiers choose and filter positions in
 * getPositions.
 */
public abstract class PlacementModifier {
}
