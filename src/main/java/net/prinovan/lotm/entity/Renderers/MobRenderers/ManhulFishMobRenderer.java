/*
 * Client renderer for the Manhal fish mob, drawn by GeckoLib through the Manhul fish model, half a
 * block below its position and with translucent blending. The texture turns black while the client
 * flag for the mob's UUID is set. Each render replaces the colour's alpha with one derived from
 * the mob's visibility, so the fish can be partly or fully see-through.
 */
package net.prinovan.lotm.entity.Renderers.MobRenderers;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FastColor;
import net.prinovan.lotm.entity.Mobs.ManhalFishMob;
import net.prinovan.lotm.entity.Model.Mobs.ManhulFishModel;
import net.prinovan.lotm.util.ClientData.ClientBlackTextureData;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.renderer.GeoEntityRenderer;

public class ManhulFishMobRenderer extends GeoEntityRenderer<ManhalFishMob> {
    public ManhulFishMobRenderer(EntityRendererProvider.Context renderManager) {
        super(renderManager, new ManhulFishModel());
    }

    @Override
    public ResourceLocation getTextureLocation(ManhalFishMob animatable) {
        // The black texture takes priority whenever the flag for this UUID is set, and it is still
        // faded by the visibility alpha like the normal texture.
        if (ClientBlackTextureData.getBlack(animatable.getUUID())) {
            return ResourceLocation.fromNamespaceAndPath("lotm", "textures/entity/black.png");
        }
        return ResourceLocation.fromNamespaceAndPath("lotm", "textures/entity/manhul_fish.png");
    }

    @Override
    public void render(ManhalFishMob entity, float entityYaw, float partialTick,
                       PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        // The push and pop keep the 0.5-block downward shift on Y local to this mob, so the
        // caller's pose stack is restored once rendering ends.
        poseStack.pushPose();
        poseStack.translate(0.0, -0.5, 0.0);
        super.render(entity, entityYaw, partialTick, poseStack, bufferSource, packedLight);
        poseStack.popPose();
    }

    @Override
    public RenderType getRenderType(ManhalFishMob animatable, ResourceLocation texture,
                                    MultiBufferSource bufferSource, float partialTick) {
        // Uses a translucent render type for the chosen texture so the alpha is blended.
        return RenderType.entityTranslucent(texture);
    }

    /**
     * Only the alpha channel of the colour passed down is replaced. Red, green and blue are
     * forwarded unchanged, and the translucent render type chosen above is what lets this alpha
     * actually blend.
     */
    @Override
    public void actuallyRender(PoseStack poseStack, ManhalFishMob animatable,
                               BakedGeoModel model, RenderType renderType,
                               MultiBufferSource bufferSource, VertexConsumer buffer,
                               boolean isReRender, float partialTick, int packedLight,
                               int packedOverlay, int colour) {
        // Visibility is treated as a 0 to 1 fraction, scaled to 255 and rounded. For example, 0.5
        // gives 127.5, which rounds to 128, so an incoming 0xFFFFFFFF becomes 0x80FFFFFF. A value
        // of 1.0 gives 255, and 0 gives a fully transparent mob.
        float alpha = animatable.getVisibility();
        super.actuallyRender(poseStack, animatable, model, renderType,
                bufferSource, buffer, isReRender, partialTick, packedLight,
                packedOverlay, FastColor.ARGB32.color(Math.round(alpha * 255.0F), FastColor.ARGB32.red(colour),
                        FastColor.ARGB32.green(colour), FastColor.ARGB32.blue(colour)));
    }
}
