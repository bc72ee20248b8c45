/*
 * Client renderer for the giant skeleton mob. GeckoLib draws it with the giant skeleton model. It
 * uses a plain black texture in place of the normal one while the client flag for that mob's UUID
 * is set. Adults are drawn 3.5 times larger, and frustum culling is turned off.
 */
package net.prinovan.lotm.entity.Renderers.MobRenderers;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.prinovan.lotm.entity.Mobs.GiantSkeletonMob;
import net.prinovan.lotm.entity.Model.Mobs.GiantSkeletonModel;
import net.prinovan.lotm.util.ClientData.ClientBlackTextureData;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

public class GiantSkeletonRenderer extends GeoEntityRenderer<GiantSkeletonMob> {
    public GiantSkeletonRenderer(EntityRendererProvider.Context renderManager) {
        super(renderManager, new GiantSkeletonModel());
    }

    @Override
    public ResourceLocation getTextureLocation(GiantSkeletonMob animatable) {
        // The flag is read on every call rather than cached, so a change to it for this UUID takes
        // effect the next time a texture is requested.
        if (ClientBlackTextureData.getBlack(animatable.getUUID())) {
            return ResourceLocation.fromNamespaceAndPath("lotm", "textures/entity/black.png");
        }
        return ResourceLocation.fromNamespaceAndPath("lotm", "textures/entity/giant_skeleton.png");
    }

    @Override
    public void render(GiantSkeletonMob entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        // The scale has to be applied before super.render so the geometry it emits uses the
        // enlarged pose. Babies skip it and stay at model size; an adult model one block tall is
        // drawn 3.5 blocks tall.
        if (!entity.isBaby()) {
            poseStack.scale(3.5F, 3.5F, 3.5F);
        }
        super.render(entity, entityYaw, partialTick, poseStack, bufferSource, packedLight);
    }

    @Override
    public boolean shouldRender(GiantSkeletonMob pLivingEntity, Frustum pCamera, double pCamX, double pCamY, double pCamZ) {
        // Always true, so the camera frustum test is skipped and the mob is drawn even when its
        // bounding box lies outside the view.
        return true;
    }
}
