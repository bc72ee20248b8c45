// Stand-in for the host's net.minecraft.client.model.ArmedModel: a model that can move a pose to one of its hands.
package net.minecraft.client.model;

/**
 * Lacks the game's translateToHand method.
 */
public interface ArmedModel {
}
