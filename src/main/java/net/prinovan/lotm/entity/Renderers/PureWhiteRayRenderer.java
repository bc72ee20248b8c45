/*
 * Draws a white cylindrical beam from the entity toward its stored collision point, once its
 * charge-up time has passed. Render measures the beam length and picks an opaque or translucent
 * buffer. It then hands off to renderBeam, which rotates to the stored yaw and pitch, and to
 * drawCylinder, which emits the side walls and end caps through drawVertex. The clearerView field
 * is written at the start of each render call and read later in that same call by renderBeam.
 */
package net.prinovan.lotm.entity.Renderers;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.prinovan.lotm.entity.PureWhiteRayEntity;
import net.prinovan.lotm.util.LOTMRenderTypes;

import org.jetbrains.annotations.NotNull;
import org.joml.Matrix4f;

/**
 * One renderer instance serves every ray entity, so per-entity values must be recomputed on each
 * render call.
 */
public class PureWhiteRayRenderer extends EntityRenderer<PureWhiteRayEntity> {
    private static final ResourceLocation WHITE_TEXTURE = ResourceLocation.fromNamespaceAndPath("lotm", "textures/misc/white.png");
    /**
     * Holds only the current entity's state between render and renderBeam. It is true when the
     * local player owns the ray and is in first-person view.
     */
    private boolean clearerView = true;

    public PureWhiteRayRenderer(EntityRendererProvider.Context pContext) {
        super(pContext);
    }

    @Override
    public void render(PureWhiteRayEntity pEntity, float pEntityYaw, float pPartialTick, @NotNull PoseStack pPoseStack, @NotNull MultiBufferSource pBuffer, int pPackedLight) {
        clearerView = pEntity.getIsLivingOwner() && Minecraft.getInstance().player == pEntity.getOwner() && Minecraft.getInstance().options.getCameraType() == CameraType.FIRST_PERSON;
        float yaw = pEntity.renderYaw;
        float pitch = pEntity.renderPitch;
        float entitySize = pEntity.getSize();
        pPoseStack.pushPose();

        // Until the entity's time reaches its charge value nothing is drawn, though the push/pop
        // still runs.
        boolean firing = pEntity.getTime() >= pEntity.getCharge();
        if (firing) {
            double posX = pEntity.getX();
            double posY = pEntity.getY();
            double posZ = pEntity.getZ();
            // Straight-line distance from the entity to its collision point; this becomes the
            // cylinder's height.
            float length = (float) Math.sqrt(Math.pow(pEntity.collidePosX - posX, 2) + Math.pow(pEntity.collidePosY - posY, 2) + Math.pow(pEntity.collidePosZ - posZ, 2));
            boolean localIsOwner = pEntity.getIsLivingOwner() && Minecraft.getInstance().player == pEntity.getOwner();
            // The owner's own beam uses alpha 0.1 with the translucent render type. Every other
            // viewer gets alpha 1 with the solid type.
            float alpha = localIsOwner ? 0.1f : 1.0f;
            pPoseStack.pushPose();
            // Lifts the beam start to half the bounding-box height, minus half a block.
            pPoseStack.translate(0, pEntity.getBbHeight() / 2f - 0.5f, 0);
            VertexConsumer beam = pBuffer.getBuffer(localIsOwner ? LOTMRenderTypes.solidTranslucent(WHITE_TEXTURE) : LOTMRenderTypes.solid(WHITE_TEXTURE));
            renderBeam(length, yaw, pitch, pPoseStack, beam, entitySize, alpha);
            pPoseStack.popPose();
        }

        pPoseStack.popPose();
    }

    private void renderBeam(float length, float yaw, float pitch, PoseStack poseStack, VertexConsumer consumer, float entitySize, float alpha) {
        poseStack.pushPose();
        // Yaw is negated, then pitch is applied, and a further 90° about X turns the cylinder's
        // local +Y axis, which is its length, onto the aim direction.
        poseStack.mulPose(Axis.YP.rotationDegrees(-yaw));
        poseStack.mulPose(Axis.XP.rotationDegrees(pitch));
        poseStack.mulPose(Axis.XP.rotationDegrees(90.0f));
        // For the owner in first person, the cylinder starts one block behind the origin instead
        // of at it.
        float offset = clearerView ? -1.0f : 0f;
        drawCylinder(length, offset, poseStack, consumer, entitySize, alpha);
        poseStack.popPose();
    }

