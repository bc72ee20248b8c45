/*
 * Draws a small resurrection icon just left of the hotbar while ClientMercuryResurrectionData
 * marks it shown. It only draws with the GUI visible and the player neither spectator nor
 * creative. A remaining time of zero or less draws the icon at full brightness. Otherwise the icon
 * is dimmed and a half-scale countdown is drawn under it.
 */
package net.prinovan.lotm.client;

import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.LayeredDraw;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.resources.ResourceLocation;
import net.prinovan.lotm.util.ClientData.ClientMercuryResurrectionData;

public class MercuryResurrectionOverlay implements LayeredDraw.Layer {
    public static final MercuryResurrectionOverlay INSTANCE = new MercuryResurrectionOverlay();
    private static final ResourceLocation ICON = ResourceLocation.fromNamespaceAndPath("lotm", "textures/gui/mercury_resurrection.png");

    @Override
    public void render(GuiGraphics gfx, DeltaTracker delta) {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;
        boolean survival = player != null && !mc.options.hideGui && !player.isSpectator() && !player.isCreative();
        if (!survival || !ClientMercuryResurrectionData.isShown()) return;

        Gui ggui = mc.gui;
        int total = ClientMercuryResurrectionData.getSeconds();
        // Zero or negative remaining seconds means ready.
        boolean active = total <= 0;

        // Vertical placement follows the Gui's rightHeight offset, so the icon moves with the
        // stacked rows on the right. Horizontally it sits 12 pixels left of the hotbar's left edge
        // (centre minus 91).
        int hp = ggui.rightHeight;
        int px = gfx.guiWidth() / 2 - 91 - 12;
        int py = gfx.guiHeight() - hp + 10;

        gfx.pose().pushPose();
        gfx.pose().translate(px, py, 0.0f);
        // Shrinks the 16-pixel texture to 9 pixels.
        gfx.pose().scale(9f / 16f, 9f / 16f, 1.0f);
        float brightness = active ? 1.0f : 0.55f;
        RenderSystem.enableBlend();
        gfx.setColor(brightness, brightness, brightness, 1.0f);
        gfx.blit(ICON, 0, 0, 0, 0, 16, 16, 16, 16);
        // Resets the tint so later GUI drawing is not darkened.
        gfx.setColor(1.0f, 1.0f, 1.0f, 1.0f);
        RenderSystem.disableBlend();
        gfx.pose().popPose();

        if (!active) {
            // From 60 seconds on, minutes are rounded up: 61 gives (61 + 59) / 60 = 2, so "2m"; 60
            // gives "1m"; 59 shows "59s".
            String text = total >= 60 ? (total + 59) / 60 + "m" : total + "s";
            float scale = 0.5f;
            int tw = ggui.getFont().width(text);
            gfx.pose().pushPose();
            // px + 4.5 is the centre of the 9-pixel icon. Subtracting half the scaled width
            // centres the text, and 9.5 puts it just below the icon.
            gfx.pose().translate(px + 4.5f - (float) tw * scale / 2.0f, py + 9.5f, 0.0f);
            gfx.pose().scale(scale, scale, 1.0f);
            gfx.drawString(ggui.getFont(), text, 0, 0, 0xFFB8B8B8, true);
            gfx.pose().popPose();
        }
    }
}
