/*
 * Draws a BlackEntity as a jagged rift: a wandering spine of ribbon segments with three forks,
 * filled with nebula colour and twinkling stars, then edged with layered glowing rims. render()
 * builds the point arrays in a rotated, centred pose and passes them to fill(), stars() and
 * edges(), which lay flat geometry in the z = 0 plane. Random generators seeded by the entity id
 * keep the shape the same from frame to frame, while its width follows an open factor that rises
 * and falls with age. When the camera entity owns the rift, it is drawn dimmed and translucent.
 */
package net.prinovan.lotm.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.prinovan.lotm.entity.BlackEntity;
import net.prinovan.lotm.init.CustomRenderType;
import net.prinovan.lotm.util.LOTMRenderTypes;

import org.joml.Matrix4f;
import org.joml.Quaternionf;

/** ragged nebula rips in the fabric of space */
public final class SpaceCrackRenderer {
    private static final int POINTS = 16;

    private SpaceCrackRenderer() {}

    public static void render(BlackEntity e, float pt, PoseStack pose, MultiBufferSource buffers) {
        Minecraft mc = Minecraft.getInstance();
        // rips tear open and knit shut around their lifespan
        float age = e.tickCount + pt;
        // life is floored at 20 ticks.
        float life = Math.max(20, e.getMaxLife());
        float tearIn = Mth.clamp(age / 10f, 0f, 1f);
        float tearOut = Mth.clamp((life - age) / 14f, 0f, 1f);
        // each ramp eases out as 1 - (1 - x)^2, e.g. age 5 gives tearIn 0.5 and 0.75; returning
        // before pushPose leaves the pose stack untouched.
        float open = (1 - (1 - tearIn) * (1 - tearIn)) * (1 - (1 - tearOut) * (1 - tearOut));
        if (open <= 0.001f) return;

        // the maker sees their own rips faint and translucent
        boolean mine = e.getOwner() != null && e.getOwner() == mc.getCameraEntity();
        int alpha = mine ? 150 : 255;
        float dim = mine ? 0.35f : 1f;
        float w = e.getWidth();
        float h = e.getHeight() * 1.15f;
        float time = (e.level().getGameTime() + pt) / 20f + e.getId() * 0.29f;

        // the translate after mulPose lifts by half the height along the rotated up axis, and
        // spine y spans -h/2..h/2 about that point.
        Quaternionf rot = new Quaternionf()
                .rotateY((float) Math.toRadians(-e.getCustomYaw()))
                .rotateX((float) Math.toRadians(e.getCustomPitch()))
                .rotateZ((float) Math.toRadians(e.getCustomRoll()));

        pose.pushPose();
        pose.mulPose(rot);
        pose.translate(0, e.getHeight() / 2f, 0);

        var poseMat = pose.last().pose();
        // the spine, then the forks, draw from this seeded generator in a fixed order, so adding
        // or removing a draw reshapes everything after it.
        RandomSource rand = RandomSource.create(e.getId() * 341873128712L + 132897987541L);

        // crack spine: a wandering line of ribbon segments
        float[] cx = new float[POINTS], cy = new float[POINTS], cw = new float[POINTS];
        float offX = 0;
        for (int i = 0; i < POINTS; i++) {
            float t = (float) i / (POINTS - 1);
            // a damped walk keeping 0.4 of the last offset plus up to ±0.15 w; sin(t π) pins both
            // ends to x = 0.
            offX = offX * 0.4f + (rand.nextFloat() - 0.5f) * 0.3f * w;
            cx[i] = offX * Mth.sin(t * Mth.PI);
            cy[i] = (t - 0.5f) * h;
            // cw is a half-width, zero at the ends and widest mid-spine; at t 0.5 with open 1 and
            // w 1 it is 0.12..0.2.
            cw[i] = open * w * 0.2f * (float) Math.pow(Mth.sin(t * Mth.PI), 0.7) * (0.6f + 0.4f * rand.nextFloat());
        }
        // a few forks peeling off the spine
        int branches = 3, bLen = 5;
        float[][] bx = new float[branches][bLen], by = new float[branches][bLen], bw = new float[branches][bLen];
        for (int b = 0; b < branches; b++) {
            // start lands in 3..12, keeping forks off the three points at each end.
            int start = 3 + rand.nextInt(POINTS - 6);
            float dir = rand.nextBoolean() ? 1 : -1;
            float blen = h * (0.12f + 0.12f * rand.nextFloat());
            for (int i = 0; i < bLen; i++) {
                float t = i / (bLen - 1f);
                bx[b][i] = cx[start] + dir * t * blen * 0.8f + (rand.nextFloat() - 0.5f) * 0.12f * w * t;
                by[b][i] = cy[start] + t * blen * (rand.nextFloat() - 0.3f);
                bw[b][i] = cw[start] * 0.35f * (1 - t);
            }
        }

        // the translucent type lets alpha 150 show for the owner.
        VertexConsumer void_ = buffers.getBuffer(mine ? CustomRenderType.getMercuryTranslucent() : CustomRenderType.getMercury());
        fill(void_, poseMat, cx, cy, cw, POINTS, alpha, dim, time);
        for (int b = 0; b < branches; b++) {
            fill(void_, poseMat, bx[b], by[b], bw[b], bLen, alpha, dim, time);
        }
        stars(void_, poseMat, e.getId(), cx, cy, cw, alpha, dim, time);

        // rim light: bright core, orange mid, dim violet outer glow,
        // in the lightning render pass
        VertexConsumer glow = buffers.getBuffer(LOTMRenderTypes.lightningNoCull());
        for (int b = 0; b < branches; b++) {
            // forks pass half the width for a narrower glow.
            edges(glow, poseMat, bx[b], by[b], bw[b], bLen, open, w * 0.5f);
        }
        edges(glow, poseMat, cx, cy, cw, POINTS, open, w);

        pose.popPose();
    }

