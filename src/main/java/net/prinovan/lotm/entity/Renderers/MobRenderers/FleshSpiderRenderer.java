/*
 * Draws the flesh spider with GeckoLib using a fixed texture. It scales adults by 3.5 and lowers
 * the model by a quarter of the entity's scaleSize value.
 */
package net.prinovan.lotm.entity.Renderers.MobRenderers;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.prinovan.lotm.entity.Mobs.FleshSpiderMob;
import net.prinovan.lotm.entity.Model.Mobs.FleshSpiderModel;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

public class FleshSpiderRenderer extends GeoEntityRenderer<FleshSpiderMob> {

    public FleshSpiderRenderer(EntityRendererProvider.Context renderManager) {
        super(renderManager, new FleshSpiderModel());
    }

    @Override
    public ResourceLocation getTextureLocation(FleshSpiderMob animatable) {
        return ResourceLocation.fromNamespaceAndPath("lotm", "textures/entity/flesh_spider.png");
    }

    @Override
    public void render(FleshSpiderMob entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        if (!entity.isBaby()) {
            poseStack.scale(3.5F, 3.5F, 3.5F);
        }
        // The shift comes after the scale, so it is measured in scaled units. With a scaleSize of
        // 2, an adult moves down 0.5 model units, which is 1.75 blocks, while a baby moves down
        // 0.5 blocks.
        poseStack.translate(0, (float) -entity.scaleSize() / 4, 0);
        super.render(entity, entityYaw, partialTick, poseStack, bufferSource, packedLight);
    }

}
