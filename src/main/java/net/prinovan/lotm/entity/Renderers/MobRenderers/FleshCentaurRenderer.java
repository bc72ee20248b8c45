/*
 * Draws the flesh centaur mob with GeckoLib. The constructor pairs the renderer with a
 * FleshCentaurModel, and getTextureLocation gives one fixed texture to every centaur, so babies
 * and adults differ only in size. render scales the incoming pose stack and then hands drawing to
 * the GeckoLib base renderer.
 */
package net.prinovan.lotm.entity.Renderers.MobRenderers;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.prinovan.lotm.entity.Mobs.FleshCentaurMob;
import net.prinovan.lotm.entity.Model.Mobs.FleshCentaurModel;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

/**
 * Renderer for the flesh centaur. It always rescales, to 0.4 when isBaby() is true and 1.2
 * otherwise.
 */
public class FleshCentaurRenderer extends GeoEntityRenderer<FleshCentaurMob> {

    public FleshCentaurRenderer(EntityRendererProvider.Context renderManager) {
        super(renderManager, new FleshCentaurModel());
    }

    @Override
    public ResourceLocation getTextureLocation(FleshCentaurMob animatable) {
        return ResourceLocation.fromNamespaceAndPath("lotm", "textures/entity/flesh_centaur.png");
    }

    @Override
    public void render(FleshCentaurMob entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        if (entity.isBaby()) {
            poseStack.scale(0.4f,0.4f,0.4f);
        } else {
            poseStack.scale(1.2f,1.2f,1.2f);
        }
        // The scale set above multiplies into the pose stack the base renderer uses here, so it
        // must happen before this call.
        super.render(entity, entityYaw, partialTick, poseStack, bufferSource, packedLight);
    }


}
