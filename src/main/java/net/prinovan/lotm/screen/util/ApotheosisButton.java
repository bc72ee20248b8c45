/*
 * Draws a button with a black body that turns a shade lighter on hover and a 1px white outline
 * that grows out from the body and back every 1.6 seconds. The pulse comes from the system clock,
 * not from any stored state. The label is drawn centred through a scaled pose, so long text
 * shrinks to fit.
 */
package net.prinovan.lotm.screen.util;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;

/**
 * Opaque black button with a 1px white outline that pulses outward and back. The
 * label is centred, padded inside, and shrunk only when too long to fit.
 */
public class ApotheosisButton extends Button {

    private static final int BODY_COLOR = 0xFF000000;
    private static final int BODY_HOVER_COLOR = 0xFF151515;
    private static final int OUTLINE_COLOR = 0xFFFFFFFF;
    private static final int TEXT_COLOR = 0xFFFFFFFF;
    private static final int TEXT_PADDING = 6;
    private static final float PULSE_REACH = 3.0F;
    private static final float PULSE_PERIOD_MS = 1600.0F;

    public ApotheosisButton(int x, int y, int width, int height, Component text, OnPress onPress) {
        super(x, y, width, height, text, onPress, DEFAULT_NARRATION);
    }

    @Override
    public void renderWidget(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        int x = getX();
        int y = getY();
        int right = x + width;
        int bottom = y + height;

        guiGraphics.fill(x, y, right, bottom, isHovered() ? BODY_HOVER_COLOR : BODY_COLOR);

        // phase runs from 0 to just under 1 every 1600ms; the raised cosine maps it to 0 at the
        // start, 1.5 (rounded to 2) at a quarter and 3 at the half, so the outline reaches 3px out
        // at 800ms.
        float phase = (System.currentTimeMillis() % (long) PULSE_PERIOD_MS) / PULSE_PERIOD_MS;
        int reach = Math.round(PULSE_REACH * (0.5F - 0.5F * Mth.cos(phase * (float) (Math.PI * 2))));
        // Drawn after the body, so at reach 0 the outline covers the body's outer pixels.
        drawOutline(guiGraphics, x - reach, y - reach, right + reach, bottom + reach);

        Font font = Minecraft.getInstance().font;
        Component message = getMessage();
        int labelWidth = font.width(message);
        int available = Math.max(1, width - TEXT_PADDING * 2);
        // Only overlong labels shrink: an 80px button leaves 68px, so an 85px label scales by 0.8.
        float scale = (labelWidth > available) ? (float) available / labelWidth : 1.0F;

        PoseStack pose = guiGraphics.pose();
        // Translating to the centre before scaling shrinks the label about its centre; the pop
        // restores the pose for later widgets.
        pose.pushPose();
        pose.translate(x + width / 2.0F, y + height / 2.0F, 0);
        pose.scale(scale, scale, 1);
        // -(9 - 1) / 2 = -4 lifts the text half a line so it sits vertically centred.
        guiGraphics.drawString(font, message, -labelWidth / 2, -(9 - 1) / 2, TEXT_COLOR);
        pose.popPose();
    }

    private static void drawOutline(GuiGraphics guiGraphics, int left, int top, int right, int bottom) {
        guiGraphics.fill(left, top, right, top + 1, OUTLINE_COLOR);
        guiGraphics.fill(left, bottom - 1, right, bottom, OUTLINE_COLOR);
        guiGraphics.fill(left, top, left + 1, bottom, OUTLINE_COLOR);
        guiGraphics.fill(right - 1, top, right, bottom, OUTLINE_COLOR);
    }
}
