/*
 * Draws the Asmann mob with GeckoLib and triples adults in size. It uses a plain black texture
 * instead of its own when the client's black-texture data flags this entity's UUID. One flag from
 * the entity, shouldBeTransluscent, drives both the translucent render type and the near-zero
 * alpha in actuallyRender, so the two stay in step. While one of several ability timers is
 * running, the model is tinted a fixed colour that replaces the incoming one.
 */
package net.prinovan.lotm.entity.Renderers.MobRenderers;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FastColor;
import net.prinovan.lotm.entity.Mobs.AsmannEntity;
import net.prinovan.lotm.entity.Model.Mobs.AsmannModel;
import net.prinovan.lotm.util.ClientData.ClientBlackTextureData;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.renderer.GeoEntityRenderer;

public class AsmannRenderer extends GeoEntityRenderer<AsmannEntity> {

    public AsmannRenderer(EntityRendererProvider.Context renderManager) {
        super(renderManager, new AsmannModel());
    }

    @Override
    public ResourceLocation getTextureLocation(AsmannEntity animatable) {
        // The UUID lookup runs on every call, so the texture follows the client data as soon as
        // the flag changes.
        if (ClientBlackTextureData.getBlack(animatable.getUUID())) {
            return ResourceLocation.fromNamespaceAndPath("lotm", "textures/entity/black.png");
        }
        return ResourceLocation.fromNamespaceAndPath("lotm", "textures/entity/asmann.png");
    }

    @Override
    public void render(AsmannEntity entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        if (!entity.isBaby()) {
            // The scale goes on the passed stack before the base render, so every bone the base
            // draws is three times larger; babies keep model size.
            poseStack.scale(3.0f, 3.0f, 3.0f);
        }
        super.render(entity, entityYaw, partialTick, poseStack, bufferSource, packedLight);
    }

    @Override
    public RenderType getRenderType(AsmannEntity animatable, ResourceLocation texture, MultiBufferSource bufferSource, float partialTick) {
        // A blending render type is what lets the 0.05 alpha set in actuallyRender show through;
        // both checks read the same flag.
        if (animatable.shouldBeTransluscent()) {
            return RenderType.entityTranslucent(texture);
        }
        return super.getRenderType(animatable, texture, bufferSource, partialTick);
    }

    @Override
    public void actuallyRender(PoseStack poseStack, AsmannEntity animatable, BakedGeoModel model, RenderType renderType, MultiBufferSource bufferSource, VertexConsumer buffer, boolean isReRender, float partialTick, int packedLight, int packedOverlay, int colour) {
        // Unpacks the incoming ARGB colour into 0 to 1 floats, e.g. 0xFFFFFFFF gives 1.0 for every
        // channel.
        float red = FastColor.ARGB32.red(colour) / 255.0F;
        float green = FastColor.ARGB32.green(colour) / 255.0F;
        float blue = FastColor.ARGB32.blue(colour) / 255.0F;
        float alpha = FastColor.ARGB32.alpha(colour) / 255.0F;

        float r = red, g = green, b = blue;

        // Timers are checked in a fixed priority, and only the first one at 1 or more sets the
        // tint. For example, with freeze and burn both running the result is freeze's 0.5, 0.7,
        // 1.0.
        if (animatable.getTrickFreezeTimer() >= 1) {
            r = 0.5F; g = 0.7F; b = 1.0F;
        } else if (animatable.getTrickBurnTimer() >= 1) {
            r = 1.0F; g = 0.6F; b = 0.2F;
        } else if (animatable.getTrickWindTimer() >= 1) {
            r = g = b = 0.3F;
        } else if (animatable.getTrickFogTimer() >= 1) {
            r = g = b = 1.0F;
        } else if (animatable.getFrenzyTimer() >= 1) {
            r = g = b = 0.2F;
        } else if (animatable.getPsycheStormTimer() >= 1) {
            r = 1.0F; g = 0.2F; b = 0.2F;
        } else if (animatable.getAweTimer() >= 1) {
            r = 0.2F; g = 0.9F; b = 1.0F;
        }

        if (animatable.shouldBeTransluscent()) {
            alpha = 0.05F;
        }

        // Repacks the chosen alpha and channels into one ARGB int for the base renderer.
        super.actuallyRender(poseStack, animatable, model, renderType, bufferSource, buffer, isReRender, partialTick, packedLight, packedOverlay,
            FastColor.ARGB32.colorFromFloat(alpha, r, g, b));
    }

}
