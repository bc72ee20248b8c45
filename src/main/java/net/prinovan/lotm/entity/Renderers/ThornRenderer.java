/*
 * Draws a thorn entity as a tapering stem along its spine, with pale spikes set along the stem,
 * and the visible part grows with the entity's revealed length. Each entity's spine is baked once
 * into flat float arrays by the nested Geometry class. The result is cached on the entity and
 * re-baked only when the spine list or the entity id changes. Each frame, render() draws the stem
 * up to the revealed distance and gets back how far it drew. It then draws only the spikes that
 * lie before that distance. Past a set distance from the camera, each stem segment and each spike
 * drops to the one of its two crossed quads that faces the camera more.
 */
package net.prinovan.lotm.entity.Renderers;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.List;
import java.util.function.Function;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.phys.Vec3;
import net.prinovan.lotm.entity.ThornEntity;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Renders a thorn as two crossed, tapering quads per spine segment, with
 * bone-coloured spikes placed along its length.
 */
public class ThornRenderer extends EntityRenderer<ThornEntity> {

    private static final ResourceLocation STEM_SPRITE =
            ResourceLocation.withDefaultNamespace("block/crimson_stem");
    private static final ResourceLocation SPIKE_SPRITE =
            ResourceLocation.withDefaultNamespace("block/bone_block_side");
    /**
     * Both sprites are looked up in the block atlas, so this one render type lets the stem and the
     * spikes share a single vertex buffer each frame.
     */
    private static final RenderType RENDER_TYPE =
            RenderType.entityCutoutNoCull(InventoryMenu.BLOCK_ATLAS);

    /** The spine, baked once into flat float arrays. */
    private static final class Geometry {
        // Segments, packed 14/segment: startDist, length, originXYZ, axisXYZ,
        // rightXYZ, upXYZ.
        private final float[] segments;
        /**
         * Counts only the segments that were kept, so it can be smaller than spine.size() - 1, and
         * the tail of the segments array is then left unused.
         */
        private final int segmentCount;
        /**
         * This sum includes zero-length steps, so the taper fraction start / total runs from 0 at
         * the spine's first point to 1 at its last.
         */
        private final double total;
        // The spine list this was baked from — the cache key.
        private final List<Vec3> spine;
        /**
         * The entity id is used as the seed. It turns every spike angle by seed * 0.7 radians and
         * is also checked as part of the cache key.
         */
        private final int seed;

        /**
         * Spikes, packed 19/spike: alongDist, base XYZ, vu, vv, tip XYZ, and
         * the face normals of both quads (nu, nv).
         */
        private final float[] spikes;
        private final int spikeCount;

        // Squared distance past which a spike draws only one of its two quads.
        private static final float SPIKE_LOD_SQR = 32f * 32f;
        // Squared distance past which a stem segment draws only one of its two quads.
        private static final float STEM_LOD_SQR = 64f * 64f;

