/*
 * Draws the flame treant with GeckoLib and doubles adults in size. It uses the shared black
 * texture instead of its own when the client data flags its UUID.
 */
package net.prinovan.lotm.entity.Renderers.MobRenderers;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.prinovan.lotm.entity.Mobs.FlameTreantMob;
import net.prinovan.lotm.entity.Model.Mobs.FlameTreantModel;
import net.prinovan.lotm.util.ClientData.ClientBlackTextureData;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

public class FlameTreantRenderer extends GeoEntityRenderer<FlameTreantMob> {

    public FlameTreantRenderer(EntityRendererProvider.Context renderManager) {
        super(renderManager, new FlameTreantModel());
    }

    @Override
    public ResourceLocation getTextureLocation(FlameTreantMob animatable) {
        // The flag is keyed by the entity's UUID and is checked before the normal texture on each
        // call, so the texture follows the client data as soon as the flag changes.
        if (ClientBlackTextureData.getBlack(animatable.getUUID())) {
            return ResourceLocation.fromNamespaceAndPath("lotm", "textures/entity/black.png");
        }
        return ResourceLocation.fromNamespaceAndPath("lotm", "textures/entity/flame_treant.png");
    }

    @Override
    public void render(FlameTreantMob entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        if (!entity.isBaby()) {
            // The scale is applied to the passed stack before the base render, so all bones grow;
            // babies are drawn at model size.
            poseStack.scale(2.0f, 2.0f, 2.0f);
        }
        super.render(entity, entityYaw, partialTick, poseStack, bufferSource, packedLight);
    }
}
