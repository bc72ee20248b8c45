/*
 * Draws spirit entities through a GeckoLib model. The texture is picked from the entity's texture
 * choice, adults are enlarged, and frustum culling is turned off so spirits are never skipped. In
 * actuallyRender, only the tint's alpha is replaced, based on client state: 0.05 when the player
 * has no pathway, getSpiritAlpha capped at 0.6 at sequence 6 or higher without spirit vision, and
 * otherwise the alpha that came in.
 */
package net.prinovan.lotm.entity.Renderers.MobRenderers.SpiritRenderers;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FastColor;
import net.prinovan.lotm.entity.Mobs.Spirits.SpiritEntity;
import net.prinovan.lotm.entity.Model.Mobs.SpiritModel;
import net.prinovan.lotm.util.ClientData.ClientSequenceData;
import net.prinovan.lotm.util.ClientData.ClientSpiritVisionData;
import net.prinovan.lotm.util.ClientUtil;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.renderer.GeoEntityRenderer;

public class SpiritRenderer extends GeoEntityRenderer<SpiritEntity> {
    public SpiritRenderer(EntityRendererProvider.Context renderManager) {
        super(renderManager, new SpiritModel());
    }

    @Override
    public ResourceLocation getTextureLocation(SpiritEntity entity) {
        int textureChoice = entity.getTextureChoice();

        // Choices 2 to 5 each map to their own texture. Choice 1 and any other value, including 0
        // or a negative number, fall through to spirit1.
        return switch(textureChoice) {
            case 2 -> ResourceLocation.fromNamespaceAndPath("lotm", "textures/entity/spirit2.png");
            case 3 -> ResourceLocation.fromNamespaceAndPath("lotm", "textures/entity/spirit3.png");
            case 4 -> ResourceLocation.fromNamespaceAndPath("lotm", "textures/entity/spirit4.png");
            case 5 -> ResourceLocation.fromNamespaceAndPath("lotm", "textures/entity/spirit5.png");
            default -> ResourceLocation.fromNamespaceAndPath("lotm", "textures/entity/spirit1.png");
        };
    }

    @Override
    public void render(SpiritEntity entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        // Adults are scaled by 1.2 before super.render, so the whole model is enlarged; babies
        // keep the model's base size.
        if (!entity.isBaby()) {
            poseStack.scale(1.2f, 1.2f, 1.2f);
        }
        super.render(entity, entityYaw, partialTick, poseStack, buffer, packedLight);
    }

    @Override
    public boolean shouldRender(SpiritEntity pLivingEntity, Frustum pCamera, double pCamX, double pCamY, double pCamZ) {
        // Returning true draws the spirit even when its bounding box lies outside the camera
        // frustum.
        return true;
    }

    @Override
    public void actuallyRender(PoseStack poseStack, SpiritEntity entity, BakedGeoModel model,
                                  RenderType renderType, MultiBufferSource bufferSource, VertexConsumer buffer,
                                  boolean isReRender, float partialTick, int packedLight, int packedOverlay, int colour) {

        // The ARGB channels are unpacked to 0–1 floats so alpha can be swapped and the colour
        // repacked.
        float red = (float)FastColor.ARGB32.red(colour) / 255f;
        float green = (float)FastColor.ARGB32.green(colour) / 255f;
        float blue = (float)FastColor.ARGB32.blue(colour) / 255f;
        float alpha = (float)FastColor.ARGB32.alpha(colour) / 255f;

        // Without a pathway, spirits are drawn nearly invisible at 0.05 alpha.
        if (ClientSequenceData.getPathway() == null){
            alpha = 0.05f;
            super.actuallyRender(poseStack, entity, model, renderType, bufferSource, buffer, isReRender, partialTick, packedLight, packedOverlay, FastColor.ARGB32.colorFromFloat(alpha, red, green, blue));
            return;
        }

        // Sequence 6 or higher without spirit vision uses getSpiritAlpha, clamped so it never
        // exceeds 0.6; an input of 0.8 draws at 0.6.
        if (ClientSequenceData.getCurrentSequence() >= 6 && (!ClientSpiritVisionData.getSpiritVision())) {
            alpha = ClientUtil.getSpiritAlpha(entity);
            alpha = Math.min(alpha, 0.6f);
            super.actuallyRender(poseStack, entity, model, renderType, bufferSource, buffer, isReRender, partialTick, packedLight, packedOverlay, FastColor.ARGB32.colorFromFloat(alpha, red, green, blue));
            return;
        }

        // Any other client state, such as a sequence below 6 or spirit vision turned on, keeps the
        // incoming alpha unchanged.
        super.actuallyRender(poseStack, entity, model, renderType, bufferSource, buffer, isReRender, partialTick, packedLight, packedOverlay, FastColor.ARGB32.colorFromFloat(alpha, red, green, blue));
    }
}
