/*
 * Shows the remaining combat time as bold red "Ns" text just left of the hotbar. It is drawn only
 * for a non-spectator local player, when BeyonderUtil.shouldShowCombatTimer allows it and
 * ClientCombatData reports a positive number of seconds.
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
import net.prinovan.lotm.util.BeyonderUtil;
import net.prinovan.lotm.util.ClientData.ClientCombatData;

public class CombatTimerOverlay implements LayeredDraw.Layer {

    /**
     * Shared instance to register as a GUI layer; the class keeps no state of its own.
     */
    public static final CombatTimerOverlay INSTANCE = new CombatTimerOverlay();

    @Override
    public void render(GuiGraphics graphics, DeltaTracker tickCounter) {
        Gui gui = Minecraft.getInstance().gui;
        float partialTicks = tickCounter.getGameTimeDeltaPartialTick(false);
        int screenWidth = graphics.guiWidth();
        int screenHeight = graphics.guiHeight();
        LocalPlayer player = Minecraft.getInstance().player;

        if (player == null || player.isSpectator()) return;
        if (!BeyonderUtil.shouldShowCombatTimer()) return;

        int remainingSeconds = ClientCombatData.getRemainingSeconds();
        // Zero or negative means no combat timer, so nothing is drawn.
        if (remainingSeconds <= 0) return;

        Component text = Component.literal(remainingSeconds + "s")
                .withStyle(ChatFormatting.RED, ChatFormatting.BOLD);
        int textWidth = gui.getFont().width(text);

        // Position to the left of the hotbar
        int hotbarLeft = screenWidth / 2 - 91;

        // Adjust for offhand if present
        if (!player.getOffhandItem().isEmpty() && player.getMainArm().getOpposite() == HumanoidArm.LEFT) {
            // An offhand item on the left side adds a slot left of the hotbar, so the text moves
            // another 29 pixels left to clear it. This happens only when the main arm is the right
            // one and the offhand is not empty.
            hotbarLeft -= 29;
        }

        // The text's right edge sits 4 pixels before the hotbar, whatever the text width.
        int x = hotbarLeft - 4 - textWidth;
        int y = screenHeight - 15; // Center vertically on hotbar

        graphics.drawString(gui.getFont(), text, x, y, 0xFFFF5555);
    }
}
