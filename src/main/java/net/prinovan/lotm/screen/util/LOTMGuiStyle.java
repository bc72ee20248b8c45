package net.prinovan.lotm.screen.util;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.util.Mth;
import net.prinovan.lotm.beyonder.api.BeyonderClass;
import net.prinovan.lotm.caps.BeyonderHolder;

import org.jetbrains.annotations.Nullable;

/**
 * Shared palette and drawing helpers for LOTM screens: dark panels and plates with
 * pathway-coloured accents.
 *
 * <p>Everything here is stateless drawing math + palette: screens keep ownership of
 * their own layout, only the chrome language is shared.
 */
public final class LOTMGuiStyle {

    // ── Palette ──────────────────────────────────────────────────────────

    public static final int PANEL = 0xD0101010;
    public static final int PLATE = 0x80202020;
    public static final int PLATE_HOVER = 0xB0343446;
    public static final int GOLD = 0xFFC8A24A;
    public static final int TEXT = 0xFFC9C2D8;
    public static final int MUTED = 0xFF8A82A0;
    public static final int REFUSAL = 0xFFE0503C;
    public static final int SUCCESS = 0xFF6FD08C;
    public static final int STAR = 0xFFD8D2E8;

    private LOTMGuiStyle() {}

    /**
     * Fully-opaque accent colour for the player's pathway (with the formatting's
     * default RGB), falling back to gold when there is no pathway or colour.
     */
    public static int pathwayColor(@Nullable BeyonderHolder holder) {
        BeyonderClass pathway = holder == null ? null : holder.getCurrentClass();
        ChatFormatting formatting = pathway == null ? null : pathway.getColorFormatting();
        Integer rgb = formatting == null ? null : formatting.getColor();
        // Forces full alpha because formatting colours carry RGB only; with no holder, class,
        // formatting or colour the result is gold.
        return rgb == null ? GOLD : 0xFF000000 | rgb;
    }

    // ── Chrome ───────────────────────────────────────────────────────────

    /** Panel body + 2px accent frame. The standard full-window treatment. */
    public static void panel(GuiGraphics graphics, int left, int top, int right, int bottom, int accent) {
        graphics.fill(left, top, right, bottom, PANEL);
        graphics.fill(left, top, right, top + 2, accent);
        graphics.fill(left, bottom - 2, right, bottom, accent);
        graphics.fill(left, top, left + 2, bottom, accent);
        graphics.fill(right - 2, top, right, bottom, accent);
    }

    /** 1px rectangle outline in any colour. */
    public static void border(GuiGraphics graphics, int x, int y, int width, int height, int argb) {
        graphics.fill(x, y, x + width, y + 1, argb);
        graphics.fill(x, y + height - 1, x + width, y + height, argb);
        graphics.fill(x, y, x + 1, y + height, argb);
        graphics.fill(x + width - 1, y, x + width, y + height, argb);
    }

    /** Filled plate with a 1px border. */
    public static void plate(GuiGraphics graphics, int x, int y, int width, int height,
                             int body, int edge) {
        graphics.fill(x, y, x + width, y + height, body);
        border(graphics, x, y, width, height, edge);
    }

    /** Square plate centred on (cx, cy). */
    public static void socket(GuiGraphics graphics, int cx, int cy, int size, int fill, int edge) {
        // With an odd size the integer halving puts the extra pixel on the right and bottom side.
        plate(graphics, cx - size / 2, cy - size / 2, size, size, fill, edge);
    }

    /** 8px L-shaped brackets inset 3px into the four corners of a rect. */
    public static void cornerBrackets(GuiGraphics graphics, int left, int top, int right, int bottom, int argb) {
        int inset = 3;
        int length = 8;
        int l = left + inset;
        int t = top + inset;
        int r = right - inset;
        int b = bottom - inset;
        graphics.fill(l, t, l + length, t + 1, argb);
        graphics.fill(l, t, l + 1, t + length, argb);
        graphics.fill(r - length, t, r, t + 1, argb);
        graphics.fill(r - 1, t, r, t + length, argb);
        graphics.fill(l, b - 1, l + length, b, argb);
        graphics.fill(l, b - length, l + 1, b, argb);
        graphics.fill(r - length, b - 1, r, b, argb);
        graphics.fill(r - 1, b - length, r, b, argb);
    }

    /** Diamond ornament centred at (cx, cy) with the given half-height. */
    public static void diamond(GuiGraphics graphics, int cx, int cy, int half, int argb, boolean filled) {
        for (int dy = -half; dy <= half; dy++) {
            // Row width shrinks by one pixel per row away from the centre, so half 2 yields rows
            // 1, 3, 5, 3, 1 pixels wide.
            int run = half - Math.abs(dy);
            // Tips (run 0) are a single pixel either way; an outline draws only the two edge
            // pixels of other rows.
            if (filled || run == 0) {
                graphics.fill(cx - run, cy + dy, cx + run + 1, cy + dy + 1, argb);
            } else {
                graphics.fill(cx - run, cy + dy, cx - run + 1, cy + dy + 1, argb);
                graphics.fill(cx + run, cy + dy, cx + run + 1, cy + dy + 1, argb);
            }
        }
    }

    /**
     * Horizontal rule whose alpha is parabolic — bright at the middle, feathered at the
     * ends — with an optional diamond ornament on the centre line.
     */
    public static void fadingRule(GuiGraphics graphics, int x0, int x1, int y, int argb,
                                  boolean centreDiamond) {
        int width = x1 - x0;
        if (width <= 0) return;
        float centre = x0 + width / 2.0F;
        int baseAlpha = argb >>> 24;
        for (int x = x0; x < x1; x++) {
            // d is 0 at the centre and 1 at the ends, so strength 1 - d^2 fades alpha to zero at
            // both ends.
            float d = Math.abs(x - centre) / (width / 2.0F);
            float strength = 1.0F - d * d;
            if (strength <= 0.0F) continue;
            int alpha = (int) (baseAlpha * strength);
            // Pixels whose scaled alpha truncates to 0 are skipped rather than drawn invisibly.
            if (alpha <= 0) continue;
            graphics.fill(x, y, x + 1, y + 1, (alpha << 24) | (argb & 0x00FFFFFF));
        }
        // The ornament uses the unfaded colour, half-height 2.
        if (centreDiamond) diamond(graphics, (int) centre, y, 2, argb, true);
    }

    // ── Small helpers ────────────────────────────────────────────────────

    /** Scales a colour's alpha byte by the multiplier, clamped to 0-255. */
    public static int withAlpha(int argb, float multiplier) {
        // Multipliers above 1 brighten but cannot overflow the alpha byte because of the clamp.
        int alpha = Mth.clamp((int) ((argb >>> 24) * multiplier), 0, 255);
        return (alpha << 24) | (argb & 0x00FFFFFF);
    }

    /** Per-channel ARGB lerp, with t clamped to 0-1. */
    public static int lerpColor(int from, int to, float t) {
        t = Mth.clamp(t, 0.0F, 1.0F);
        // Unsigned shift keeps alpha in 0-255 even when the top bit is set.
        int a = Mth.lerpInt(t, from >>> 24, to >>> 24);
        int r = Mth.lerpInt(t, (from >> 16) & 0xFF, (to >> 16) & 0xFF);
        int g = Mth.lerpInt(t, (from >> 8) & 0xFF, (to >> 8) & 0xFF);
        int b = Mth.lerpInt(t, from & 0xFF, to & 0xFF);
        return (a << 24) | (r << 16) | (g << 8) | b;
    }
}