    private static void fill(VertexConsumer buffer, Matrix4f pose, float[] px, float[] py, float[] pw, int n, int alpha, float dim, float time) {
        // each of the n - 1 segments is two triangles; both vertices at one end share the colour
        // sampled at that centreline point.
        for (int i = 0; i < n - 1; i++) {
            float ax0 = px[i] - pw[i], ax1 = px[i] + pw[i];
            float bx0 = px[i + 1] - pw[i + 1], bx1 = px[i + 1] + pw[i + 1];
            int ca = SpaceRenderer.nebula(px[i], py[i], 0, time, dim, 0);
            int cb = SpaceRenderer.nebula(px[i + 1], py[i + 1], 0, time, dim, 0);
            vertex(buffer, pose, ax0, py[i], ca, alpha);
            vertex(buffer, pose, ax1, py[i], ca, alpha);
            vertex(buffer, pose, bx1, py[i + 1], cb, alpha);
            vertex(buffer, pose, ax0, py[i], ca, alpha);
            vertex(buffer, pose, bx1, py[i + 1], cb, alpha);
            vertex(buffer, pose, bx0, py[i + 1], cb, alpha);
        }
    }

    private static void vertex(VertexConsumer buffer, Matrix4f pose, float x, float y, int rgb, int alpha) {
        buffer.addVertex(pose, x, y, 0).setColor((rgb >> 16) & 255, (rgb >> 8) & 255, rgb & 255, alpha);
    }

    /**
     * little stars set in the rift, each twinkling at its own rate. their size
     * is capped by the rift's width, so they shrink away as it closes
     */
    private static void stars(VertexConsumer buffer, Matrix4f pose, int seed, float[] px, float[] py, float[] pw, int alpha, float dim, float time) {
        // a separate seeded generator keeps stars fixed without shifting the shape's draws.
        RandomSource rand = RandomSource.create(seed * 912367L + 77L);
        // interior points only, two stars each, so at most 28.
        for (int i = 1; i < POINTS - 1; i++) {
            for (int s = 0; s < 2; s++) {
                float off = (rand.nextFloat() * 2 - 1) * 0.7f;
                float rate = 1.5f + rand.nextFloat() * 4f;
                // brightness swings between 0.1 and 1.0 times dim, at a rate of 1.5..5.5 with a
                // random phase.
                float bright = (0.55f + 0.45f * Mth.sin(time * rate + rand.nextFloat() * Mth.TWO_PI)) * dim;
                // multiplying two draws skews size toward 0.02, and the cap of a quarter of the
                // half-width shrinks stars as the rift closes; half-width 0.01 caps at 0.0025,
                // under the cutoff, so that star is skipped.
                float size = Math.min(pw[i] * 0.25f, 0.02f + rand.nextFloat() * rand.nextFloat() * 0.06f);
                if (size <= 0.004f) continue;
                int c = (int) (255 * bright);
                SpaceRenderer.star(buffer, pose, px[i] + off * pw[i], py[i] + (rand.nextFloat() - 0.5f) * 0.5f, 0, size, c, c, c, alpha);
            }
        }
    }

    private static void edges(VertexConsumer buffer, Matrix4f pose, float[] px, float[] py, float[] pw, int n, float open, float w) {
        // w 1 gives a glow of 0.18, and a fork (w 0.5) gives 0.13.
        float glow = w * 0.1f + 0.08f;
        // edges burn brighter while the rip is still opening or closing
        float intensity = 0.6f + 0.4f * (1 - open);
        // side -1 and 1 are the left and right edges, offset outward by the local half-width.
        for (int side = -1; side <= 1; side += 2) {
            for (int i = 0; i < n - 1; i++) {
                float ax = px[i] + side * pw[i], bx = px[i + 1] + side * pw[i + 1];
                // layered rims: a bright hairline along the fill's edge,
                // a wider orange bloom, and a faint wide violet haze
                band(buffer, pose, ax, py[i], bx, py[i + 1], side * glow * 0.25f, 0xFFF0DC, (int) (230 * intensity));
                band(buffer, pose, ax, py[i], bx, py[i + 1], side * glow, 0xF86F51, (int) (170 * intensity));
                band(buffer, pose, ax, py[i], bx, py[i + 1], side * glow * 2.2f, 0x66487A, (int) (110 * intensity));
            }
        }
    }

    /**
     * a quad solid along the edge and fading to alpha 0 at the x offset d, whose sign points it
     * outward; the offset is horizontal, not perpendicular to the segment.
     */
    private static void band(VertexConsumer buffer, Matrix4f pose, float ax, float ay, float bx, float by, float d, int rgb, int alpha) {
        int r = (rgb >> 16) & 255, g = (rgb >> 8) & 255, b = rgb & 255;
        alpha = Mth.clamp(alpha, 0, 255);
        buffer.addVertex(pose, ax, ay, 0).setColor(r, g, b, alpha);
        buffer.addVertex(pose, ax + d, ay, 0).setColor(r, g, b, 0);
        buffer.addVertex(pose, bx + d, by, 0).setColor(r, g, b, 0);
        buffer.addVertex(pose, bx, by, 0).setColor(r, g, b, alpha);
    }
}
