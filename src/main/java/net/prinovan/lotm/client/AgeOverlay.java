/*
 * Draws a small two-part "Age: N%" readout to the left of the hotbar at three-quarter scale. The
 * label is gold, and the number is colored by severity. The value comes from the client age data
 * as a fraction, where 1.0 shows as 100%. The overlay hides itself for a missing or spectating
 * player and whenever the shown percentage would be zero or less.
 */
package net.prinovan.lotm.client;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.LayeredDraw;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.world.entity.player.Player;
import net.prinovan.lotm.util.ClientData.ClientAgeData;

public class AgeOverlay implements LayeredDraw.Layer {

    public static final AgeOverlay INSTANCE = new AgeOverlay();
    static final int MARGIN_FROM_HEALTH_BAR = 50;

    /**
     * Tiers on the raw fraction: 0.7 and above is dark red, 0.4 up to 0.7 is light red, and
     * anything lower is gold. For example, 0.55 gives 0xFF5555.
     */
    private static int getColor(float agePercent) {
        return agePercent >= 0.7f ? 0xAA0000 : agePercent >= 0.4f ? 0xFF5555 : 0xFFAA00;
    }

    @Override
    public void render(GuiGraphics guiGraphics, DeltaTracker deltaTracker) {
        Gui gui = Minecraft.getInstance().gui;
        float partialTick = deltaTracker.getGameTimeDeltaPartialTick(false);
        int screenWidth = guiGraphics.guiWidth();
        int screenHeight = guiGraphics.guiHeight();

        Minecraft mc = Minecraft.getInstance();
        Player player = mc.player;

        if (player == null || player.isSpectator()) return;

        float agePercent = ClientAgeData.getAnger();
        int displayPercent = (int)(agePercent * 100);
        // The cast truncates, so a fraction below 0.01 (for example 0.004 becoming 0) hides the
        // overlay, as does any negative value.
        if (displayPercent <= 0) return;

        int centerX = screenWidth / 2;
        
        // Subtracting 91 from the centre reaches the left edge of the 182-pixel vanilla hotbar,
        // and the margin moves the text a further 50 pixels left of it.
        int baseX = centerX - 91 - MARGIN_FROM_HEALTH_BAR;
        int baseY = screenHeight - 20 - 15;

        int goldColor = 0xFFAA00;
        int ageColor = getColor(agePercent);

        float scale = 0.75f;
        guiGraphics.pose().pushPose();
        guiGraphics.pose().scale(scale, scale, 1.0f);

        // The pose is scaled by 0.75, so positions are divided by the scale to land on the
        // intended screen spot. For example, baseX 300 becomes 400 in scaled space, which the 0.75
        // scale maps back to 300.
        int scaledBaseX = (int)(baseX / scale);
        int scaledBaseY = (int)(baseY / scale);

        guiGraphics.drawString(mc.font,
                Component.literal("Age: ").setStyle(Style.EMPTY.withColor(goldColor)),
                scaledBaseX, scaledBaseY, goldColor, false);

        // The width is measured in scaled font units, matching the scaled coordinates, so the
        // percentage starts right after "Age: ".
        int labelWidth = mc.font.width("Age: ");
        guiGraphics.drawString(mc.font,
                Component.literal(displayPercent + "%").setStyle(Style.EMPTY.withColor(ageColor)),
                scaledBaseX + labelWidth, scaledBaseY, ageColor, false);

        guiGraphics.pose().popPose();
    }
}
