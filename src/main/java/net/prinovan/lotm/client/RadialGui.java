package net.prinovan.lotm.client;

import org.joml.Matrix4f;

import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.util.Mth;

/**
 * Round GUI shapes drawn as colored quads: discs, rings, ring sectors, arcs and rays. Angles are
 * in radians with 0 straight up and growing clockwise on screen, the same as {@link WheelRing};
 * colors are ARGB.
 */
public final class RadialGui {
    /** Segments a full circle is cut into; partial sweeps use their share, at least one. */
    private static final int FULL_CIRCLE_SEGMENTS = 64;

    private RadialGui() {
    }

    /** A filled circle. */
    public static void disc(GuiGraphics g, float cx, float cy, float radius, int color) {
        // An inner radius of 0 collapses each quad's inner edge onto the centre, which gives pie
        // slices.
        annulusSector(g, cx, cy, 0f, radius, 0f, Mth.TWO_PI, color);
    }

    /** A full circle outline of the given thickness, centred on the radius. */
    public static void ring(GuiGraphics g, float cx, float cy, float radius, float thickness, int color) {
        arc(g, cx, cy, radius, thickness, 0f, Mth.TWO_PI, color);
    }

    /** Part of a circle outline, from {@code start} over {@code sweep}, centred on the radius. */
    public static void arc(GuiGraphics g, float cx, float cy, float radius, float thickness, float start, float sweep, int color) {
        float half = thickness / 2f;
        // The inner radius is clamped at 0 so that a thickness over twice the radius fills in to
        // the centre. A negative inner radius would put vertices on the opposite side of the
        // centre.
        annulusSector(g, cx, cy, Math.max(0f, radius - half), radius + half, start, sweep, color);
    }

    /** The part of a ring between two radii, from {@code start} over {@code sweep}, in one color. */
    public static void annulusSector(GuiGraphics g, float cx, float cy, float rIn, float rOut, float start, float sweep, int color) {
        annulusSectorFade(g, cx, cy, rIn, rOut, start, sweep, color, color);
    }

    /**
     * As {@link #annulusSector}, with the color fading from {@code innerColor} at the inner radius
     * to {@code outerColor} at the outer one.
     */
    public static void annulusSectorFade(GuiGraphics g, float cx, float cy, float rIn, float rOut, float start, float sweep,
                                         int innerColor, int outerColor) {
        // Nothing is drawn for a zero or negative sweep, or for a ring with no width.
        if (sweep <= 0f || rOut <= rIn) return;
        // The segment count follows the sweep, capped at one full turn. A quarter turn (PI/2)
        // gives ceil(64 * 0.25) = 16 segments, and a tiny sweep still gets 1. A sweep over 2*PI is
        // drawn as just one turn.
        int segments = Math.max(1, Mth.ceil(FULL_CIRCLE_SEGMENTS * Math.min(sweep, Mth.TWO_PI) / Mth.TWO_PI));
        float step = Math.min(sweep, Mth.TWO_PI) / segments;
        Matrix4f pose = g.pose().last().pose();
        VertexConsumer buffer = g.bufferSource().getBuffer(RenderType.gui());
        for (int i = 0; i < segments; i++) {
            float a0 = start + step * i;
            float a1 = a0 + step;
            // Each segment adds four vertices, inner-outer-outer-inner, which form one quad of the
            // gui render type.
            vertex(buffer, pose, cx, cy, rIn, a0, innerColor);
            vertex(buffer, pose, cx, cy, rOut, a0, outerColor);
            vertex(buffer, pose, cx, cy, rOut, a1, outerColor);
            vertex(buffer, pose, cx, cy, rIn, a1, innerColor);
        }
    }

    /** A straight band along {@code angle} from radius {@code rFrom} to {@code rTo}. */
    public static void ray(GuiGraphics g, float cx, float cy, float rFrom, float rTo, float angle, float thickness, int color) {
        float dx = Mth.sin(angle);
        // Screen y grows downward, so y uses -cos. Angle 0 points up, and PI/2 gives (1, 0), to
        // the right, so angles run clockwise as in vertex().
        float dy = -Mth.cos(angle);
        // The side offset is perpendicular to the ray, half the thickness each way.
        float sx = -dy * thickness / 2f;
        float sy = dx * thickness / 2f;
        float x0 = cx + dx * rFrom;
        float y0 = cy + dy * rFrom;
        float x1 = cx + dx * rTo;
        float y1 = cy + dy * rTo;
        Matrix4f pose = g.pose().last().pose();
        VertexConsumer buffer = g.bufferSource().getBuffer(RenderType.gui());
        buffer.addVertex(pose, x0 - sx, y0 - sy, 0f).setColor(color);
        buffer.addVertex(pose, x1 - sx, y1 - sy, 0f).setColor(color);
        buffer.addVertex(pose, x1 + sx, y1 + sy, 0f).setColor(color);
        buffer.addVertex(pose, x0 + sx, y0 + sy, 0f).setColor(color);
    }

    private static void vertex(VertexConsumer buffer, Matrix4f pose, float cx, float cy, float radius, float angle, int color) {
        buffer.addVertex(pose, cx + Mth.sin(angle) * radius, cy - Mth.cos(angle) * radius, 0f).setColor(color);
    }
}
