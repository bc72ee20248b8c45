/*
 * Renders a feather projectile with a geckolib model and one fixed texture. Orientation comes only
 * from the entity's own yaw and pitch getters, applied in applyRotations in place of the base
 * class rotations.
 */
package net.prinovan.lotm.entity.Renderers;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.prinovan.lotm.entity.Model.QuetzacoatlFeatherModel;
import net.prinovan.lotm.entity.QuetzacoatlFeatherEntity;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

/// Geckolib renderer for {@link QuetzacoatlFeatherEntity}. It only orients the model along the
/// entity's stored yaw and pitch.
public class QuetzacoatlFeatherRenderer extends GeoEntityRenderer<QuetzacoatlFeatherEntity> {

    /**
     * The model instance is passed to the geckolib base renderer, which handles geometry and
     * animation.
     */
    public QuetzacoatlFeatherRenderer(EntityRendererProvider.Context context) {
        super(context, new QuetzacoatlFeatherModel());
    }

    @Override
    public ResourceLocation getTextureLocation(QuetzacoatlFeatherEntity animatable) {
        // The texture is fixed and does not vary per entity.
        return ResourceLocation.fromNamespaceAndPath("lotm", "textures/entity/quetzacoatl_feather.png");
    }

    @Override
    protected void applyRotations(QuetzacoatlFeatherEntity entity, PoseStack poseStack, float ageInTicks, float rotationYaw, float partialTicks, float nativeScale) {
        // Aim the model along the entity's yaw/pitch.
        poseStack.mulPose(Axis.YP.rotationDegrees(entity.getYaw() + 90.0f));
        // Applied after the yaw turn, so the pitch tilts about the already turned X axis. The sign
        // is flipped against getPitch. Because super is not called, none of the default geckolib
        // rotations are applied.
        poseStack.mulPose(Axis.XP.rotationDegrees(-entity.getPitch()));
    }
}
