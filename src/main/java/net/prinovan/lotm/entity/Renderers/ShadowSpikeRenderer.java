package net.prinovan.lotm.entity.Renderers;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;
import net.prinovan.lotm.entity.ShadowSpikeEntity;
import net.prinovan.lotm.util.LOTMRenderTypes;

import org.jetbrains.annotations.NotNull;
import org.joml.Matrix4f;

/// Custom renderer for {@link ShadowSpikeEntity}: the spike's path is rendered as a TUBE — a ring
/// of faces swept along the path, so it reads as a solid 3D column rather than a flat sheet. Three
/// passes: a wide faint halo and a narrower bright core on the lightning (no-cull) buffer, plus a
/// dark body on a translucent no-cull buffer.
///
/// The path is held as corners between which it is drawn linearly; while growing, the tip is
/// interpolated between the last two corners.
public class ShadowSpikeRenderer extends EntityRenderer<ShadowSpikeEntity> {

    // Faces around the tube's circumference.
    private static final int FACES = 8;

    public ShadowSpikeRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public void render(ShadowSpikeEntity entity, float entityYaw, float partialTick, @NotNull PoseStack pose, @NotNull MultiBufferSource buffers, int packedLight) {
        float alpha = entity.alpha(partialTick);
        // Nothing is drawn when the spike is fully faded or has no thickness.
        if (alpha <= 0f || entity.getThickness() <= 0f) {
            return;
        }

        List<Vec3> drawn = corners(entity, partialTick);
        // At least two points are needed to form a single tube segment.
        if (drawn.size() < 2) {
            return;
        }

        pose.pushPose();
        // The path's corner points are in WORLD coordinates, so cancel the entity-origin
        // translation to draw them raw.
        Vec3 origin = entity.position();
        // Cancelling the origin lets the world-space path points be passed to addVertex unchanged.
        pose.translate(-origin.x, -origin.y, -origin.z);

        // Halo: wide, grey, low alpha.
        VertexConsumer haloVc = buffers.getBuffer(LOTMRenderTypes.lightningNoCull());
        // The halo and core share one buffer; their alphas peak at 28 and 60 out of 255.
        tube(haloVc, pose, entity, drawn, 1.9f, 120, 120, 135, (int) (alpha * 28f));
        // Core: narrower, white, faint.
        tube(haloVc, pose, entity, drawn, 1.25f, 255, 255, 255, (int) (alpha * 60f));

        // Body: the dark tube itself at full alpha.
        VertexConsumer lineVc = buffers.getBuffer(LOTMRenderTypes.positionColorTranslucentNoCull());
        // The body's alpha follows the spike's alpha directly, so it is opaque at alpha 1.
        tube(lineVc, pose, entity, drawn, 1.00f, 4, 0, 10, (int) (alpha * 255f));

        pose.popPose();

        super.render(entity, entityYaw, partialTick, pose, buffers, packedLight);
    }

    /// The corner points to draw: all committed corners plus a tip that, while growing, is
    /// interpolated between the last two path points.
    private List<Vec3> corners(ShadowSpikeEntity entity, float partialTick) {
        List<Vec3> path = entity.getPath();
        if (path.size() < 2) {
            // Below two points, the raw path is returned with no tip interpolation, and render
            // then draws nothing.
            return path;
        }
        List<Vec3> out = new ArrayList<>(path.subList(0, path.size() - 1));
        Vec3 from = path.get(path.size() - 2);
        Vec3 committed = path.get(path.size() - 1);
        // While growing, the tip slides from the previous point toward the newest one as
        // partialTick goes from 0 to 1.
        out.add(entity.isGrowing() ? from.lerp(committed, partialTick) : committed);
        return out;
    }

