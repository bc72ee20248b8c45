/*
 * Marks items as sealed artifacts that report a risk value, and routes server-side uses of them by
 * players to the Weapon Master sequence's artifact accounting.
 */
package net.prinovan.lotm.item.SealedArtifacts;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.prinovan.lotm.beyonder.pathway.warrior.WeaponMasterSequence;
import net.prinovan.lotm.init.SequenceInit;

public interface SealedArtifact {
    int risk();

    static boolean isSealedArtifact(ItemStack stack) {
        return stack.getItem() instanceof SealedArtifact;
    }

    static void used(LivingEntity user, Item artifact, boolean hit) {
        if (artifact instanceof SealedArtifact sealedArtifact) {
            // Client-side calls stop here, so a use is only processed on the server; users that
            // are not players reach no handler.
            if (user.level().isClientSide) return;
            if (user instanceof Player player) {
                ((WeaponMasterSequence) SequenceInit.WEAPON_MASTER).computeArtifactUse(player, sealedArtifact, hit);
            }
            //TODO: computeArtifactUse for non-player entities
        }
    }
}
