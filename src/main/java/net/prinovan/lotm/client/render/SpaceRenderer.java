/*
 * Draws a BlackEntity's Space form in its rotated local frame: a wobbling ellipsoid shell coloured
 * per vertex by a nebula function with a view-dependent rim, plus a seeded cluster of star crosses
 * inside it. render works out the radii, the rotation, an animation clock and the camera position
 * in shell-local coordinates. It then pushes one pose and hands these to shell and stars, which
 * both write triangles into the same vertex consumer. The shared icosphere mesh is only read here;
 * all per-frame positions and colours live in local arrays.
 */
package net.prinovan.lotm.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.Vec3;
import net.prinovan.lotm.entity.BlackEntity;
import net.prinovan.lotm.init.CustomRenderType;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/** The Space form: a starfield inside a slowly boiling shell with a bright rim. */
public final class SpaceRenderer {

    /**
     * Built once when the class loads and shared by every render call; shell reads its normals as
     * x,y,z triples of directions that get scaled by the radii, and its triangles as index triples
     * into those vertices.
     */
    private static final MercuryFormRenderer.Mesh MESH = MercuryFormRenderer.Mesh.icosphere(3);

    private SpaceRenderer() {}

    public static void render(BlackEntity entity, float partialTick, PoseStack poseStack, MultiBufferSource buffers) {
        Minecraft mc = Minecraft.getInstance();
        // When the camera entity is the owner, the shell is drawn translucent at alpha 150 with
        // its cloud colour dimmed to 0.35, and the stars to 0.6; every other viewer gets alpha 255
        // at full brightness.
        boolean maker = entity.getOwner() != null && entity.getOwner() == mc.getCameraEntity();
        int alpha = maker ? 150 : 255;
        float shade = maker ? 0.35f : 1.0f;
        VertexConsumer vc = buffers.getBuffer(maker ? CustomRenderType.getMercuryTranslucent()
                : CustomRenderType.getMercury());

        // Half of each entity dimension becomes the ellipsoid radius on that axis, so a 4-wide
        // entity gives rx = 2.
        float rx = entity.getWidth() / 2f;
        float ry = entity.getHeight() / 2f;
        float rz = entity.getLength() / 2f;

        // Applied as yaw about Y, then pitch about X, then roll about Z; the same quaternion
        // drives the pose below and, conjugated, maps the camera into the shell's frame.
        Quaternionf rot = new Quaternionf()
                .rotateY((float) Math.toRadians(-entity.getCustomYaw()))
                .rotateX((float) Math.toRadians(entity.getCustomPitch()))
                .rotateZ((float) Math.toRadians(entity.getCustomRoll()));

        // The shell's centre sits ry above the entity position along the rotated up axis, matching
        // the translate after mulPose, which is why ry is subtracted after un-rotating the offset.
        Vec3 camOffset = mc.gameRenderer.getMainCamera().getPosition()
                .subtract(entity.getPosition(partialTick));
        // Camera position in the shell's local frame, relative to its centre.
        Vector3f camView = new Quaternionf(rot).conjugate().transform(new Vector3f(
                (float) camOffset.x, (float) camOffset.y, (float) camOffset.z)).sub(0, ry, 0);

        // Game ticks become seconds (20 per second), shifted by 0.29 s per entity id so separate
        // shells animate out of phase; id 10 runs 2.9 s ahead.
        float time = (entity.level().getGameTime() + partialTick) / 20f + entity.getId() * 0.29f;

        // The rotation is applied before the lift by ry, so the lift happens along the entity's
        // own up axis; popPose at the end must pair with this push.
        poseStack.pushPose();
        poseStack.mulPose(rot);
        poseStack.translate(0, ry, 0);
        Matrix4f pose = poseStack.last().pose();

        shell(vc, pose, alpha, shade, time, rx, ry, rz, camView);
        stars(vc, pose, entity.getId(), alpha, maker ? 0.6f : 1.0f, time, rx, ry, rz);
        poseStack.popPose();
    }

