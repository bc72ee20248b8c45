/*
 * While ClientPerformanceData reports a performance, draws "S<sequence> <seconds>s" in bold dark
 * purple just right of the hotbar. Nothing is drawn for spectators or without a player.
 */
package net.prinovan.lotm.client;

import net.minecraft.ChatFormatting;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.LayeredDraw;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.HumanoidArm;
import net.prinovan.lotm.util.ClientData.ClientPerformanceData;

public class PerformanceTimerOverlay implements LayeredDraw.Layer {

    public static final PerformanceTimerOverlay INSTANCE = new PerformanceTimerOverlay();

    @Override
    public void render(GuiGraphics gfx, DeltaTracker delta) {
        Gui ggui = Minecraft.getInstance().gui;
        float partial = delta.getGameTimeDeltaPartialTick(false);
        int width = gfx.guiWidth();
        int height = gfx.guiHeight();

        LocalPlayer player = Minecraft.getInstance().player;
        if (player == null || player.isSpectator()) return;
        if (!ClientPerformanceData.isPerforming()) return;

        Component text = Component.literal(
                "S" + ClientPerformanceData.getSequence() + " " + ClientPerformanceData.getRemainingSeconds() + "s"
        ).withStyle(ChatFormatting.DARK_PURPLE, ChatFormatting.BOLD);

        // Half the screen plus 91 is the hotbar's right edge.
        int x = width / 2 + 91;
        // The offhand slot is drawn on the right when the main arm is left and the offhand holds
        // an item, so the text shifts 29 pixels to clear it.
        if (!player.getOffhandItem().isEmpty()
                && player.getMainArm().getOpposite() == HumanoidArm.RIGHT) {
            x += 29;
        }
        // A 4-pixel gap, with y 15 pixels above the bottom.
        x += 4;
        int y = height - 15;

        gfx.drawString(ggui.getFont(), text, x, y, 0xFFAA55FF);
    }
}
