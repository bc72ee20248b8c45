/*
 * Draws the Quetzalcoatl entity through GeckoLib at five times model size with a fixed texture.
 * While the entity is in follow or straight mode, two overrides work together: `getRenderType`
 * picks a translucent render type, and `actuallyRender` lowers the vertex colour's alpha to a
 * quarter so the body appears see-through. During a drill lunge, `applyRotations` adds a pitch
 * tilt on top of the normal rotations.
 */
package net.prinovan.lotm.entity.Renderers.MobRenderers;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FastColor;
import net.minecraft.util.Mth;
import net.prinovan.lotm.entity.Mobs.QuetzacoatlEntity;
import net.prinovan.lotm.entity.Model.Mobs.QuetzacoatlModel;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.renderer.GeoEntityRenderer;

public class QuetzacoatlRenderer extends GeoEntityRenderer<QuetzacoatlEntity> {
    public QuetzacoatlRenderer(EntityRendererProvider.Context renderManager) {
        super(renderManager, new QuetzacoatlModel());
    }

    @Override
    public ResourceLocation getTextureLocation(QuetzacoatlEntity animatable) {
        return ResourceLocation.fromNamespaceAndPath("lotm", "textures/entity/elder_quetzalcoatl.png");
    }

    @Override
    public void render(QuetzacoatlEntity entity, float entityYaw, float partialTick, PoseStack poseStack,
                       MultiBufferSource bufferSource, int packedLight) {
        // The scale is applied to every instance, babies included, before GeckoLib sets up its own
        // pose.
        poseStack.scale(5f, 5f, 5f);
        super.render(entity, entityYaw, partialTick, poseStack, bufferSource, packedLight);
    }


    @Override
    public RenderType getRenderType(QuetzacoatlEntity animatable, ResourceLocation texture, MultiBufferSource bufferSource, float partialTick) {
        // The alpha lowered in `actuallyRender` only shows as transparency with a translucent
        // render type. These two mode checks must stay the same as the ones in `actuallyRender`.
        if (animatable.isFollowMode() || animatable.isStraightMode()) {
            return RenderType.entityTranslucent(texture);
        }
        return super.getRenderType(animatable, texture, bufferSource, partialTick);
    }

    @Override
    public void actuallyRender(PoseStack poseStack, QuetzacoatlEntity animatable, BakedGeoModel model,
                               RenderType renderType, MultiBufferSource bufferSource, VertexConsumer buffer, boolean isReRender,
                               float partialTick, int packedLight, int packedOverlay, int colour) {

        // Unpacks the incoming ARGB int into floats from 0 to 1. For example, opaque white (all
        // channels 255) gives 1.0 for each.
        float red = FastColor.ARGB32.red(colour) / 255f;
        float green = FastColor.ARGB32.green(colour) / 255f;
        float blue = FastColor.ARGB32.blue(colour) / 255f;
        float alpha = FastColor.ARGB32.alpha(colour) / 255f;

        // Translucent while in follow or straight mode
        if (animatable.isFollowMode() || animatable.isStraightMode()) {
            // This replaces the incoming alpha rather than multiplying it, so the mob is drawn at
            // about a quarter opacity whatever colour was passed in.
            alpha = 0.25f;
        }

        // The channels are packed back into one int. White at alpha 0.25 comes out with an alpha
        // byte of about 63 and the RGB channels unchanged.
        super.actuallyRender(poseStack, animatable, model, renderType, bufferSource, buffer,
                isReRender, partialTick, packedLight, packedOverlay,
                FastColor.ARGB32.colorFromFloat(alpha, red, green, blue));
    }

    @Override
    protected void applyRotations(QuetzacoatlEntity entity, PoseStack poseStack, float ageInTicks, float rotationYaw, float partialTicks, float nativeScale) {
        // The base rotations are applied first, so the lunge pitch is added on top of the yaw
        // already set.
        super.applyRotations(entity, poseStack, ageInTicks, rotationYaw, partialTicks, nativeScale);
        if (entity.isDrillLunging()) {
            // Interpolates between last tick's pitch and the current one by the partial tick. For
            // example, `xRotO` 10, `getXRot()` 20 and `partialTicks` 0.5 give a 15-degree tilt
            // about the X axis.
            float pitch = Mth.lerp(partialTicks, entity.xRotO, entity.getXRot());
            poseStack.mulPose(Axis.XP.rotationDegrees(pitch));
        }
    }
}
