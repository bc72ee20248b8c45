/*
 * Draws the wandering entity through GeckoLib, showing the shared black texture when the
 * client-side flag for its UUID is set and its own texture otherwise. Adults are scaled up four
 * times before drawing, while babies keep the model's native size. The render type override only
 * passes through to GeckoLib's default.
 */
package net.prinovan.lotm.entity.Renderers.MobRenderers;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.prinovan.lotm.entity.Mobs.WanderingEntity;
import net.prinovan.lotm.entity.Model.Mobs.WanderingModel;
import net.prinovan.lotm.util.ClientData.ClientBlackTextureData;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

public class WanderingRenderer extends GeoEntityRenderer<WanderingEntity> {
    public WanderingRenderer(EntityRendererProvider.Context renderManager) {
        super(renderManager, new WanderingModel());
    }


    @Override
    public ResourceLocation getTextureLocation(WanderingEntity animatable) {
        // Only the black flag is read; this entity never receives the mutation texture.
        if (ClientBlackTextureData.getBlack(animatable.getUUID())) {
            return ResourceLocation.fromNamespaceAndPath("lotm", "textures/entity/black.png");
        }
        return ResourceLocation.fromNamespaceAndPath("lotm", "textures/entity/wandering.png");
    }

    @Override
    public void render(WanderingEntity entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        // Scales all three axes evenly, so an adult is four times as tall, wide and deep as the
        // model.
        if (!entity.isBaby()) {
            poseStack.scale(4f,4f,4f);
        }
        super.render(entity, entityYaw, partialTick, poseStack, bufferSource, packedLight);
    }

    @Override
    public RenderType getRenderType(WanderingEntity animatable, ResourceLocation texture, MultiBufferSource bufferSource, float partialTick) {
        // Delegates unchanged, so the result is the same as if the method were not overridden.
        return super.getRenderType(animatable, texture, bufferSource, partialTick);
    }
}
