/*
 * Draws the flesh maw with GeckoLib at model size with a fixed texture. It hands the base render
 * the entity's own Y rotation and turns off the usual visibility check.
 */
package net.prinovan.lotm.entity.Renderers.MobRenderers;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.prinovan.lotm.entity.Mobs.FleshMawMob;
import net.prinovan.lotm.entity.Model.Mobs.FleshMawModel;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

public class FleshMawRenderer extends GeoEntityRenderer<FleshMawMob> {

    public FleshMawRenderer(EntityRendererProvider.Context renderManager) {
        super(renderManager, new FleshMawModel());
    }

    @Override
    public ResourceLocation getTextureLocation(FleshMawMob animatable) {
        return ResourceLocation.fromNamespaceAndPath("lotm", "textures/entity/flesh_maw.png");
    }

    @Override
    public void render(FleshMawMob entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        // The entity's current Y rotation replaces the entityYaw the caller passed in, so the base
        // render gets that value rather than the one supplied for this frame.
        super.render(entity, entity.getYRot(), partialTick, poseStack, bufferSource, packedLight);
    }

    @Override
    public boolean shouldRender(FleshMawMob pLivingEntity, Frustum pCamera, double pCamX, double pCamY, double pCamZ) {
        // Returning true skips the frustum and distance checks, so the maw is drawn even when its
        // hitbox is off screen.
        return true;
    }
}