        /**
         * Precondition: the spine has at least two points, which geometry() checks before it
         * builds one of these.
         */
        Geometry(List<Vec3> spine, int seed) {
            this.spine = spine;
            this.seed = seed;
            int segs = spine.size() - 1;
            double t = 0;
            for (int i = 0; i < segs; i++) t += spine.get(i).distanceTo(spine.get(i + 1));
            this.total = t;
            float[] a = new float[segs * 14];
            int n = 0;
            double startDist = 0;
            for (int i = 0; i < segs; i++) {
                Vec3 a0 = spine.get(i);
                Vec3 a1 = spine.get(i + 1);
                double len = a0.distanceTo(a1);
                var dir = a1.subtract(a0);
                // A zero-length step gets no segment record, but startDist still advances past it
                // below, so later segments keep their true distance along the spine.
                if (dir.lengthSqr() >= 1e-10) {
                    Vec3 axis = dir.normalize();
                    Vec3 right = perpendicular(axis);
                    Vec3 up = axis.cross(right).normalize();
                    int b = n * 14;
                    a[b]     = (float) startDist;
                    a[b + 1] = (float) len;
                    put(a, b + 2, a0);
                    put(a, b + 5, axis);
                    put(a, b + 8, right);
                    put(a, b + 11, up);
                    n++;
                }
                startDist += len;
            }
            this.segments = a;
            this.segmentCount = n;

            // Spikes every 1.2 blocks, starting 0.6 along the spine.
            int maxSpikes = Math.max(0, (int) Math.ceil((t - 0.6) / 1.2) + 1);
            float[] sp = new float[maxSpikes * 19];
            int sn = 0;
            double sd = 0.6;
            double acc = 0;
            int segIdx = 0, spikeIdx = 0;
            // Walks the spike distance sd and the segment cursor forward together. acc holds the
            // distance at which segment segIdx starts.
            while (sd < t && segIdx < segs && sn < maxSpikes) {
                Vec3 s0 = spine.get(segIdx);
                Vec3 s1 = spine.get(segIdx + 1);
                double len = s0.distanceTo(s1);
                // When sd lies beyond the end of this segment, the loop moves to the next segment
                // without using up a spike.
                if (sd > acc + len) {
                    acc += len;
                    segIdx++;
                    continue;
                }
                // On a segment shorter than 1e-5, the spike slot is skipped, but sd and spikeIdx
                // still advance, so the spikes after it keep their spacing and angles.
                if (len >= 1e-5) {
                    Vec3 axis = s1.subtract(s0).scale(1.0 / len);
                    Vec3 at = s0.add(axis.scale(sd - acc));
                    Vec3 right = perpendicular(axis);
                    Vec3 up = axis.cross(right).normalize();
                    // A step of 2.4 radians between spikes spreads them around the stem instead of
                    // lining them up on one side.
                    double angle = spikeIdx * 2.4 + seed * 0.7;
                    Vec3 radial = right.scale(Math.cos(angle)).add(up.scale(Math.sin(angle)));
                    // Uses the same taper as the stem radius, so the spike base sits on the stem
                    // surface at that distance.
                    float baseHalfWidth = Mth.lerp((float) (sd / t), 0.35f, 0.14f);
                    // The tip stands 0.30 out past the stem surface and leans 0.15 toward the
                    // spine's far end.
                    Vec3 tip = at.add(radial.scale(baseHalfWidth + 0.30)).add(axis.scale(0.15));
                    Vec3 vu = axis.scale(0.10);
                    // vu runs along the axis and vv runs across both the axis and the radial
                    // direction. Each one gives a base half-width of 0.10 for one of the two
                    // crossed spike quads.
                    Vec3 vv = radial.cross(axis).normalize().scale(0.10);
                    Vec3 tipDir = tip.subtract(at);
                    // These are the normals of the two spike quads. drawSpikes compares them
                    // against the camera direction to pick one quad when the spike is far away.
                    Vec3 nu = vu.cross(tipDir).normalize();
                    Vec3 nv = vv.cross(tipDir).normalize();
                    int b = sn * 19;
                    sp[b] = (float) sd;
                    put(sp, b + 1, at);
                    put(sp, b + 4, vu);
                    put(sp, b + 7, vv);
                    put(sp, b + 10, tip);
                    put(sp, b + 13, nu);
                    put(sp, b + 16, nv);
                    sn++;
                }
                sd += 1.2;
                spikeIdx++;
            }
            this.spikes = sp;
            this.spikeCount = sn;
        }

