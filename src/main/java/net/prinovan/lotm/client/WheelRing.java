/*
 * Draws the pieces of a radial selection wheel. Slot angles come from the slot index, with slot 0
 * at the top and later slots going clockwise on screen (x uses sin, y uses cy minus cos). The
 * geometry helpers (centre angle, sector start, sweep, icon position) feed the drawing methods,
 * which pass them to RadialGui primitives with LOTMGuiStyle colours. Hover keeps one eased
 * highlight value per slot; callers update it each frame and pass get(slot) into sector as
 * hoverEase. The star table is built once from a fixed seed, so the starfield is the same every
 * run and moves only through the time argument.
 */
package net.prinovan.lotm.client;

import java.util.Arrays;

import net.minecraft.Util;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.prinovan.lotm.screen.util.LOTMGuiStyle;

public final class WheelRing {

    /** Angular breathing room between adjacent sectors, in radians. */
    private static final float SECTOR_GAP = 0.045f;

    private WheelRing() {
    }

    /** Per-slot hover easing. */
    public static final class Hover {
        /**
         * One value per slot index, each kept between 0 (rest) and 1 (fully hovered).
         */
        private final float[] ease;
        /**
         * Zero means no earlier update, so the next update takes a full step.
         */
        private long lastMillis;

        public Hover(int slots) {
            ease = new float[slots];
        }

        public void update(int hovered) {
            long now = Util.getMillis();
            // The step is the elapsed time divided by 120 ms, capped at 1. For example, 30 ms
            // since the last call gives k = 0.25, so a freshly hovered slot moves from 0 to 0.25.
            // After 120 ms or more, or on the first call, it snaps to its target. A hovered index
            // outside the array, such as -1, eases every slot back to 0.
            float frames = lastMillis == 0L ? 1f : (now - lastMillis) / 120f;
            lastMillis = now;
            float k = Math.min(frames, 1f);
            for (int i = 0; i < ease.length; i++) {
                ease[i] = Mth.approach(ease[i], i == hovered ? 1f : 0f, k);
            }
        }

        public float get(int slot) {
            // Out-of-range slots read as 0 instead of throwing.
            return slot >= 0 && slot < ease.length ? ease[slot] : 0f;
        }

        /** Snaps all eases back to rest. */
        public void reset() {
            Arrays.fill(ease, 0f);
            // Clearing the timestamp makes the next update jump straight to its targets.
            lastMillis = 0L;
        }
    }

    private static final float[][] STARS = makeStars();

    private static float[][] makeStars() {
        // Fixed-seed constellation: {radial position 0..1, angle, phase, twinkle speed, base alpha}.
        RandomSource random = RandomSource.create(0x4C4F544DL); // "LOTM"
        // Forty stars, each holding the five values named in the comment above.
        float[][] stars = new float[40][];
        for (int i = 0; i < stars.length; i++) {
            stars[i] = new float[] {
                    random.nextFloat(),
                    random.nextFloat() * Mth.TWO_PI,
                    random.nextFloat() * Mth.TWO_PI,
                    0.02f + random.nextFloat() * 0.05f,
                    0.12f + random.nextFloat() * 0.33f
            };
        }
        return stars;
    }

    public static float centreAngle(int slot, int slotCount) {
        // slotCount must be positive. With 8 slots, slot 2 sits at pi/2, which is the right side
        // of the wheel.
        return (Mth.TWO_PI / slotCount) * slot;
    }

    public static float sectorStart(int slot, int slotCount) {
        // The start is the centre minus half a slot width, trimmed by the gap. With 8 slots the
        // width is about 0.785 rad, so slot 0 starts at about -0.393 + 0.045 = -0.348.
        return centreAngle(slot, slotCount) - (Mth.TWO_PI / slotCount) / 2f + SECTOR_GAP;
    }

    public static float sectorSweep(int slotCount) {
        // The gap is taken off both ends, so neighbouring sectors are 2 * SECTOR_GAP apart. With 8
        // slots the sweep is about 0.785 - 0.09 = 0.695 rad.
        return Mth.TWO_PI / slotCount - 2f * SECTOR_GAP;
    }

    public static float iconX(float cx, int slot, int slotCount, float radius) {
        return cx + Mth.sin(centreAngle(slot, slotCount)) * radius;
    }

    public static float iconY(float cy, int slot, int slotCount, float radius) {
        return cy - Mth.cos(centreAngle(slot, slotCount)) * radius;
    }

