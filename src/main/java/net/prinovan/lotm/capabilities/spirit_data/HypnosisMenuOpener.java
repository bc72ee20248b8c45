/*
 * Opens a server-side menu titled "Hypnosis" for a player, building a HypnosisControlMenu from the
 * claimed-entity map held in that player's spirit holder data.
 */
package net.prinovan.lotm.capabilities.spirit_data;

import java.util.Map;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleMenuProvider;

public class HypnosisMenuOpener {
    public static final String MENU_NAME = "Hypnosis";

    public static void openHypnosisMenu(ServerPlayer player) {
        player.openMenu(new SimpleMenuProvider(
                (containerId, playerInventory, p) -> {
                    // The claims are read when the menu is built; a player without spirit holder
                    // data gets an empty immutable map rather than null.
                    Map<UUID, String> claims = OwnershipUtils.getSpiritHolderData(player)
                            .map(ISpiritHolderCapability::getClaimedEntities)
                            .orElse(java.util.Map.of());
                    return new HypnosisControlMenu(containerId, playerInventory, claims, player);
                },
                Component.literal(MENU_NAME)
        ));
    }
}
