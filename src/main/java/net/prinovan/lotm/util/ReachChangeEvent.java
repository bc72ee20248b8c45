/*
 * Strips the BEYONDER_ENTITY_REACH modifier from the player's entity interaction range attribute,
 * reads the range without it, derives a reach value from that reading, then adds the same modifier
 * instance back as a transient modifier.
 */
package net.prinovan.lotm.util;

import java.util.UUID;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.prinovan.lotm.item.BeyonderAbilities.Spectator.MindReading;

public class ReachChangeEvent {

    public static void checkEntityTooFar(PlayerInteractEvent event, Entity entity, Player player, InteractionHand usedHand) {
        // Returns with no change to the attribute unless MindReading.usedHand reports true for
        // this player.
        if (!MindReading.usedHand(player)) return;

        UUID uuidForOppositeHand = ReachChangeUUIDs.BEYONDER_ENTITY_REACH;
        AttributeInstance attackRange = player.getAttribute(Attributes.ENTITY_INTERACTION_RANGE);
        if (attackRange == null) return;

        // Find & remove the modifier
        AttributeModifier beyonderModifier = attackRange.getModifier(ModifierIds.of(ReachChangeUUIDs.BEYONDER_ENTITY_REACH));
        // With no such modifier present there is nothing to strip and restore, so the attribute is
        // left as it is.
        if (beyonderModifier == null) return;
        // Removal has to come before getAttributeValue so the reading leaves out this modifier's
        // effect.
        attackRange.removeModifier(beyonderModifier.id());

        // Read the attribute value without the modifier
        double range = player.getAttributeValue(Attributes.ENTITY_INTERACTION_RANGE);
        // If it's 0 by itself, keep it at 0 (no extra creative bonus)
        double trueReach;
        if (range == 0.0) {
            trueReach = 0.0;
        } else {
            // Example: a reading of 3.0 gives 6.0 for a creative player and stays 3.0 otherwise.
            trueReach = range + (player.isCreative() ? 3 : 0);
        }

        // Re-add the modifier to leave the player unchanged
        attackRange.addTransientModifier(beyonderModifier);
    }
}
