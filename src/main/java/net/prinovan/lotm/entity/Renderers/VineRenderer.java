/*
 * Draws a vine as two crossed quads around each step of its spine, tinted green with the vine
 * texture. Each quad narrows from a half-width of 0.5 at the base to 0.06 at the tip. The spine
 * points are used directly in the entity's pose space. The vine is never culled by the frustum.
 */
package net.prinovan.lotm.entity.Renderers;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.List;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;
import net.prinovan.lotm.entity.VineEntity;

import org.joml.Matrix4f;

/**
 * Renders a vine as two crossed quads per spine segment, tapering from base
 * to tip. Vertices are emitted in the entity's pose space.
 */
public class VineRenderer extends EntityRenderer<VineEntity> {

    private static final ResourceLocation VINE_TEXTURE =
            ResourceLocation.fromNamespaceAndPath("minecraft", "textures/block/vine.png");

    private static final float BASE_HALF_WIDTH = 0.5f;
    private static final float TIP_HALF_WIDTH = 0.06f;

    private static final int TINT_R = 73;
    private static final int TINT_G = 142;
    private static final int TINT_B = 39;

    public VineRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public void render(VineEntity entity, float yaw, float partialTick,
                       PoseStack poseStack, MultiBufferSource buffers, int light) {
        List<Vec3> spine = entity.getSpine();
        // A spine with fewer than two points has no segments, so only the base render runs.
        if (spine.size() < 2) {
            super.render(entity, yaw, partialTick, poseStack, buffers, light);
            return;
        }

        VertexConsumer vc = buffers.getBuffer(RenderType.entityCutoutNoCull(VINE_TEXTURE));
        PoseStack.Pose pose = poseStack.last();
        Matrix4f mat = pose.pose();

        int last = spine.size() - 1;
        for (int i = 0; i < last; i++) {
            Vec3 p0 = spine.get(i);
            Vec3 p1 = spine.get(i + 1);
            // The taper is worked out from the point index, not from the distance. For example,
            // with 5 points (last = 4), segment 0 runs from 0.5 to 0.5 + 0.25 * (0.06 - 0.5) =
            // 0.39.
            float w0 = Mth.lerp((float) i / last, BASE_HALF_WIDTH, TIP_HALF_WIDTH);
            float w1 = Mth.lerp((float) (i + 1) / last, BASE_HALF_WIDTH, TIP_HALF_WIDTH);
            drawSegment(vc, mat, pose, light, p0, p1, w0, w1);
        }

        super.render(entity, yaw, partialTick, poseStack, buffers, light);
    }

    /** Two cross-quads around the segment axis — side + up of the local frame. */
    private static void drawSegment(VertexConsumer vc, Matrix4f mat, PoseStack.Pose pose,
                                    int light, Vec3 p0, Vec3 p1, float w0, float w1) {
        Vec3 axis = p1.subtract(p0);
        double len = axis.length();
        // A zero-length step has no direction and is left out.
        if (len < 1.0e-5) return;
        axis = axis.scale(1.0 / len);
        Vec3 side = axis.cross(new Vec3(0, 1, 0));
        // When the axis is nearly vertical, crossing it with world up gives almost nothing, so the
        // X axis is used to build the side vector instead.
        if (side.lengthSqr() < 1.0e-6) side = axis.cross(new Vec3(1, 0, 0));
        side = side.normalize();
        Vec3 up = axis.cross(side).normalize();

        quad(vc, mat, pose, light, p0, p1, w0, w1, side);
        // The two quads lie in planes at right angles to each other about the axis, so the vine
        // keeps some width from any viewing angle.
        quad(vc, mat, pose, light, p0, p1, w0, w1, up);
    }

    private static void quad(VertexConsumer vc, Matrix4f mat, PoseStack.Pose pose, int light,
                             Vec3 p0, Vec3 p1, float w0, float w1, Vec3 side) {
        // The base corners take v = 1 and the tip corners take v = 0, so the texture's top edge
        // sits at the tip end.
        Vec3 a = p0.subtract(side.scale(w0));   // base edge
        Vec3 b = p0.add(side.scale(w0));
        Vec3 c = p1.add(side.scale(w1));        // tip edge
        Vec3 d = p1.subtract(side.scale(w1));
        vertex(vc, mat, pose, light, a, 0f, 1f);
        vertex(vc, mat, pose, light, b, 1f, 1f);
        vertex(vc, mat, pose, light, c, 1f, 0f);
        vertex(vc, mat, pose, light, d, 0f, 0f);
    }

    @SuppressWarnings("deprecation")
    private static void vertex(VertexConsumer vc, Matrix4f mat, PoseStack.Pose pose,
                               int light, Vec3 pos, float u, float v) {
        // Every vertex gets the same normal, world up transformed by the pose, whichever way the
        // quad faces.
        vc.addVertex(mat, (float) pos.x, (float) pos.y, (float) pos.z)
                .setColor(TINT_R, TINT_G, TINT_B, 0xFF)
                .setUv(u, v)
                .setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(light)
                .setNormal(pose, 0f, 1f, 0f);
    }

    @Override
    public boolean shouldRender(VineEntity entity, Frustum frustum,
                                double camX, double camY, double camZ) {
        return true;
    }

    @Override
    public ResourceLocation getTextureLocation(VineEntity entity) {
        return VINE_TEXTURE;
    }
}
