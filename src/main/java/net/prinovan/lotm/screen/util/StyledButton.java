package net.prinovan.lotm.screen.util;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

/*
* A reusable button widget that renders a custom background/border/text color and is able to
* shrink the label to comfortably fit button.
*/
public class StyledButton extends Button {
    /**
     * Kept on both sides of the label, so the usable text width is width - 8.
     */
    private static final int TEXT_PADDING = 4;
    private final ButtonStyle style;
    private final float labelScale;

    /*
    * Creates a button that scales its label to fit the button width.
    */
    public StyledButton(int x, int y, int width, int height, Component message,
                        ButtonStyle style, OnPress onPress) {
        // A labelScale of 0 means no extra cap: the label only shrinks when it is wider than the
        // padded width.
        this(x, y, width, height, message, style, onPress, 0.0f);
    }

    public StyledButton(int x, int y, int width, int height, Component message,
                        ButtonStyle style, OnPress onPress, float labelScale) {
        super(x, y, width, height, message, onPress, DEFAULT_NARRATION);
        this.style = style;
        this.labelScale = labelScale;
    }

    /*
    * Returns the label scale that lets every given string with same vanilla font fit `width`.
    */
    public static float labelScaleFor(int width, String... labels) {
        Font font = Minecraft.getInstance().font;
        int widest = 1;
        for (String label : labels) {
            widest = Math.max(widest, font.width(label));
        }
        // widest starts at 1, so an empty label list cannot cause division by zero. Example: width
        // 60 gives 52 usable; a widest label of 104 gives 0.5. The result never exceeds 1.0.
        return Math.min(1.0f, (float) Math.max(1, width - TEXT_PADDING * 2) / widest);
    }

    @Override
    public void renderWidget(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        int bgColor = this.isHovered() ? style.hoverColor : style.backgroundColor;
        guiGraphics.fill(getX(), getY(), getX() + width, getY() + height, bgColor);
        // The four 1-pixel border strips are drawn after the background so they stay on top of it.
        guiGraphics.fill(getX(), getY(), getX() + width, getY() + 1, style.borderColor);
        guiGraphics.fill(getX(), getY() + height - 1, getX() + width, getY() + height, style.borderColor);
        guiGraphics.fill(getX(), getY(), getX() + 1, getY() + height, style.borderColor);
        guiGraphics.fill(getX() + width - 1, getY(), getX() + width, getY() + height, style.borderColor);

        // Shrink the label to the padded width; a positive labelScale caps it further
        Font font = Minecraft.getInstance().font;
        Component message = this.getMessage();
        int textWidth = font.width(message);
        // The floor of 1 keeps the divisor and ratio positive for buttons 8 pixels wide or
        // narrower.
        int maxTextWidth = Math.max(1, width - TEXT_PADDING * 2);
        float scale = textWidth > maxTextWidth ? (float) maxTextWidth / textWidth : 1.0f;
        // A zero or negative labelScale is ignored.
        if (labelScale > 0.0f) {
            scale = Math.min(labelScale, scale);
        }
        float centerX = getX() + width / 2.0f;
        float centerY = getY() + height / 2.0f;
        PoseStack pose = guiGraphics.pose();
        pose.pushPose();
        // Translating to the center before scaling keeps the label centered at any scale.
        pose.translate(centerX, centerY, 0.0f);
        pose.scale(scale, scale, 1.0f);
        // Offsets are in unscaled units because the pose already applies the scale. Integer
        // division applies: -(9 - 1) / 2 is -4.
        guiGraphics.drawString(font, message, -textWidth / 2, -(9 - 1) / 2, style.textColor);
        pose.popPose();
    }
}
