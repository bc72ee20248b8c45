package net.prinovan.lotm.client;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.LayeredDraw;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.prinovan.lotm.divination.DivinationConfig;
import net.prinovan.lotm.util.ClientData.ClientSpiritVisionData;

/**
 * HUD label on the divination ribbon the player's crosshair is aimed at: the
 * caster's name, drawn just below the crosshair and tinted in that ribbon's
 * colour. Only shown while spirit vision is active, no screen is open and the
 * GUI is not hidden.
 */
public class DivinationThreadNameOverlay implements LayeredDraw.Layer {
    public static final DivinationThreadNameOverlay INSTANCE = new DivinationThreadNameOverlay();

    @Override
    public void render(GuiGraphics guiGraphics, DeltaTracker deltaTracker) {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;
        // Nothing is drawn with no local player, while any screen is open, or with the GUI hidden.
        if (!((player != null) && (mc.screen == null) && !mc.options.hideGui)) return;

        float partialTick = deltaTracker.getGameTimeDeltaPartialTick(false);
        if (ClientSpiritVisionData.getSpiritVision()) {
            DivinationRibbonClient.Ribbon ribbon = DivinationRibbonClient.pickRibbon(
                    player.getEyePosition(partialTick),
                    player.getViewVector(partialTick),
                    DivinationConfig.RIBBON_SHARE_RADIUS, 0.75D);
            // A ribbon with no caster name gets no label; the crosshair may also be on no ribbon
            // at all.
            if (ribbon == null || ribbon.getCasterName() == null) return;
            Component text = Component.literal(ribbon.getCasterName());
            int width = mc.gui.getFont().width(text);
            // Centred horizontally under the crosshair, 10 px below it; the OR forces alpha to
            // 0xFF so the ribbon's RGB colour draws opaque.
            guiGraphics.drawString(mc.gui.getFont(), text, guiGraphics.guiWidth() / 2 - width / 2,
                    guiGraphics.guiHeight() / 2 + 10, 0xFF000000 | ribbon.color);
        }

        }

}
