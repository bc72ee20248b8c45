/*
 * Draws each soul entity as an animated sprite that always faces the camera, bobbing gently above
 * the entity's position. Each frame, render picks a vertical strip of the texture sheet from the
 * entity's age. It then pushes a pose, lifts and turns it toward the camera, and writes one
 * textured quad with the world light passed in. It pops the pose again so nothing leaks to later
 * renderers.
 */
package net.prinovan.lotm.entity.Renderers;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.prinovan.lotm.entity.SoulEntity;

import org.joml.Matrix4f;

public class SoulEntityRenderer extends EntityRenderer<SoulEntity> {

    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("lotm", "textures/entity/soul.png");
    /**
     * The texture is read as FRAME_COUNT equal strips stacked top to bottom, and each strip is
     * shown for FRAME_TIME ticks.
     */
    private static final int FRAME_COUNT = 14;
    private static final int FRAME_TIME = 2;
    private static final float RENDER_SIZE = 0.5F;

    public SoulEntityRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public void render(SoulEntity entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        float totalTicks = entity.tickCount + partialTick;
        // Example: tickCount 30 and partialTick 0.5 give 30.5 / 2 = 15.25, so frame 15 % 14 = 1,
        // and the animation loops every 28 ticks.
        int currentFrame = (int)(totalTicks / FRAME_TIME) % FRAME_COUNT;

        float frameHeight = 1.0F / FRAME_COUNT;
        // Frame 1 maps to v from 1/14 to 2/14, while u spans the full width.
        float vMin = currentFrame * frameHeight;
        float vMax = vMin + frameHeight;
        float uMin = 0.0F;
        float uMax = 1.0F;

        poseStack.pushPose();

        // Sine of totalTicks * 0.1 repeats about every 63 ticks and moves the sprite up to 0.05
        // blocks either way around a centre 0.5 above the entity.
        double bob = Math.sin(totalTicks * 0.1) * 0.05;
        poseStack.translate(0.0, 0.5 + bob, 0.0);

        // Taking the camera orientation makes the quad face the viewer, and the extra 180° yaw
        // turns its front side toward the camera.
        poseStack.mulPose(entityRenderDispatcher.cameraOrientation());
        poseStack.mulPose(Axis.YP.rotationDegrees(180.0f));

        float halfW = RENDER_SIZE / 2.0F;
        float halfH = RENDER_SIZE / 2.0F;

        Matrix4f pose = poseStack.last().pose();
        PoseStack.Pose normal = poseStack.last();
        // With the no-cull cutout type the quad shows from either side, and transparent texels are
        // dropped rather than blended.
        VertexConsumer vc = buffer.getBuffer(RenderType.entityCutoutNoCull(TEXTURE));

        // The corners go clockwise from top-left, and their v values follow: top edge at vMin,
        // bottom edge at vMax.
        vc.addVertex(pose, -halfW,  halfH, 0.0F)
                .setColor(255, 255, 255, 255).setUv(uMin, vMin)
                .setOverlay(OverlayTexture.NO_OVERLAY).setLight(packedLight)
                .setNormal(normal, 0.0F, 0.0F, 1.0F);
        vc.addVertex(pose,  halfW,  halfH, 0.0F)
                .setColor(255, 255, 255, 255).setUv(uMax, vMin)
                .setOverlay(OverlayTexture.NO_OVERLAY).setLight(packedLight)
                .setNormal(normal, 0.0F, 0.0F, 1.0F);
        vc.addVertex(pose,  halfW, -halfH, 0.0F)
                .setColor(255, 255, 255, 255).setUv(uMax, vMax)
                .setOverlay(OverlayTexture.NO_OVERLAY).setLight(packedLight)
                .setNormal(normal, 0.0F, 0.0F, 1.0F);
        vc.addVertex(pose, -halfW, -halfH, 0.0F)
                .setColor(255, 255, 255, 255).setUv(uMin, vMax)
                .setOverlay(OverlayTexture.NO_OVERLAY).setLight(packedLight)
                .setNormal(normal, 0.0F, 0.0F, 1.0F);

        poseStack.popPose();
    }

    @Override
    public ResourceLocation getTextureLocation(SoulEntity entity) {
        return TEXTURE;
    }
}
