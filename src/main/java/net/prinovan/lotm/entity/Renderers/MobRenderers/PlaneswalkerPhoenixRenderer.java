/*
 * Draws the planeswalker phoenix mob through GeckoLib, much like the ordinary phoenix but larger.
 * Its texture is the shared black one when the client-side flag for its UUID is set, and its own
 * otherwise. Adults are lowered and scaled before drawing, every one is turned a quarter turn, and
 * culling against the camera frustum is disabled.
 */
package net.prinovan.lotm.entity.Renderers.MobRenderers;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.prinovan.lotm.entity.Mobs.PlaneswalkerPhoenixMob;
import net.prinovan.lotm.entity.Model.Mobs.PlaneswalkerPhoenixModel;
import net.prinovan.lotm.util.ClientData.ClientBlackTextureData;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

public class PlaneswalkerPhoenixRenderer extends GeoEntityRenderer<PlaneswalkerPhoenixMob> {
    public PlaneswalkerPhoenixRenderer(EntityRendererProvider.Context renderManager) {
        super(renderManager, new PlaneswalkerPhoenixModel());
    }

    @Override
    public ResourceLocation getTextureLocation(PlaneswalkerPhoenixMob animatable) {
        // Only the black flag is consulted here; the mutation texture is never chosen for this
        // mob.
        if (ClientBlackTextureData.getBlack(animatable.getUUID())) {
            return ResourceLocation.fromNamespaceAndPath("lotm", "textures/entity/black.png");
        }
        return ResourceLocation.fromNamespaceAndPath("lotm", "textures/entity/planeswalker_phoenix.png");
    }

    @Override
    public void render(PlaneswalkerPhoenixMob entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        // For adults the pose drops 1.25 blocks and then scales by 10.5. Because the translate
        // comes first, the offset stays 1.25 blocks instead of growing with the scale.
        if (!entity.isBaby()) {
            poseStack.translate(0d,-1.25d, 0d);
            poseStack.scale(10.5f, 10.5f, 10.5f);
        }
        // The quarter turn about the Y axis applies whether or not the mob is a baby.
        poseStack.mulPose(Axis.YP.rotationDegrees(90.0F));
        super.render(entity, entityYaw, partialTick, poseStack, bufferSource, packedLight);
    }

    @Override
    public boolean shouldRender(PlaneswalkerPhoenixMob livingEntity, Frustum camera, double camX, double camY, double camZ) {
        // Always true, so the mob is drawn even when its bounding box falls outside the view
        // frustum.
        return true;
    }
}