        /**
         * Emits stem quads up to the distance reveal along the spine and returns the distance
         * actually covered, which is capped at the total length.
         */
        double drawStem(VertexConsumer vc, Matrix4f mat, Vector3f n, int light,
                        TextureAtlasSprite tex, double reveal, float camX, float camY, float camZ) {
            float u0 = tex.getU0();
            float u1 = tex.getU1();
            float v0 = tex.getV0();
            float v1 = tex.getV1();
            float tot = (float) total;
            for (int i = 0; i < segmentCount; i++) {
                int b = i * 14;
                float start = segments[b];
                // Segment starts only grow along the array, so the first segment that starts at or
                // past reveal ends the loop.
                if (start >= reveal) break;
                // The segment that holds the reveal point is cut short there, so the stem grows
                // smoothly within a segment.
                float len = (float) Math.min(segments[b + 1], reveal - start);
                float ox = segments[b + 2], oy = segments[b + 3], oz = segments[b + 4];
                float ax = segments[b + 5], ay = segments[b + 6], az = segments[b + 7];
                float rx = segments[b + 8], ry = segments[b + 9], rz = segments[b + 10];
                float ux = segments[b + 11], uy = segments[b + 12], uz = segments[b + 13];
                float ex = ox + ax * len, ey = oy + ay * len, ez = oz + az * len;
                // The radius tapers from 0.35 to 0.14 over the whole spine. For example, with a
                // total of 6 and start 3, the radius is 0.35 + 0.5 * (0.14 - 0.35) = 0.245.
                float rad0 = Mth.lerp(start / tot, 0.35f, 0.14f);
                float rad1 = Mth.lerp((start + len) / tot, 0.35f, 0.14f);
                // LOD: within reach draw both crossed quads; past it, only the
                // one that faces the camera more.
                float cdx = (ox + ex) * 0.5f - camX;
                float cdy = (oy + ey) * 0.5f - camY;
                float cdz = (oz + ez) * 0.5f - camZ;
                boolean near = cdx * cdx + cdy * cdy + cdz * cdz <= STEM_LOD_SQR;
                // The right-quad spans the axis and right, so its face normal is up. If the view
                // direction lines up more with up than with right, that quad faces the camera more
                // and is the one drawn.
                boolean side = near || Math.abs(cdx * ux + cdy * uy + cdz * uz)
                        >= Math.abs(cdx * rx + cdy * ry + cdz * rz);
                if (near || side) {
                    quad(vc, mat, n, light, u0, u1, v0, v1,
                            95, 35, 45,
                            ox - rx * rad0, oy - ry * rad0, oz - rz * rad0,
                            ox + rx * rad0, oy + ry * rad0, oz + rz * rad0,
                            ex + rx * rad1, ey + ry * rad1, ez + rz * rad1,
                            ex - rx * rad1, ey - ry * rad1, ez - rz * rad1);
                }
                if (near || !side) {
                    quad(vc, mat, n, light, u0, u1, v0, v1,
                            95, 35, 45,
                            ox - ux * rad0, oy - uy * rad0, oz - uz * rad0,
                            ox + ux * rad0, oy + uy * rad0, oz + uz * rad0,
                            ex + ux * rad1, ey + uy * rad1, ez + uz * rad1,
                            ex - ux * rad1, ey - uy * rad1, ez - uz * rad1);
                }
            }
            // The spikes use this value as their growth limit, so no spike appears past the drawn
            // stem.
            return Math.min(reveal, total);
        }

        /**
         * Emits each spike that lies before grown as two crossed triangles that meet at its tip.
         */
        void drawSpikes(VertexConsumer vc, Matrix4f mat, Vector3f n, int light,
                        TextureAtlasSprite tex, double grown, float camX, float camY, float camZ) {
            float u0 = tex.getU0();
            float u1 = tex.getU1();
            float v0 = tex.getV0();
            float v1 = tex.getV1();
            for (int i = 0; i < spikeCount; i++) {
                int b = i * 19;
                // Spikes are stored in order of rising distance along the spine, so the first one
                // at or past grown ends the loop.
                if (spikes[b] >= grown) break;
                float baseX = spikes[b + 1], baseY = spikes[b + 2], baseZ = spikes[b + 3];
                float tipX = spikes[b + 10], tipY = spikes[b + 11], tipZ = spikes[b + 12];
                boolean near = true;
                boolean side = true;
                float cdx = baseX - camX;
                float cdy = baseY - camY;
                float cdz = baseZ - camZ;
                // Within 32 blocks both quads are drawn. Beyond that, only the quad whose normal
                // lines up more with the view direction is drawn.
                if (cdx * cdx + cdy * cdy + cdz * cdz > SPIKE_LOD_SQR) {
                    near = false;
                    side = Math.abs(cdx * spikes[b + 13] + cdy * spikes[b + 14] + cdz * spikes[b + 15])
                            >= Math.abs(cdx * spikes[b + 16] + cdy * spikes[b + 17] + cdz * spikes[b + 18]);
                }
                // Both top corners are the tip, so each quad collapses into a triangle with its
                // base centred on the stem.
                if (near || side) quad(vc, mat, n, light, u0, u1, v0, v1,
                        225, 215, 190,
                        baseX - spikes[b + 4], baseY - spikes[b + 5], baseZ - spikes[b + 6],
                        baseX + spikes[b + 4], baseY + spikes[b + 5], baseZ + spikes[b + 6],
                        tipX, tipY, tipZ, tipX, tipY, tipZ);
                if (near || !side) quad(vc, mat, n, light, u0, u1, v0, v1,
                        225, 215, 190,
                        baseX - spikes[b + 7], baseY - spikes[b + 8], baseZ - spikes[b + 9],
                        baseX + spikes[b + 7], baseY + spikes[b + 8], baseZ + spikes[b + 9],
                        tipX, tipY, tipZ, tipX, tipY, tipZ);
            }
        }

