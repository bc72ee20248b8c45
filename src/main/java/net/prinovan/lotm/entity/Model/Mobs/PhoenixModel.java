/*
 * Gives GeckoLib the phoenix geometry, texture and animation files in the lotm namespace for
 * PhoenixMob, and returns the same three locations whichever entity is being rendered.
 */
package net.prinovan.lotm.entity.Model.Mobs;

import net.minecraft.resources.ResourceLocation;
import net.prinovan.lotm.entity.Mobs.PhoenixMob;

import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.model.GeoModel;

public class PhoenixModel extends GeoModel<PhoenixMob> {
    @Override
    public ResourceLocation getModelResource(PhoenixMob entity) {
        return ResourceLocation.fromNamespaceAndPath("lotm", "geo/phoenix.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(PhoenixMob phoenixMob) {
        return ResourceLocation.fromNamespaceAndPath("lotm", "textures/entity/phoenix.png");
    }

    @Override
    public ResourceLocation getAnimationResource(PhoenixMob entity) {
        return ResourceLocation.fromNamespaceAndPath("lotm", "animations/phoenix.animation.json");
    }

    /**
     * Left empty, so no bone adjustment happens in code here and movement is left to
     * phoenix.animation.json.
     */
    @Override
    public void setCustomAnimations(PhoenixMob animatable, long instanceId, AnimationState<PhoenixMob> animationState) {
    }
}
