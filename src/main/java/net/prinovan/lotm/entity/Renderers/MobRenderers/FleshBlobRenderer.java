/*
 * Draws the flesh blob mob with GeckoLib. The constructor ties a FleshBlobModel to the renderer,
 * getTextureLocation gives every instance the same texture, and render scales the pose before the
 * GeckoLib base renderer draws the model with that texture.
 */
package net.prinovan.lotm.entity.Renderers.MobRenderers;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.prinovan.lotm.entity.Mobs.FleshBlobMob;
import net.prinovan.lotm.entity.Model.Mobs.FleshBlobModel;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

/**
 * Renderer for the flesh blob. It always rescales, to 0.4 when isBaby() is true and 1.8
 * otherwise.
 */
public class FleshBlobRenderer extends GeoEntityRenderer<FleshBlobMob> {

    public FleshBlobRenderer(EntityRendererProvider.Context renderManager) {
        super(renderManager, new FleshBlobModel());
    }

    @Override
    public ResourceLocation getTextureLocation(FleshBlobMob animatable) {
        return ResourceLocation.fromNamespaceAndPath("lotm", "textures/entity/flesh_blob.png");
    }

    @Override
    public void render(FleshBlobMob entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        if (entity.isBaby()) {
            poseStack.scale(0.4f,0.4f,0.4f);
        } else {
            poseStack.scale(1.8f,1.8f,1.8f);
        }
        // The scale has to be applied before this call because the base renderer draws with the
        // pose stack as it is now. Scaling afterwards would not change this frame.
        super.render(entity, entityYaw, partialTick, poseStack, bufferSource, packedLight);
    }

}
