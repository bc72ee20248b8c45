/*
 * Draws the bone wyvern with GeckoLib and scales adults up three times. It swaps to the black
 * texture when the client data flags its UUID. It also turns off the usual visibility check, so
 * the oversized model is always submitted for drawing.
 */
package net.prinovan.lotm.entity.Renderers.MobRenderers;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.prinovan.lotm.entity.Mobs.BoneWyvernMob;
import net.prinovan.lotm.entity.Model.Mobs.BoneWyvernModel;
import net.prinovan.lotm.util.ClientData.ClientBlackTextureData;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

public class BoneWyvernRenderer extends GeoEntityRenderer<BoneWyvernMob> {

    public BoneWyvernRenderer(EntityRendererProvider.Context renderManager) {
        super(renderManager, new BoneWyvernModel());
    }

    @Override
    public ResourceLocation getTextureLocation(BoneWyvernMob entity) {
        if (ClientBlackTextureData.getBlack(entity.getUUID())) {
            return ResourceLocation.fromNamespaceAndPath("lotm", "textures/entity/black.png");
        }
        return ResourceLocation.fromNamespaceAndPath("lotm", "textures/entity/skeletal_wyvern.png");
    }

    @Override
    public void render(BoneWyvernMob entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        if (!entity.isBaby()) {
            // The scale is applied to the passed stack before the base render, so the whole model
            // grows; babies are drawn at model size.
            poseStack.scale(3.0f, 3.0f, 3.0f);
        }
        super.render(entity, entityYaw, partialTick, poseStack, bufferSource, packedLight);

    }

    @Override
    public boolean shouldRender(BoneWyvernMob pLivingEntity, Frustum pCamera, double pCamX, double pCamY, double pCamZ) {
        // Returning true skips the frustum and distance checks, so the wyvern is drawn even when
        // its hitbox is off screen but its scaled model may still be in view.
        return true;
    }
}
