/*
 * Draws a chain from the entity's interpolated position to its anchor, as two crossed strips using
 * the vanilla chain texture. render finds the direction and length, builds two perpendicular
 * half-width vectors, and walks the chain in one-block segments. strip writes one quad per segment
 * for each side vector, and vertex fills every vertex attribute. Positions are relative to the
 * entity, where the pose stack already sits.
 */
package net.prinovan.lotm.entity.Renderers;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;
import net.prinovan.lotm.entity.BindingChainEntity;

import org.joml.Matrix4f;

public class BindingChainRenderer extends EntityRenderer<BindingChainEntity> {
    private static final ResourceLocation TEXTURE =
            ResourceLocation.fromNamespaceAndPath("minecraft", "textures/block/chain.png");
    private static final RenderType RENDER_TYPE = RenderType.entityCutoutNoCull(TEXTURE);

    public BindingChainRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public void render(BindingChainEntity entity, float entityYaw, float partialTicks, PoseStack poseStack,
            MultiBufferSource buffers, int packedLight) {
        // The anchor is subtracted from this interpolated point, so line runs in world-space units
        // from the rendered tip to the anchor.
        Vec3 tip = new Vec3(Mth.lerp(partialTicks, entity.xo, entity.getX()),
                Mth.lerp(partialTicks, entity.yo, entity.getY()),
                Mth.lerp(partialTicks, entity.zo, entity.getZ()));
        Vec3 line = entity.getAnchor().subtract(tip);
        double length = line.length();
        // A chain shorter than 0.01 draws nothing. This avoids dividing by a near-zero length in
        // the next line, and it also skips super.render.
        if (length < 0.01) {
            return;
        }
        Vec3 dir = line.scale(1 / length);
        // When the chain is nearly vertical, crossing it with world up would give an almost zero
        // vector. In that case the X axis is used as the reference instead.
        Vec3 up = Math.abs(dir.y) > 0.95 ? new Vec3(1, 0, 0) : new Vec3(0, 1, 0);
        // sideA is perpendicular to the chain, and sideB is perpendicular to both. Each is 0.2
        // long, so the two strips are 0.4 wide and cross at right angles.
        Vec3 sideA = dir.cross(up).normalize().scale(0.2);
        Vec3 sideB = dir.cross(sideA).normalize().scale(0.2);

        PoseStack.Pose last = poseStack.last();
        Matrix4f pose = last.pose();
        PoseStack.Pose normal = last;
        VertexConsumer builder = buffers.getBuffer(RENDER_TYPE);

        // Segments are one block long and the last one is clipped. For a length of 2.5 they cover
        // 0–1, 1–2 and 2–2.5, with vEnd 1, 1 and 0.5, so the texture repeats rather than
        // stretching.
        for (double start = 0; start < length; start += 1) {
            double end = Math.min(length, start + 1);
            float vEnd = (float) (end - start);
            Vec3 from = dir.scale(start);
            Vec3 to = dir.scale(end);
            // The two strips sample the texture columns u 0–0.1875 and 0.1875–0.375.
            strip(builder, pose, normal, packedLight, from, to, sideA, 0, 0.1875F, vEnd);
            strip(builder, pose, normal, packedLight, from, to, sideB, 0.1875F, 0.375F, vEnd);
        }
        super.render(entity, entityYaw, partialTicks, poseStack, buffers, packedLight);
    }

    private static void strip(VertexConsumer builder, Matrix4f pose, PoseStack.Pose normal,
            int light, Vec3 from, Vec3 to, Vec3 side, float u0, float u1, float vEnd) {
        // The corners go from-minus, from-plus, to-plus, to-minus, giving one quad with v running
        // from 0 at from to vEnd at to.
        vertex(builder, pose, normal, light, from.subtract(side), u0, 0);
        vertex(builder, pose, normal, light, from.add(side), u1, 0);
        vertex(builder, pose, normal, light, to.add(side), u1, vEnd);
        vertex(builder, pose, normal, light, to.subtract(side), u0, vEnd);
    }

    private static void vertex(VertexConsumer builder, Matrix4f pose, PoseStack.Pose normal,
            int light, Vec3 pos, float u, float v) {
        // Colour is opaque white, and every vertex gets an upward normal whatever the strip's
        // orientation.
        builder.addVertex(pose, (float) pos.x, (float) pos.y, (float) pos.z)
                .setColor(255, 255, 255, 255)
                .setUv(u, v)
                .setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(light)
                .setNormal(normal, 0, 1, 0);
    }

    @Override
    public ResourceLocation getTextureLocation(BindingChainEntity entity) {
        return TEXTURE;
    }
}
