/*
 * Draws the phoenix mob through GeckoLib with a per-entity texture and a custom pose. Texture
 * choice reads two client-side flags keyed by UUID, and mutation wins over black. Before GeckoLib
 * draws, the pose stack is adjusted: adults are lowered and enlarged, and every phoenix is turned
 * a quarter turn. Frustum culling is switched off for it.
 */
package net.prinovan.lotm.entity.Renderers.MobRenderers;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.prinovan.lotm.entity.Mobs.PhoenixMob;
import net.prinovan.lotm.entity.Model.Mobs.PhoenixModel;
import net.prinovan.lotm.util.ClientData.ClientBlackTextureData;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

public class PhoenixRenderer extends GeoEntityRenderer<PhoenixMob> {
    public PhoenixRenderer(EntityRendererProvider.Context renderManager) {
        super(renderManager, new PhoenixModel());
    }

    @Override
    public ResourceLocation getTextureLocation(PhoenixMob animatable) {
        // Mutation is checked first, so a mob flagged both mutated and black gets the mutation
        // texture.
        if (ClientBlackTextureData.getMutation(animatable.getUUID())) {
            return ResourceLocation.fromNamespaceAndPath("lotm", "textures/entity/mutation.png");
        }
        else if (ClientBlackTextureData.getBlack(animatable.getUUID())) {
            return ResourceLocation.fromNamespaceAndPath("lotm", "textures/entity/black.png");
        }
        return ResourceLocation.fromNamespaceAndPath("lotm", "textures/entity/phoenix.png");
    }

    @Override
    public void render(PhoenixMob entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        // Only adults are moved and enlarged; babies keep the model's native size. The translate
        // comes before the scale, so the one-block drop is in unscaled units rather than being
        // multiplied by 6.5.
        if (!entity.isBaby()) {
            poseStack.translate(0,-1, 0);
            poseStack.scale(6.5f, 6.5f, 6.5f);
        }
        // The 90-degree turn about the vertical axis is applied to babies and adults alike, after
        // any scaling.
        poseStack.mulPose(Axis.YP.rotationDegrees(90.0F));
        super.render(entity, entityYaw, partialTick, poseStack, bufferSource, packedLight);
    }

    @Override
    public boolean shouldRender(PhoenixMob livingEntity, Frustum camera, double camX, double camY, double camZ) {
        // Returning true skips the frustum check, so the mob is drawn even when its bounding box
        // lies outside the camera's view.
        return true;
    }
}