    /** One colour per vertex; back faces are culled via the winding normal. */
    private static void shell(VertexConsumer vc, Matrix4f pose, int alpha, float shade, float time,
                              float rx, float ry, float rz, Vector3f camView) {
        float[] normals = MESH.normals();
        int vertexCount = normals.length / 3;
        float[] px = new float[vertexCount * 3];
        int[] vertexColor = new int[vertexCount];

        // Each vertex is displaced and coloured once here, so triangles sharing a vertex reuse the
        // same position and colour.
        for (int v = 0; v < vertexCount; v++) {
            float x = normals[v * 3];
            float y = normals[v * 3 + 1];
            float z = normals[v * 3 + 2];

            // The three amplitudes sum to 0.15, so scale stays between 0.85 and 1.15 of the
            // ellipsoid radius.
            float wave = 0.06f * Mth.sin(3.0f * x + time * 2.2f) * Mth.sin(3.0f * y - time * 1.7f)
                    + 0.05f * Mth.sin(4.0f * z + 2.0f * x + time * 2.6f)
                    + 0.04f * Mth.sin(6.0f * y + time * 3.1f);
            float scale = 1.0f + wave;

            float ox = x * rx * scale;
            float oy = y * ry * scale;
            float oz = z * rz * scale;
            px[v * 3] = ox;
            px[v * 3 + 1] = oy;
            px[v * 3 + 2] = oz;

            // Surface normal of the scaled (non-uniform) ellipsoid: gradient direction.
            float gx = x / Math.max(rx, 0.01f);
            float gy = y / Math.max(ry, 0.01f);
            float gz = z / Math.max(rz, 0.01f);
            // gl is the gradient length; the gradient is not normalised here but divided out in
            // facing, and it ignores the wave, so the rim follows the plain ellipsoid rather than
            // the bulges.
            float gl = Mth.sqrt(gx * gx + gy * gy + gz * gz);
            // Camera-dependent rim glow: brightest where the surface turns away from the viewer.
            float vx = camView.x - ox, vy = camView.y - oy, vz = camView.z - oz;
            // The floor of 0.001 avoids dividing by zero when the camera sits exactly on a vertex.
            float vl = Math.max(0.001f, Mth.sqrt(vx * vx + vy * vy + vz * vz));
            // facing is the absolute cosine between surface normal and view ray, and the cube
            // sharpens the rim: facing 0.5 gives rim 0.125, while an edge-on vertex with facing 0
            // gives rim 1.
            float facing = Math.abs((gx * vx + gy * vy + gz * vz) / (gl * vl));
            float rim = 1.0f - facing;
            rim = rim * rim * rim;

            vertexColor[v] = nebula(ox, oy, oz, time, shade, rim);
        }

        int[] indices = MESH.triangles();
        for (int t = 0; t < indices.length; t += 3) {
            int i0 = indices[t] * 3;
            int i1 = indices[t + 1] * 3;
            int i2 = indices[t + 2] * 3;

            float ux = px[i1] - px[i0], uy = px[i1 + 1] - px[i0 + 1], uz = px[i1 + 2] - px[i0 + 2];
            float vx = px[i2] - px[i0], vy = px[i2 + 1] - px[i0 + 1], vz = px[i2 + 2] - px[i0 + 2];
            // Cross product of the two edges from vertex 0 gives the face normal in the triangle's
            // winding; the wave can flip that winding relative to the centre, hence the sign check
            // below.
            float nx = uy * vz - uz * vy;
            float ny = uz * vx - ux * vz;
            float nz = ux * vy - uy * vx;
            float cx = (px[i0] + px[i1] + px[i2]) / 3f;
            float cy = (px[i0 + 1] + px[i1 + 1] + px[i2 + 1]) / 3f;
            float cz = (px[i0 + 2] + px[i1 + 2] + px[i2 + 2]) / 3f;
            // Reorient the bulge-deformed face so its normal points away from the centre.
            float outward = Math.signum(nx * cx + ny * cy + nz * cz);
            float toCamX = cx - camView.x, toCamY = cy - camView.y, toCamZ = cz - camView.z;
            // With toCam running from camera to centroid, a positive product means the outward
            // normal points away from the viewer; only those faces are emitted, and faces turned
            // toward the camera, zero-area faces and faces whose normal is perpendicular to the
            // centre ray are skipped.
            if ((nx * toCamX + ny * toCamY + nz * toCamZ) * outward <= 0.0f) {
                continue;
            }
            // The i values are already multiplied by 3 for px, so dividing by 3 recovers the
            // vertex index for its colour.
            for (int i : new int[]{i0, i1, i2}) {
                int c = vertexColor[i / 3];
                vc.addVertex(pose, px[i], px[i + 1], px[i + 2])
                        .setColor((c >> 16) & 0xFF, (c >> 8) & 0xFF, c & 0xFF, alpha);
            }
        }
    }

    /** Nebula colour: violet clouds with teal veils and a bluish rim glow. Packed RGB. */
    static int nebula(float x, float y, float z, float time, float shade, float rim) {
        // a ranges over about -2..2 and b over -1..1, so lilac clamps to 0..1 and gold tops out at
        // 0.35.
        float a = Mth.sin(x * 0.55f + time * 0.3f) * Mth.sin(y * 0.5f - time * 0.22f)
                + Mth.sin(z * 0.65f + x * 0.3f + time * 0.18f);
        float b = Mth.sin(y * 0.8f + z * 0.4f - time * 0.27f) * Mth.cos(x * 0.7f + time * 0.2f);
        float lilac = Mth.clamp(a * 0.35f + 0.3f, 0f, 1f);
        float gold = Mth.clamp(b * 0.5f - 0.15f, 0f, 1f);
        // shade scales only the cloud terms, while the rim is added unshaded; with lilac 1, gold
        // 0, shade 1 and rim 0 the result is about (89, 12, 81).
        float r = (0.02f + 0.08f * lilac + 0.25f * lilac * lilac) * shade + 0.3f * rim;
        float g = (0.01f + 0.04f * lilac + 0.28f * gold) * shade + 0.14f * rim;
        float bl = (0.06f + 0.26f * lilac + 0.30f * gold) * shade + 0.55f * rim;
        // Each channel is clamped, scaled to 0..255 and truncated, then packed as 0xRRGGBB with no
        // alpha byte; the caller supplies alpha.
        return ((int) (Mth.clamp(r, 0f, 1f) * 255) << 16)
                | ((int) (Mth.clamp(g, 0f, 1f) * 255) << 8)
                | (int) (Mth.clamp(bl, 0f, 1f) * 255);
    }

