/*
 * Draws the interdimensional hunter with GeckoLib and triples adults in size. It uses the shared
 * black texture when the client data flags its UUID. Its render type override passes straight to
 * the base, so the hunter draws with the base renderer's default type.
 */
package net.prinovan.lotm.entity.Renderers.MobRenderers;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.prinovan.lotm.entity.Mobs.InterdimensionalHunterEntity;
import net.prinovan.lotm.entity.Model.Mobs.InterdimensionalHunterModel;
import net.prinovan.lotm.util.ClientData.ClientBlackTextureData;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

public class InterdimensionalHunterRenderer extends GeoEntityRenderer<InterdimensionalHunterEntity> {

    public InterdimensionalHunterRenderer(EntityRendererProvider.Context renderManager) {
        super(renderManager, new InterdimensionalHunterModel());
    }

    @Override
    public ResourceLocation getTextureLocation(InterdimensionalHunterEntity animatable) {
        // The flag is looked up by UUID on each call, so the texture follows the client data as
        // soon as the flag changes.
        if (ClientBlackTextureData.getBlack(animatable.getUUID())) {
            return ResourceLocation.fromNamespaceAndPath("lotm", "textures/entity/black.png");
        }
        return ResourceLocation.fromNamespaceAndPath("lotm", "textures/entity/interdimensional_hunter.png");
    }

    @Override
    public void render(InterdimensionalHunterEntity entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        if (!entity.isBaby()) {
            // Scaling the passed stack before the base render enlarges the whole model; babies
            // keep model size.
            poseStack.scale(3.0f, 3.0f, 3.0f);
        }
        super.render(entity, entityYaw, partialTick, poseStack, bufferSource, packedLight);
    }

    @Override
    public RenderType getRenderType(InterdimensionalHunterEntity animatable, ResourceLocation texture, MultiBufferSource bufferSource, float partialTick) {
        // Delegates with the same arguments, so the result is the same as having no override.
        return super.getRenderType(animatable, texture, bufferSource, partialTick);
    }
}
