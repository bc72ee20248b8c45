/*
 * Draws the deep sea marlin with GeckoLib; it has no black-texture swap. Before the base render it
 * reorients the model, laying it on its side when out of water, and halves babies. While
 * getIsDashing is true the marlin uses a translucent type at half alpha with a purple tint.
 * Ability timers override that tint but not the alpha.
 */
package net.prinovan.lotm.entity.Renderers.MobRenderers;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FastColor;
import net.prinovan.lotm.entity.Mobs.DeepSeaMarlinEntity;
import net.prinovan.lotm.entity.Model.Mobs.DeepSeaMarlinModel;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.renderer.GeoEntityRenderer;

public class DeepSeaMarlinRenderer extends GeoEntityRenderer<DeepSeaMarlinEntity> {

    public DeepSeaMarlinRenderer(EntityRendererProvider.Context renderManager) {
        super(renderManager, new DeepSeaMarlinModel());
    }

    @Override
    public ResourceLocation getTextureLocation(DeepSeaMarlinEntity animatable) {
        return ResourceLocation.fromNamespaceAndPath("lotm", "textures/entity/deep_sea_marlin.png");
    }

    @Override
    public void render(DeepSeaMarlinEntity entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        // Both water checks must be false for the turn, so in water or a bubble column the fish
        // stays upright; out of both it is turned 90 degrees about Z.
        if (!entity.isInWater() && !entity.isInWaterOrBubble()) {
            poseStack.mulPose(Axis.ZP.rotationDegrees(90.0F));
        }
        // This quarter turn about Y applies whether or not the fish is in water, and both turns
        // come before the base render's own transforms.
        poseStack.mulPose(Axis.YN.rotationDegrees(90f));
        if (!entity.isBaby()) {
            // A scale of 1 leaves adults unchanged; only babies are shrunk, to half size.
            poseStack.scale(1.0f, 1.0f, 1.0f);
        } else {
            poseStack.scale(0.5f, 0.5f, 0.5f);
        }
        super.render(entity, entityYaw, partialTick, poseStack, bufferSource, packedLight);
    }

    @Override
    public RenderType getRenderType(DeepSeaMarlinEntity animatable, ResourceLocation texture, MultiBufferSource bufferSource, float partialTick) {
        // Dashing alone switches to the translucent type, which is what lets the 0.5 alpha set in
        // actuallyRender blend.
        if (animatable.getIsDashing()) {
            return RenderType.entityTranslucent(texture);
        }
        return super.getRenderType(animatable, texture, bufferSource, partialTick);
    }

    @Override
    public void actuallyRender(PoseStack poseStack, DeepSeaMarlinEntity animatable, BakedGeoModel model, RenderType renderType, MultiBufferSource bufferSource, VertexConsumer buffer, boolean isReRender, float partialTick, int packedLight, int packedOverlay, int colour) {
        float red = FastColor.ARGB32.red(colour) / 255.0F;
        float green = FastColor.ARGB32.green(colour) / 255.0F;
        float blue = FastColor.ARGB32.blue(colour) / 255.0F;
        float alpha = FastColor.ARGB32.alpha(colour) / 255.0F;

        float r = red, g = green, b = blue;

        // Tint priority is electric shock, then wind, then fog, then dashing. A dashing fish under
        // a shock is tinted 0.3, 0.6, 1.0 but is still drawn at half alpha, because the alpha
        // check below is separate.
        if (animatable.getTrickElectricShockTimer() >= 1) {
            r = 0.3F; g = 0.6F; b = 1.0F;
        } else if (animatable.getTrickWindTimer() >= 1) {
            r = g = b = 0.8F;
        } else if (animatable.getTrickFogTimer() >= 1) {
            r = g = 0.9F; b = 1.0F;
        } else if (animatable.getIsDashing()) {
            r = 0.6F; g = 0.3F; b = 0.8F;
        }

        if (animatable.getIsDashing()) {
            alpha = 0.5F;
        }

        super.actuallyRender(poseStack, animatable, model, renderType, bufferSource, buffer, isReRender, partialTick, packedLight, packedOverlay,
            FastColor.ARGB32.colorFromFloat(alpha, r, g, b));
    }
}
