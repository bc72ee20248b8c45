/*
 * Supplies fixed geometry, texture and the orbit animation for the water drop. On each
 * custom-animation pass it turns the nucleus bone about the vertical axis so that it follows the
 * entity's yaw.
 */
package net.prinovan.lotm.entity.Model;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.prinovan.lotm.entity.DestructiveWaterDropEntity;

import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.model.GeoModel;

public class DestructiveWaterDropModel extends GeoModel<DestructiveWaterDropEntity> {

    @Override
    public ResourceLocation getModelResource(DestructiveWaterDropEntity animatable) {
        return ResourceLocation.fromNamespaceAndPath("lotm", "geo/destructive_water_drop.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(DestructiveWaterDropEntity animatable) {
        return ResourceLocation.fromNamespaceAndPath("lotm", "textures/entity/destructive_water_drop.png");
    }

    @Override
    public ResourceLocation getAnimationResource(DestructiveWaterDropEntity animatable) {
        return ResourceLocation.fromNamespaceAndPath("lotm", "animations/orbit.animation.json");
    }

    @Override
    public void setCustomAnimations(DestructiveWaterDropEntity animatable, long instanceId, AnimationState<DestructiveWaterDropEntity> animationState) {
        // The lookup gives null when the loaded geometry has no bone named nucleus, and the check
        // then leaves the model alone instead of failing.
        GeoBone nucleusBone = this.getAnimationProcessor().getBone("nucleus");
        if (nucleusBone != null) {
            float yaw = animatable.getYRot();
            // Yaw is held in degrees but the bone takes radians, so a yaw of 90 becomes about
            // 1.5708.
            nucleusBone.setRotY(yaw * Mth.DEG_TO_RAD);
        }
    }
}
