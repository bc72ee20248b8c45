/*
 * Draws a three-line text readout in the top-left corner of the HUD: the current sequence name,
 * then digestion and immersion percentages, all read from the client-side acting data. One shared
 * instance serves as the layer. Nothing is drawn unless the client config toggle is on, a local
 * player exists and is not a spectator, and the acting data reports itself active.
 */
package net.prinovan.lotm.client;

import net.minecraft.ChatFormatting;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.LayeredDraw;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.prinovan.lotm.util.ClientData.ClientActingData;

public class ActingDebugOverlay implements LayeredDraw.Layer {

    public static final ActingDebugOverlay INSTANCE = new ActingDebugOverlay();
    private static final int X = 4;
    private static final int LABEL_Y = 4;
    /**
     * The rows step down by 11 pixels from the label at 4, which keeps the lines stacked without
     * overlapping.
     */
    private static final int DIGESTION_Y = 15;
    private static final int IMMERSION_Y = 26;

    @Override
    public void render(GuiGraphics guiGraphics, DeltaTracker deltaTracker) {
        Gui gui = Minecraft.getInstance().gui;
        float partialTick = deltaTracker.getGameTimeDeltaPartialTick(false);
        int screenWidth = guiGraphics.guiWidth();
        int screenHeight = guiGraphics.guiHeight();
        // The config toggle is checked before any player or data lookup, so a disabled overlay
        // costs only this one read per frame.
        if (!ClientConfigs.SHOW_ACTING_DEBUG_OVERLAY.get()) return;
        Player player = Minecraft.getInstance().player;
        if (player == null || player.isSpectator()) return;
        if (!ClientActingData.isActive()) return;

        // Sequence name
        guiGraphics.drawString(gui.getFont(),
                Component.literal(ClientActingData.getSequenceName()).withStyle(ChatFormatting.GOLD),
                X, LABEL_Y, 0xFFFFFF);

        // Digestion
        guiGraphics.drawString(gui.getFont(), "Digestion: " + ClientActingData.getDigestion() + "%", X, DIGESTION_Y, 0xFF7DF29B);

        // Immersion
        guiGraphics.drawString(gui.getFont(), "Immersion: " + ClientActingData.getImmersion() + "%", X, IMMERSION_Y, 0xFFF2846B);
    }
}
