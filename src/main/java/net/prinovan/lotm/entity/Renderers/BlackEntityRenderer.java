/*
 * Renders BlackEntity with its GeckoLib model, or hands space-mode entities to separate renderers.
 * render dispatches cracks to SpaceCrackRenderer and non-cone space entities to SpaceRenderer;
 * everything else goes to the geo model, with cones shifted first. In space mode the texture and
 * render type switch to the space texture and END_PORTAL_NO_CULL. applyRotations replaces the
 * default body rotation with the entity's custom yaw, pitch and roll, then scales by width, height
 * and length. actuallyRender forces alpha to 0.6 while getShouldTeleport is true.
 */
package net.prinovan.lotm.entity.Renderers;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FastColor;
import net.prinovan.lotm.client.render.SpaceCrackRenderer;
import net.prinovan.lotm.client.render.SpaceRenderer;
import net.prinovan.lotm.entity.BlackEntity;
import net.prinovan.lotm.entity.Model.BlackEntityModel;
import net.prinovan.lotm.util.LOTMRenderTypes;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.renderer.GeoEntityRenderer;

public class BlackEntityRenderer extends GeoEntityRenderer<BlackEntity> {

    public BlackEntityRenderer(EntityRendererProvider.Context renderManager) {
        super(renderManager, new BlackEntityModel());
    }

    @Override
    public ResourceLocation getTextureLocation(BlackEntity instance) {
        // The texture is chosen every frame from the space flag, so toggling it swaps the texture
        // right away.
        if (instance.getSpace()) {
            return ResourceLocation.fromNamespaceAndPath("lotm", "textures/space/space_texture.png");
        } else {
            return ResourceLocation.fromNamespaceAndPath("lotm", "textures/entity/black.png");
        }
    }

    @Override
    public RenderType getRenderType(BlackEntity animatable, ResourceLocation texture, MultiBufferSource bufferSource, float partialTick) {
        if (animatable.getSpace()) {
            return LOTMRenderTypes.END_PORTAL_NO_CULL;
        }
        return super.getRenderType(animatable, texture, bufferSource, partialTick);
    }

    @Override
    public void render(BlackEntity entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        // The crack check comes first, so a space entity that is both crack and cone goes to the
        // crack renderer. Both delegated branches return without calling super.render.
        if (entity.getSpace() && entity.isCrack()) {
            SpaceCrackRenderer.render(entity, partialTick, poseStack, buffer);
            return;
        }
        if (entity.getSpace() && !entity.isCone()) {
            SpaceRenderer.render(entity, partialTick, poseStack, buffer);
            return;
        }
        poseStack.pushPose();
        // Cones move back by a yaw-rotated offset scaled by width, and up by height. At yaw 0 with
        // width 1 and height 2, xOffset is 0.64 and zOffset is -1.26, so the translation is
        // (-0.64, 2, 1.26).
        if (entity.isCone()) {
            float width = entity.getWidth();
            float height = entity.getHeight();
            float yaw = (float) Math.toRadians(entity.getCustomYaw());
            float forward = -1.26F;
            float side = 0.64F;
            float xOffset = (float) (-Math.sin(yaw) * width * forward + Math.cos(yaw) * width * side);
            float zOffset = (float) (Math.cos(yaw) * width * forward + Math.sin(yaw) * width * side);
            poseStack.translate(-xOffset, height, -zOffset);
        }
        super.render(entity, entityYaw, partialTick, poseStack, buffer, packedLight);
        // This pop runs for cones and non-cones alike, matching the unconditional push above.
        poseStack.popPose();
    }

    @Override
    protected void applyRotations(BlackEntity animatable, PoseStack poseStack, float ageInTicks, float rotationYaw, float partialTicks, float nativeScale) {
        // Yaw, then pitch, then roll are applied before scaling. This makes width, height and
        // length stretch along the model's rotated axes. The parent's default rotations are not
        // applied.
        poseStack.mulPose(Axis.YP.rotationDegrees(-animatable.getCustomYaw()));
        poseStack.mulPose(Axis.XP.rotationDegrees(animatable.getCustomPitch()));
        poseStack.mulPose(Axis.ZP.rotationDegrees(animatable.getCustomRoll()));
        float scaleX = animatable.getWidth();
        float scaleY = animatable.getHeight();
        float scaleZ = animatable.getLength();
        poseStack.scale(scaleX, scaleY, scaleZ);
    }

    @Override
    public void actuallyRender(PoseStack poseStack, BlackEntity animatable, BakedGeoModel model, RenderType renderType, MultiBufferSource bufferSource, VertexConsumer vertexConsumer, boolean isReRender, float partialTick, int packedLight, int packedOverlay, int colour) {
        float r = FastColor.ARGB32.red(colour) / 255.0f;
        float g = FastColor.ARGB32.green(colour) / 255.0f;
        float b = FastColor.ARGB32.blue(colour) / 255.0f;
        float a = FastColor.ARGB32.alpha(colour) / 255.0f;
        // Only alpha is replaced; the red, green and blue of the incoming colour are repacked
        // unchanged.
        float alpha = animatable.getShouldTeleport() ? 0.6F : a;
        super.actuallyRender(poseStack, animatable, model, renderType, bufferSource, vertexConsumer, isReRender, partialTick, packedLight, packedOverlay, FastColor.ARGB32.colorFromFloat(alpha, r, g, b));
    }

    @Override
    public boolean shouldRender(BlackEntity livingEntity, Frustum camera, double camX, double camY, double camZ) {
        // Rendering is never culled by the frustum.
        return true;
    }
}
