package net.prinovan.lotm.entity.Renderers.MobRenderers;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.prinovan.lotm.entity.Mobs.GiantZombieMob;
import net.prinovan.lotm.entity.Model.Mobs.GiantZombieModel;
import net.prinovan.lotm.util.ClientData.ClientBlackTextureData;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

/**
 * Renders the giant zombie with the same texture swap, scale and culling rules as the giant
 * skeleton renderer.
 */
public class GiantZombieRenderer extends GeoEntityRenderer<GiantZombieMob> {
    public GiantZombieRenderer(EntityRendererProvider.Context renderManager) {
        super(renderManager, new GiantZombieModel());
    }

    @Override
    public ResourceLocation m_5478_(GiantZombieMob animatable) {
        // A black-flagged entity id overrides the normal texture; the check runs every frame, so a
        // flag change shows at once.
        if (ClientBlackTextureData.getBlack(animatable.m_20148_())) {
            return new ResourceLocation("lotm", "textures/entity/black.png");
        }
        return new ResourceLocation("lotm", "textures/entity/giant_zombie.png");
    }

    @Override
    public void m_7392_(GiantZombieMob entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        // Non-baby form scaled 3.5x on every axis before the parent renders it, keeping
        // proportions uniform.
        if (!entity.m_6162_()) {
            poseStack.m_85841_(3.5F, 3.5F, 3.5F);
        }
        super.m_7392_(entity, entityYaw, partialTick, poseStack, bufferSource, packedLight);
    }

    @Override
    public boolean m_5523_(GiantZombieMob pLivingEntity, Frustum pCamera, double pCamX, double pCamY, double pCamZ) {
        // Frustum culling is skipped because the drawn model is much larger than the entity
        // bounding box.
        return true;
    }
}
