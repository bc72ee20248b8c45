// Stand-in for the host's net.minecraft.world.InteractionHand: the main and the off hand.
package net.minecraft.world;

public enum InteractionHand {
    MAIN_HAND,
    OFF_HAND
}
