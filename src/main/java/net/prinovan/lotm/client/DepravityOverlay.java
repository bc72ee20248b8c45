/*
 * Tints the screen edges dark red as ClientDepravityData's fraction rises. Both the depth of the
 * bands and their opacity grow with the fraction. Above the halfway point the opacity also pulses
 * with game time, faster and harder as the fraction nears 1. The tint is drawn as 32 bands on each
 * edge whose alpha falls off quadratically toward the centre.
 */
package net.prinovan.lotm.client;

import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.LayeredDraw;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.prinovan.lotm.util.ClientData.ClientDepravityData;

public class DepravityOverlay implements LayeredDraw.Layer {

    public static final DepravityOverlay INSTANCE = new DepravityOverlay();

    /** Fraction of the screen the overlay reaches in along each edge, at max depravity. */
    private static final float MAX_REACH = 0.25f;
    /** Alpha of the outermost ring at max depravity. */
    private static final float MAX_ALPHA = 0.80f;
    /** Multiplier applied on top of the base alpha. */
    private static final float INTENSITY = 1.4f;

    /** Pulse begins here (out of 1.0) and ramps to {@link #PULSE_SWING} strength by max. */
    private static final float PULSE_FROM = 0.50f;
    private static final float PULSE_SWING = 0.30f;

    /** Number of concentric rings drawn along each edge. */
    private static final int STEPS = 32;

    private static final int RED = 0x8B0000;

    @Override
    public void render(GuiGraphics graphics, DeltaTracker tickCounter) {
        Gui gui = Minecraft.getInstance().gui;
        float partialTicks = tickCounter.getGameTimeDeltaPartialTick(false);
        int w = graphics.guiWidth();
        int h = graphics.guiHeight();
        Minecraft mc = Minecraft.getInstance();
        Player player = mc.player;
        if (player == null || mc.options.hideGui) return;

        float fraction = ClientDepravityData.getFraction();
        // Very small fractions, up to 0.02, draw nothing.
        if (fraction <= 0.02f) return;

        float strength = fraction;

        if (fraction > PULSE_FROM) {
            // t rescales 0.5..1 to 0..1. At fraction 0.75, t = 0.5 and speed = 0.18, so strength
            // swings by plus or minus 15% around its base.
            float t = (fraction - PULSE_FROM) / (1.0f - PULSE_FROM);
            float time = (mc.level == null ? 0L : mc.level.getGameTime()) + partialTicks;
            float speed = 0.12f + (0.12f * t);
            strength *= 1.0f + (PULSE_SWING * t * Mth.sin(time * speed));
        }
        // The pulse can push strength above 1, so it is clamped back into 0..1.
        strength = Mth.clamp(strength, 0.0f, 1.0f);

        // For example, a 400-pixel-wide screen at fraction 1 gives bands reaching 100 pixels in
        // from each side.
        int reachX = Math.round(w * MAX_REACH * fraction);
        int reachY = Math.round(h * MAX_REACH * fraction);
        if (reachX <= 0 && reachY <= 0) return;

        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();

        for (int i = 0; i < STEPS; i++) {
            float f = (i + 0.5f) / STEPS;       // 0 at the edge, 1 deep in
            float falloff = (1.0f - f) * (1.0f - f);
            // The peak is 0.8 * 1.4 * 255, about 286, which can exceed a byte; the Math.min on the
            // next line caps it at 255.
            int alpha = Math.round((MAX_ALPHA * INTENSITY * 255f) * strength * falloff);
            if (alpha <= 0) continue;
            int color = (Math.min(255, alpha) << 24) | RED;

            // Band edges use integer division. When the reach is under 32 pixels, some bands have
            // zero width and are skipped by the checks below.
            int x0 = (reachX * i) / STEPS;
            int x1 = (reachX * (i + 1)) / STEPS;
            int y0 = (reachY * i) / STEPS;
            int y1 = (reachY * (i + 1)) / STEPS;

            // Vertical and horizontal bands are both full-length, so the corners where they
            // overlap come out darker.
            if (x1 > x0) {
                graphics.fill(x0, 0, x1, h, color);
                graphics.fill(w - x1, 0, w - x0, h, color);
            }
            if (y1 > y0) {
                graphics.fill(0, y0, w, y1, color);
                graphics.fill(0, h - y1, w, h - y0, color);
            }
        }

        RenderSystem.disableBlend();
    }

}
