/*
 * Draws the shadowless demonic wolf through GeckoLib, choosing its texture from two client-side
 * flags keyed by the entity's UUID and shrinking baby wolves. A mutated wolf gets the mutation
 * texture, a black-flagged one the black texture, and all others the wolf's own texture. Adults
 * are drawn at model size.
 */
package net.prinovan.lotm.entity.Renderers.MobRenderers;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.prinovan.lotm.entity.Mobs.ShadowlessDemonicWolfEntity;
import net.prinovan.lotm.entity.Model.Mobs.ShadowlessDemonicWolfModel;
import net.prinovan.lotm.util.ClientData.ClientBlackTextureData;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

public class ShadowlessDemonicWolfRenderer extends GeoEntityRenderer<ShadowlessDemonicWolfEntity> {
    public ShadowlessDemonicWolfRenderer(EntityRendererProvider.Context renderManager) {
        super(renderManager, new ShadowlessDemonicWolfModel());
    }

    @Override
    public ResourceLocation getTextureLocation(ShadowlessDemonicWolfEntity animatable) {
        // The mutation flag is checked before the black flag, so a wolf flagged as both shows the
        // mutation texture.
        if (ClientBlackTextureData.getMutation(animatable.getUUID())) {
            return ResourceLocation.fromNamespaceAndPath("lotm", "textures/entity/mutation.png");
        }
        else if (ClientBlackTextureData.getBlack(animatable.getUUID())) {
            return ResourceLocation.fromNamespaceAndPath("lotm", "textures/entity/black.png");
        }
        return ResourceLocation.fromNamespaceAndPath("lotm", "textures/entity/shadowless_demonic_wolf.png");
    }

    @Override
    public void render(ShadowlessDemonicWolfEntity entity, float entityYaw, float partialTick,
                       PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {

        // Babies are drawn at 0.4 of model size, applied before GeckoLib's own pose work. Unlike
        // the phoenix renderers, adults keep the native size.
        if (entity.isBaby()) {
            poseStack.scale(0.4f, 0.4f, 0.4f);
        }
        super.render(entity, entityYaw, partialTick, poseStack, bufferSource, packedLight);
    }
}
