package net.prinovan.lotm.screen.util;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

/**
 * Minimal accent-coloured outline button: a shared {@link LOTMGuiStyle#plate plate}
 * with the label drawn in the accent colour and shrunk only when the text is too
 * long to fit.
 */
public class OutlinedButton extends Button {

    private static final int TEXT_PADDING = 4;

    private final int accent;
    private final float labelScale;

    public OutlinedButton(int x, int y, int width, int height, Component text, int accent, OnPress onPress) {
        // A label scale of 0 means no cap: only fit-to-width shrinking applies.
        this(x, y, width, height, text, accent, onPress, 0F);
    }

    public OutlinedButton(int x, int y, int width, int height, Component text, int accent, OnPress onPress, float labelScale) {
        super(x, y, width, height, text, onPress, DEFAULT_NARRATION);
        this.accent = accent;
        this.labelScale = labelScale;
    }

    @Override
    public void renderWidget(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        int body = isHovered() ? LOTMGuiStyle.PLATE_HOVER : LOTMGuiStyle.PLATE;
        LOTMGuiStyle.plate(guiGraphics, getX(), getY(), width, height, body, accent);

        Font font = Minecraft.getInstance().font;
        Component message = getMessage();
        int labelWidth = font.width(message);
        int available = Math.max(1, width - TEXT_PADDING * 2);
        float fitScale = (labelWidth > available) ? (float) available / labelWidth : 1.0F;

        // A positive labelScale caps the label size; fitting may still shrink it further.
        float scale = labelScale > 0 ? Math.min(labelScale, fitScale) : fitScale;
        float centerX = getX() + width / 2.0F;
        float centerY = getY() + height / 2.0F;
        PoseStack pose = guiGraphics.pose();
        pose.pushPose();
        pose.translate(centerX, centerY, 0);
        pose.scale(scale, scale, 1);
        guiGraphics.drawString(font, message, -labelWidth / 2, -(9 - 1) / 2, accent, false);
        pose.popPose();
    }
}