    /// Draws a tapered tube along [path]: rings of [FACES] points swept along the centreline with a
    /// per-index parallel-transported frame (no twisting).
    private void tube(VertexConsumer vc, PoseStack pose, ShadowSpikeEntity entity, List<Vec3> path, float scale, int r, int gr, int b, int a) {
        Matrix4f mat = pose.last().pose();
        int n = path.size();
        Vec3[][] rings = new Vec3[n][];
        Vec3 prevNormal = null;
        for (int i = 0; i < n; i++) {
            Vec3 t = heading(path, i);
            // Later normals are the previous normal with its tangent component removed, so the
            // rings do not spin around the path.
            prevNormal = (prevNormal == null) ? sideways(t) : reproject(prevNormal, t);
            Vec3 normal = prevNormal;
            // Because t and the normal are both unit length and perpendicular, their cross product
            // is unit length and needs no normalizing.
            Vec3 binormal = t.cross(normal); // unit (both unit & perpendicular)
            // The fraction runs from 0 at the first ring to 1 at the last; n is at least 2 here,
            // so there is no division by zero.
            float radius = entity.thicknessAt((float) i / (n - 1)) * scale;
            Vec3[] ring = new Vec3[FACES];
            for (int f = 0; f < FACES; f++) {
                double ang = 2.0 * Math.PI * f / FACES;
                ring[f] = path.get(i).add(normal.scale(Math.cos(ang) * radius))
                        .add(binormal.scale(Math.sin(ang) * radius));
            }
            rings[i] = ring;
        }
        // One quad per face between each pair of consecutive rings.
        for (int i = 1; i < n; i++) {
            Vec3[] a0 = rings[i - 1], a1 = rings[i];
            for (int f = 0; f < FACES; f++) {
                // Wraps around so the last face joins ring point 7 back to point 0.
                int nf = (f + 1) % FACES;
                vertex(vc, mat, a0[f], r, gr, b, a);
                vertex(vc, mat, a0[nf], r, gr, b, a);
                vertex(vc, mat, a1[nf], r, gr, b, a);
                vertex(vc, mat, a1[f], r, gr, b, a);
            }
        }
    }

    /// Local travel direction at corner [i]: the normalized sum of its incoming and outgoing edges.
    private Vec3 heading(List<Vec3> path, int i) {
        Vec3 d = Vec3.ZERO;
        if (i > 0) {
            d = d.add(path.get(i).subtract(path.get(i - 1)));
        }
        if (i < path.size() - 1) {
            d = d.add(path.get(i + 1).subtract(path.get(i)));
        }
        // A zero heading, from repeated points, falls back to straight down.
        return d.lengthSqr() < 1e-8 ? new Vec3(0, -1, 0) : d.normalize();
    }

    private Vec3 sideways(Vec3 tangent) {
        // Near-vertical tangents use X as the reference, so the cross product does not collapse
        // toward zero.
        Vec3 up = Math.abs(tangent.y) > 0.9 ? new Vec3(1, 0, 0) : new Vec3(0, 1, 0);
        Vec3 s = tangent.cross(up);
        return s.lengthSqr() < 1e-8 ? new Vec3(1, 0, 0) : s.normalize();
    }

    private Vec3 reproject(Vec3 prev, Vec3 tangent) {
        Vec3 n = prev.subtract(tangent.scale(tangent.dot(prev)));
        // If the previous normal is almost parallel to the new tangent, the frame is rebuilt from
        // scratch.
        return n.lengthSqr() < 1e-8 ? sideways(tangent) : n.normalize();
    }

    private void vertex(VertexConsumer vc, Matrix4f mat, Vec3 p, int r, int gr, int b, int a) {
        vc.addVertex(mat, (float) p.x, (float) p.y, (float) p.z).setColor(r, gr, b, a);
    }

    @Override
    public @NotNull ResourceLocation getTextureLocation(@NotNull ShadowSpikeEntity entity) {
        return TextureAtlas.LOCATION_BLOCKS;
    }

    @Override
    public boolean shouldRender(ShadowSpikeEntity entity, @NotNull Frustum frustum, double camX, double camY, double camZ) {
        return true;
    }
}