        private static void put(float[] a, int i, Vec3 v) {
            a[i] = (float) v.x;
            a[i + 1] = (float) v.y;
            a[i + 2] = (float) v.z;
        }
    }

    public ThornRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public void render(ThornEntity entity, float yaw, float partialTick,
                       PoseStack poseStack, MultiBufferSource buffers, int light) {
        // A null result means the spine has fewer than two points, and then nothing of the thorn
        // is drawn.
        Geometry geo = geometry(entity);
        if (geo != null) {
            double reveal = entity.revealedLength(partialTick);
            var pose = poseStack.last();
            Matrix4f mat = pose.pose();
            // The pose's up normal is computed once here and shared by every vertex of the stem
            // and the spikes.
            Vector3f n = pose.transformNormal(0f, 1f, 0f, new Vector3f());
            // Camera position relative to the entity, for the LOD checks.
            Vec3 camOff = entityRenderDispatcher.camera.getPosition()
                    .subtract(entity.getPosition(partialTick));
            float camX = (float) camOff.x, camY = (float) camOff.y, camZ = (float) camOff.z;
            Function<ResourceLocation, TextureAtlasSprite> atlas = Minecraft.getInstance()
                    .getTextureAtlas(InventoryMenu.BLOCK_ATLAS);
            VertexConsumer vc = buffers.getBuffer(RENDER_TYPE);
            // Spike growth is limited by the length the stem actually drew, not by the raw reveal
            // value.
            double drawn = geo.drawStem(vc, mat, n, light, atlas.apply(STEM_SPRITE), reveal, camX, camY, camZ);
            geo.drawSpikes(vc, mat, n, light, atlas.apply(SPIKE_SPRITE), drawn, camX, camY, camZ);
        }
        // The base render runs on every path, including when there is no geometry.
        super.render(entity, yaw, partialTick, poseStack, buffers, light);
    }

    /** Bake the spine once; re-bake when the entity holds a different spine list. */
    private static Geometry geometry(ThornEntity entity) {
        List<Vec3> spine = entity.getSpine();
        if (spine.size() < 2) return null;
        if (entity.getRenderCache() instanceof Geometry g
                && g.spine == spine && g.seed == entity.getId()) return g;
        Geometry g = new Geometry(spine, entity.getId());
        entity.setRenderCache(g);
        return g;
    }

    @Override
    public boolean shouldRender(ThornEntity entity, Frustum frustum,
                                double camX, double camY, double camZ) {
        // The spine can reach well outside the entity's bounding box.
        return frustum.isVisible(entity.spineBounds().inflate(1.0));
    }

    @Override
    public ResourceLocation getTextureLocation(ThornEntity entity) {
        return InventoryMenu.BLOCK_ATLAS;
    }

    private static Vec3 perpendicular(Vec3 axis) {
        // Crossing with world up gives a side vector. For a nearly vertical axis, that product is
        // close to zero, so the X axis is used instead.
        Vec3 p = axis.cross(new Vec3(0, 1, 0));
        if (p.lengthSqr() < 1e-6) p = axis.cross(new Vec3(1, 0, 0));
        return p.normalize();
    }

    // One textured quad, corners a-b-c-d in order.
    private static void quad(VertexConsumer vc, Matrix4f mat, Vector3f n, int light,
                             float u0, float u1, float v0, float v1, int r, int g, int b,
                             float ax, float ay, float az, float bx, float by, float bz,
                             float cx, float cy, float cz, float dx, float dy, float dz) {
        // The whole sprite is mapped onto the quad, with a and b taking the bottom edge at v1 and
        // c and d taking the top edge at v0.
        vertex(vc, mat, n, light, ax, ay, az, u0, v1, r, g, b);
        vertex(vc, mat, n, light, bx, by, bz, u1, v1, r, g, b);
        vertex(vc, mat, n, light, cx, cy, cz, u1, v0, r, g, b);
        vertex(vc, mat, n, light, dx, dy, dz, u0, v0, r, g, b);
    }

    @SuppressWarnings("deprecation")
    private static void vertex(VertexConsumer vc, Matrix4f mat, Vector3f n, int light,
                               float x, float y, float z, float u, float v, int r, int g, int b) {
        vc.addVertex(mat, x, y, z)
                .setColor(r, g, b, 0xFF)
                .setUv(u, v)
                .setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(light)
                .setNormal(n.x, n.y, n.z);
    }
}