    /** Tiny twinkling cross-quads scattered inside the shell: the embedded starfield. */
    private static void stars(VertexConsumer vc, Matrix4f pose, int seed, int alpha, float shade, float time,
                              float rx, float ry, float rz) {
        // Seeded from the entity id, so every frame redraws the same stars with the same twinkle
        // rates and phases; only time changes, and the order of the nextFloat calls below must
        // stay fixed or the layout shifts.
        RandomSource rand = RandomSource.create(seed * 341_873_128_712L + 132_897_987_541L);
        // Count scales with the product of the radii: radii of 1,1,1 give 25, raised to 40; radii
        // of 2,2,2 give 200; the cap is 360.
        int count = Mth.clamp((int) (rx * ry * rz * 25f), 40, 360);

        for (int i = 0; i < count; i++) {
            float x;
            float y;
            float z;
            // Rejection sampling keeps only points inside the unit ball, giving an even spread
            // through its volume.
            do {
                x = rand.nextFloat() * 2f - 1f;
                y = rand.nextFloat() * 2f - 1f;
                z = rand.nextFloat() * 2f - 1f;
            } while (x * x + y * y + z * z > 1f);
            // Star centres lie inside the ellipsoid shrunk to 0.85, the smallest scale the shell's
            // wave can reach.
            x *= rx * 0.85f;
            y *= ry * 0.85f;
            z *= rz * 0.85f;

            // Multiplying two uniforms biases sizes toward the small end of 0.02..0.09.
            float size = 0.02f + rand.nextFloat() * rand.nextFloat() * 0.07f;
            // Each star twinkles at 1.5..5.5 radians per second with a random phase, between 0.1
            // and 1.0 of full brightness before shade.
            float twinkle = (0.55f + 0.45f * Mth.sin(time * (1.5f + rand.nextFloat() * 4f)
                    + rand.nextFloat() * Mth.TWO_PI)) * shade;
            float tint = rand.nextFloat();
            // Tints below 0.2 scale red by 0.8 and green by 0.9; tints above 0.85 scale green by
            // 0.92 and blue by 0.75; the rest stay white.
            int sr = (int) (255 * twinkle * (tint < 0.2f ? 0.8f : 1.0f));
            int sg = (int) (255 * twinkle * (tint < 0.2f ? 0.9f : (tint > 0.85f ? 0.92f : 1.0f)));
            int sb = (int) (255 * twinkle * (tint > 0.85f ? 0.75f : 1.0f));

            star(vc, pose, x, y, z, size, sr, sg, sb, alpha);
        }
    }

    /** Three axis quads so the star reads as a cross from any camera angle. */
    static void star(VertexConsumer vc, Matrix4f pose, float x, float y, float z, float s,
                     int r, int g, int b, int alpha) {
        // Squares of side 2s in the XY, YZ and XZ planes, all centred on the star.
        quad(vc, pose, x - s, y - s, z, x + s, y - s, z, x + s, y + s, z, x - s, y + s, z, r, g, b, alpha);
        quad(vc, pose, x, y - s, z - s, x, y - s, z + s, x, y + s, z + s, x, y + s, z - s, r, g, b, alpha);
        quad(vc, pose, x - s, y, z - s, x + s, y, z - s, x + s, y, z + s, x - s, y, z + s, r, g, b, alpha);
    }

    private static void quad(VertexConsumer vc, Matrix4f pose, float ax, float ay, float az,
                             float bx, float by, float bz, float cx, float cy, float cz,
                             float dx, float dy, float dz, int r, int g, int b, int alpha) {
        // Each quad is split into triangles a-b-c and a-c-d, the same triangle stream the shell
        // writes.
        vc.addVertex(pose, ax, ay, az).setColor(r, g, b, alpha);
        vc.addVertex(pose, bx, by, bz).setColor(r, g, b, alpha);
        vc.addVertex(pose, cx, cy, cz).setColor(r, g, b, alpha);
        vc.addVertex(pose, ax, ay, az).setColor(r, g, b, alpha);
        vc.addVertex(pose, cx, cy, cz).setColor(r, g, b, alpha);
        vc.addVertex(pose, dx, dy, dz).setColor(r, g, b, alpha);
    }
}
