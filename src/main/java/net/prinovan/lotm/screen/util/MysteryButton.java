/*
 * Draws a button in a caller-given accent colour using the shared LOTMGuiStyle palette: a
 * translucent plate, a 1px edge and a centred label. When the button is both active and hovered,
 * it adds a faint 1px bloom and inward-pointing chevrons. An inactive button still draws, with a
 * darker body, a fainter edge and a muted label.
 */
package net.prinovan.lotm.screen.util;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

/**
 * A dark plate button with an accent keyline, drawn live in the accent colour.
 *
 * <p>Hover adds a faint accent bloom around the plate, brightens the keyline and
 * draws small chevrons at both ends. {@code active == false} dims it.
 */
public class MysteryButton extends Button {

    private static final int TEXT_PADDING = 4;

    private final int accent;

    public MysteryButton(int x, int y, int width, int height, Component text, int accent, OnPress onPress) {
        super(x, y, width, height, text, onPress, DEFAULT_NARRATION);
        this.accent = accent;
    }

    @Override
    public void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        int x = getX();
        int y = getY();
        int right = x + width;
        int bottom = y + height;
        // Hover effects apply only while active, so a disabled button never lights up.
        boolean lit = active && isHovered();

        // Hover bloom, then the plate body.
        if (lit) {
            graphics.fill(x - 1, y - 1, right + 1, bottom + 1, LOTMGuiStyle.withAlpha(accent, 0.25F));
        }
        int body = active ? (lit ? LOTMGuiStyle.PLATE_HOVER : LOTMGuiStyle.PLATE) : 0x90141414;
        graphics.fill(x, y, right, bottom, body);
        // withAlpha scales the accent's own alpha: an opaque accent gives 255 when lit, 178 when
        // idle and 89 when inactive.
        int edge = LOTMGuiStyle.withAlpha(accent, active ? (lit ? 1.0F : 0.7F) : 0.35F);
        LOTMGuiStyle.border(graphics, x, y, width, height, edge);

        if (lit) {
            int centerY = y + height / 2;
            // Each pass draws one column per side, 5, 3 then 1px tall, forming 3px triangles that
            // point inward from both ends.
            for (int i = 0; i < 3; i++) {
                graphics.fill(x + 3 + i, centerY - 2 + i, x + 4 + i, centerY + 3 - i, edge);
                graphics.fill(right - 4 - i, centerY - 2 + i, right - 3 - i, centerY + 3 - i, edge);
            }
        }

        Font font = Minecraft.getInstance().font;
        Component message = getMessage();
        int labelWidth = font.width(message);
        // With 4px padding an 80px button leaves 72px for the label; wider labels scale down to
        // fit.
        int available = Math.max(1, width - TEXT_PADDING * 2);
        float scale = (labelWidth > available) ? (float) available / labelWidth : 1.0F;
        PoseStack pose = graphics.pose();
        pose.pushPose();
        pose.translate(x + width / 2.0F, y + height / 2.0F, 0);
        pose.scale(scale, scale, 1);
        graphics.drawString(font, message, -labelWidth / 2, -(9 - 1) / 2,
                active ? LOTMGuiStyle.TEXT : LOTMGuiStyle.MUTED, false);
        pose.popPose();
    }
}