    /** Filled wedge of a populated slot: hover-tinted face, lit rim arcs, and edge rays. */
    public static void sector(GuiGraphics g, float cx, float cy, float rIn, float rOut,
                              int slot, int slotCount, int accent, float hoverEase, float alphaMul) {
        float start = sectorStart(slot, slotCount);
        float sweep = sectorSweep(slotCount);
        // The face blends between two fixed colours by hoverEase. The edge alpha rises from 0.44
        // at rest to 1 when fully hovered, and both are scaled by alphaMul.
        int face = LOTMGuiStyle.lerpColor(-2145378272, -1338756026, hoverEase);
        int edge = LOTMGuiStyle.withAlpha(accent, Mth.lerp(hoverEase, 0.44f, 1f) * alphaMul);

        RadialGui.annulusSector(g, cx, cy, rIn, rOut, start, sweep, LOTMGuiStyle.withAlpha(face, alphaMul));
        if (hoverEase > 0.01f) {
            // Outer accent bloom while hovered: a thin band just outside rOut, fading radially.
            RadialGui.annulusSectorFade(g, cx, cy, rOut, rOut + 7f, start, sweep,
                    LOTMGuiStyle.withAlpha(accent, 0.40f * hoverEase * alphaMul),
                    LOTMGuiStyle.withAlpha(accent, 0f));
        }
        RadialGui.arc(g, cx, cy, rIn + 1f, 1f, start, sweep, edge);
        RadialGui.arc(g, cx, cy, rOut, 1f, start, sweep, edge);
        // The rays at start and start + sweep close the two straight sides of the wedge.
        RadialGui.ray(g, cx, cy, rIn, rOut, start, 2f, edge);
        RadialGui.ray(g, cx, cy, rIn, rOut, start + sweep, 2f, edge);
    }

    /** Dim sector for an empty slot, optionally with a diamond marker at its centre. */
    public static void emptySector(GuiGraphics g, float cx, float cy, float rIn, float rOut,
                                   int slot, int slotCount, int accent, float alphaMul, boolean marker) {
        float start = sectorStart(slot, slotCount);
        float sweep = sectorSweep(slotCount);
        RadialGui.annulusSector(g, cx, cy, rIn, rOut, start, sweep,
                LOTMGuiStyle.withAlpha(-2145378272, 0.5f * alphaMul));
        RadialGui.arc(g, cx, cy, rOut, 1f, start, sweep,
                LOTMGuiStyle.withAlpha(accent, 0.19f * alphaMul));
        if (marker) {
            // The marker sits at mid-radius on the slot's centre line and is rounded to whole
            // pixels.
            float r = (rIn + rOut) / 2f;
            LOTMGuiStyle.diamond(g, Math.round(iconX(cx, slot, slotCount, r)), Math.round(iconY(cy, slot, slotCount, r)),
                    3, LOTMGuiStyle.withAlpha(-3628470, 0.55f * alphaMul), false);
        }
    }

    /** Marker diamond floating just outside a sector's centre line. */
    public static void hoverPip(GuiGraphics g, float cx, float cy, float rOut, int slot, int slotCount, float strength) {
        // It sits 11 units past the rim, beyond the 7-unit hover bloom.
        float r = rOut + 11f;
        LOTMGuiStyle.diamond(g, Math.round(iconX(cx, slot, slotCount, r)), Math.round(iconY(cy, slot, slotCount, r)),
                2, LOTMGuiStyle.withAlpha(-3628470, strength), true);
    }

    /** Four short ticks just past the outer rim, at the diagonals. */
    public static void cornerTicks(GuiGraphics g, float cx, float cy, float rOut, float alphaMul) {
        int color = LOTMGuiStyle.withAlpha(-3628470, 0.5f * alphaMul);
        for (int i = 0; i < 4; i++) {
            // The angles are pi/4 + i * pi/2, giving the four diagonals, each drawn from rOut + 5
            // to rOut + 11.
            RadialGui.ray(g, cx, cy, rOut + 5f, rOut + 11f, Mth.HALF_PI / 2f + Mth.HALF_PI * i, 1f, color);
        }
    }

    /** Twinkling star particles scattered across the ring. */
    public static void starfield(GuiGraphics g, float cx, float cy, float rIn, float rOut, float time, float alphaMul) {
        for (float[] star : STARS) {
            // The sine is mapped into 0..1, and each star's own speed and phase keep the stars out
            // of step.
            float twinkle = Mth.sin(time * star[3] + star[2]) * 0.5f + 0.5f;
            float a = star[4] * twinkle * alphaMul;
            if (a < 0.03f) {
                continue;
            }
            // The radial fraction maps the star into the band between rIn and rOut.
            float r = rIn + star[0] * (rOut - rIn);
            int px = Math.round(cx + Mth.sin(star[1]) * r);
            int py = Math.round(cy - Mth.cos(star[1]) * r);
            g.fill(px, py, px + 1, py + 1, LOTMGuiStyle.withAlpha(-2567448, a));
            // Base alpha ranges from 0.12 to 0.45, so only stars above 0.4 flare, and only near
            // the peak of their twinkle.
            if (star[4] > 0.4f && twinkle > 0.85f) { // brighter stars flare into a faint cross
                int glow = LOTMGuiStyle.withAlpha(-2567448, a * 0.45f);
                g.fill(px - 1, py, px, py + 1, glow);
                g.fill(px + 1, py, px + 2, py + 1, glow);
                g.fill(px, py - 1, px + 1, py, glow);
                g.fill(px, py + 1, px + 1, py + 2, glow);
            }
        }
    }
}