    /**
     * Each of the 16 segments emits 12 vertices as three quads: one side-wall strip, one
     * bottom-cap wedge and one top-cap wedge.
     */
    private void drawCylinder(float length, float offset, PoseStack poseStack, VertexConsumer consumer, float scale, float alpha) {
        PoseStack.Pose pose = poseStack.last();
        Matrix4f matrix = pose.pose();
        PoseStack.Pose normal = pose;

        // The radius is half the scale, so the diameter equals the entity size.
        float radius = 0.5f * scale;
        int segments = 16;
        for (int i = 0; i < segments; i++) {
            // Each segment spans 2π/16. For example, i = 0 covers 0 to π/8, which is 22.5°.
            double theta0 = 2.0 * Math.PI * i / segments;
            double theta1 = 2.0 * Math.PI * (i + 1) / segments;
            float x0 = (float) (Math.cos(theta0) * radius);
            float z0 = (float) (Math.sin(theta0) * radius);
            float x1 = (float) (Math.cos(theta1) * radius);
            float z1 = (float) (Math.sin(theta1) * radius);

            // u runs from 0 to 1 once around the circumference, so the texture wraps a single
            // time.
            float u0 = (float) i / segments;
            float u1 = (float) (i + 1) / segments;

            drawVertex(matrix, normal, consumer, x0, offset, z0, u0, 0.0f, alpha);
            drawVertex(matrix, normal, consumer, x0, length, z0, u0, 1.0f, alpha);
            drawVertex(matrix, normal, consumer, x1, length, z1, u1, 1.0f, alpha);
            drawVertex(matrix, normal, consumer, x1, offset, z1, u1, 0.0f, alpha);

            // Cap wedges repeat the centre vertex, so each quad collapses into a triangle from the
            // centre to two rim points.
            drawVertex(matrix, normal, consumer, 0.0f, offset, 0.0f, 0.5f, 0.5f, alpha);
            drawVertex(matrix, normal, consumer, x0, offset, z0, u0, 0.0f, alpha);
            drawVertex(matrix, normal, consumer, x1, offset, z1, u1, 0.0f, alpha);
            drawVertex(matrix, normal, consumer, 0.0f, offset, 0.0f, 0.5f, 0.5f, alpha);

            drawVertex(matrix, normal, consumer, 0.0f, length, 0.0f, 0.5f, 0.5f, alpha);
            drawVertex(matrix, normal, consumer, x0, length, z0, u0, 1.0f, alpha);
            drawVertex(matrix, normal, consumer, x1, length, z1, u1, 1.0f, alpha);
            drawVertex(matrix, normal, consumer, 0.0f, length, 0.0f, 0.5f, 0.5f, alpha);
        }
    }

    /**
     * Every vertex is white with the given alpha and uses packed light 0xF000F0, full block and
     * sky light, so the beam ignores world lighting.
     */
    private void drawVertex(Matrix4f matrix, PoseStack.Pose normal, VertexConsumer consumer, float x, float y, float z, float u, float v, float alpha) {
        consumer.addVertex(matrix, x, y, z)
                .setColor(1.0f, 1.0f, 1.0f, alpha)
                .setUv(u, v)
                .setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(0xF000F0)
                .setNormal(normal, 0.0f, 1.0f, 0.0f);
    }

    @Override
    public @NotNull ResourceLocation getTextureLocation(@NotNull PureWhiteRayEntity pEntity) {
        // Render picks its buffers with WHITE_TEXTURE directly and does not call this method.
        return TextureAtlas.LOCATION_BLOCKS;
    }

    @Override
    protected int getBlockLightLevel(@NotNull PureWhiteRayEntity pEntity, @NotNull BlockPos pPos) {
        // Reports block light 15 wherever the entity stands.
        return 15;
    }

    @Override
    public boolean shouldRender(PureWhiteRayEntity pLivingEntity, Frustum pCamera, double pCamX, double pCamY, double pCamZ) {
        // Skips frustum culling, so the beam still draws when the entity's own box is off screen
        // but the beam crosses the view.
        return true;
    }
}
