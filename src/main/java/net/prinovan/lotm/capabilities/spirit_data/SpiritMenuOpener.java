/*
 * Opens the spirit control menu for a server player, picks its title from the player's pathway and
 * sequence, and stores a captured spirit only while there is free room.
 */
package net.prinovan.lotm.capabilities.spirit_data;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Player;
import net.prinovan.lotm.entity.Mobs.MobTypes.LOTMSpirit;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.util.BeyonderUtil;

public class SpiritMenuOpener {

    public static void openSpiritMenu(ServerPlayer player) {
        player.openMenu(new SimpleMenuProvider(
                (containerId, playerInventory, p) -> {
                    // These are read when the menu factory runs, not when openSpiritMenu is
                    // called.
                    List<SpiritDataHolder> spirits = OwnershipUtils.getStoredSpirits(player);
                    Map<UUID, String> claimed = OwnershipUtils.getSpiritHolderData(player)
                            .map(ISpiritHolderCapability::getClaimedEntities)
                            .orElse(Map.of());
                    return new SpiritControlMenu(containerId, playerInventory, spirits, claimed, player);
                },
                Component.literal(menuName(player))
        ));
    }

    public static String menuName(Player player) {
        int sequence = BeyonderUtil.getSequence(player);
        // Both conditions must hold, so a CORPSECOLLECTOR player at sequence 5 sees "Internal
        // Underworld", while one at sequence 6 or on another pathway sees the default title.
        if (BeyonderUtil.currentPathwayMatchesNoException(player,
                BeyonderClassInit.CORPSECOLLECTOR.get()) && sequence < 6) {
            return "Internal Underworld";
        }
        return "Spirit Seizing Menu";
    }

    public static void captureSpirit(ServerPlayer player, LOTMSpirit spirit) {
        int current = OwnershipUtils.getStoredSpirits(player).size();
        int max     = OwnershipUtils.getMaxStoredEntities(player);
        // Room is checked against the live count, e.g. 3 stored with a max of 3 refuses the spirit
        // and shows "(3/3)".
        if (current < max) {
            OwnershipUtils.addSpirit(player, spirit);
        } else {
            // Passing true shows the message in the action bar instead of the chat.
            player.displayClientMessage(
                    Component.literal("Cannot store more spirits! (" + current + "/" + max + ")")
                            .withStyle(ChatFormatting.RED)
                            .withStyle(ChatFormatting.BOLD), true);
        }
    }
}
