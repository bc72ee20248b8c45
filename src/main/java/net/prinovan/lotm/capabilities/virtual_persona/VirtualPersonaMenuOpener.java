/*
 * Opens the persona menu at page 0 for a server player, under the "Virtual Personas" title.
 */
package net.prinovan.lotm.capabilities.virtual_persona;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleMenuProvider;

public class VirtualPersonaMenuOpener {

    public static final String MENU_NAME = "Virtual Personas";

    /**
     * Uses the three-argument constructor; later pages are reached through the menu's own arrow.
     */
    public static void openVirtualPersonaMenu(ServerPlayer player) {
        player.openMenu(new SimpleMenuProvider(
                (containerId, playerInventory, p) ->
                        new VirtualPersonaMenu(containerId, playerInventory, p),
                Component.literal(MENU_NAME)
        ));
    }
}
