/*
 * Covers the whole screen in opaque black while ClientMercuryFormData reports the local player's
 * entity id as trapped. It draws nothing for spectators or when no player exists.
 */
package net.prinovan.lotm.client;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.LayeredDraw;
import net.minecraft.client.player.LocalPlayer;
import net.prinovan.lotm.util.ClientData.ClientMercuryFormData;

public class MercuryDarknessOverlay implements LayeredDraw.Layer {

    public static final MercuryDarknessOverlay INSTANCE = new MercuryDarknessOverlay();

    @Override
    public void render(GuiGraphics guiGraphics, DeltaTracker deltaTracker) {
        LocalPlayer me = Minecraft.getInstance().player;
        if (me == null) return;
        if (me.isSpectator()) return;
        if (!ClientMercuryFormData.isTrapped(me.getId())) return;

        // Alpha byte FF makes the fill fully opaque.
        guiGraphics.fill(0, 0, guiGraphics.guiWidth(), guiGraphics.guiHeight(), 0xFF000000);
    }
}
