/*
 * Draws the flesh servant with GeckoLib using a fixed texture and no black-texture swap, and
 * doubles adults in size before the base render draws the model.
 */
package net.prinovan.lotm.entity.Renderers.MobRenderers;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.prinovan.lotm.entity.Mobs.FleshServantMob;
import net.prinovan.lotm.entity.Model.Mobs.FleshServantModel;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

public class FleshServantRenderer extends GeoEntityRenderer<FleshServantMob> {

    public FleshServantRenderer(EntityRendererProvider.Context renderManager) {
        super(renderManager, new FleshServantModel());
    }

    @Override
    public ResourceLocation getTextureLocation(FleshServantMob animatable) {
        return ResourceLocation.fromNamespaceAndPath("lotm", "textures/entity/flesh_servant.png");
    }

    @Override
    public void render(FleshServantMob entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        if (!entity.isBaby()) {
            // The scale goes on the passed stack ahead of the base render, so every bone grows;
            // babies keep model size.
            poseStack.scale(2.0f, 2.0f, 2.0f);
        }
        super.render(entity, entityYaw, partialTick, poseStack, bufferSource, packedLight);
    }
}
