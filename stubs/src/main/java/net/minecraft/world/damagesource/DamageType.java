// Stand-in for the host's net.minecraft.world.damagesource.DamageType: a damage kind's message id and food exhaustion (data-driven, one per registry entry).
package net.minecraft.world.damagesource;

/**
 * The game's record also holds scaling, effects and death message type.
 */
public record DamageType(String msgId, float exhaustion) {
}
