/*
 * Client renderer for the giant zombie mob. It draws the giant zombie model through GeckoLib and
 * swaps to the black texture while the client flag for the mob's UUID is set. Adults are drawn 3.5
 * times larger on every axis, and culling is disabled so the mob is always submitted for drawing.
 */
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

public class GiantZombieRenderer extends GeoEntityRenderer<GiantZombieMob> {
    public GiantZombieRenderer(EntityRendererProvider.Context renderManager) {
        super(renderManager, new GiantZombieModel());
    }

    @Override
    public ResourceLocation getTextureLocation(GiantZombieMob animatable) {
        // The flag is looked up by UUID on each call, so flipping it on the client changes the
        // texture without rebuilding the renderer.
        if (ClientBlackTextureData.getBlack(animatable.getUUID())) {
            return ResourceLocation.fromNamespaceAndPath("lotm", "textures/entity/black.png");
        }
        return ResourceLocation.fromNamespaceAndPath("lotm", "textures/entity/giant_zombie.png");
    }

    @Override
    public void render(GiantZombieMob entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        // The scale must precede super.render to affect what it draws. Baby zombies keep model
        // size, while adults grow 3.5 times in width, height and depth alike.
        if (!entity.isBaby()) {
            poseStack.scale(3.5F, 3.5F, 3.5F);
        }
        super.render(entity, entityYaw, partialTick, poseStack, bufferSource, packedLight);
    }

    @Override
    public boolean shouldRender(GiantZombieMob pLivingEntity, Frustum pCamera, double pCamX, double pCamY, double pCamZ) {
        // Returning true unconditionally bypasses the frustum check, so the zombie is rendered
        // regardless of whether its bounding box is in view.
        return true;
    }
}
