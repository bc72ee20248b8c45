/*
 * Gives GeckoLib the geometry, texture and animation paths for a FleshMawMob, each fixed under the
 * lotm namespace. All flesh maws render from these same files.
 */
package net.prinovan.lotm.entity.Model.Mobs;

import net.minecraft.resources.ResourceLocation;
import net.prinovan.lotm.entity.Mobs.FleshMawMob;

import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.model.GeoModel;

public class FleshMawModel extends GeoModel<FleshMawMob> {

    @Override
    public ResourceLocation getModelResource(FleshMawMob object) {
        return ResourceLocation.fromNamespaceAndPath("lotm", "geo/flesh_maw.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(FleshMawMob object) {
        return ResourceLocation.fromNamespaceAndPath("lotm", "textures/entity/flesh_maw.png");
    }

    @Override
    public ResourceLocation getAnimationResource(FleshMawMob animatable) {
        return ResourceLocation.fromNamespaceAndPath("lotm", "animations/flesh_maw.animation.json");
    }

    /**
     * This override is empty, so code applies no bone changes. The maw's motion comes from its
     * animation file alone.
     */
    @Override
    public void setCustomAnimations(FleshMawMob animatable, long instanceId, AnimationState<FleshMawMob> animationState) {}

}
