/*
 * Draws the gem-devouring worm with GeckoLib. The constructor binds a GemDevouringWormModel,
 * getTextureLocation returns one texture for every worm, and render may shrink the pose before the
 * base renderer draws. No size is set for adults, so they appear at the model's own scale.
 */
package net.prinovan.lotm.entity.Renderers.MobRenderers;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.prinovan.lotm.entity.Mobs.GemDevouringWormEntity;
import net.prinovan.lotm.entity.Model.Mobs.GemDevouringWormModel;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

/**
 * Renderer for the gem-devouring worm. It shrinks the model to 0.4 only when isBaby() is true.
 */
public class GemDevouringWormRenderer extends GeoEntityRenderer<GemDevouringWormEntity> {

    public GemDevouringWormRenderer(EntityRendererProvider.Context renderManager) {
        super(renderManager, new GemDevouringWormModel());
    }

    @Override
    public ResourceLocation getTextureLocation(GemDevouringWormEntity animatable) {
        return ResourceLocation.fromNamespaceAndPath("lotm", "textures/entity/gem_devouring_worm_texture.png");
    }

    @Override
    public void render(GemDevouringWormEntity entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        if (entity.isBaby()) {
            // For example, a baby whose model is one block long draws about 0.4 blocks long.
            poseStack.scale(0.4f,0.4f,0.4f);
        }
        // The base renderer draws with whatever pose the stack holds at this point, scaled or not.
        super.render(entity, entityYaw, partialTick, poseStack, bufferSource, packedLight);
    }

}
