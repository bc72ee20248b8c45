/*
 * Intercepts an outgoing chat message equal to suggestionsGUI, ignoring case and surrounding
 * whitespace, cancels it so it is not sent, and opens the divination menu instead.
 */
package net.prinovan.lotm.client.suggest;

import net.minecraft.client.Minecraft;
import net.neoforged.neoforge.client.event.ClientChatEvent;

public class SuggestionGuiHandler {
    public static void onClientChat(ClientChatEvent event) {
        String msg = event.getMessage().trim();
        if (msg.equalsIgnoreCase("suggestionsGUI")) {
            event.setCanceled(true);
            Minecraft.getInstance().setScreen(new DivinationMenuScreen());
        }
    }
}
