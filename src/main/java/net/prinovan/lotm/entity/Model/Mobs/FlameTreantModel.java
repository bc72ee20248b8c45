/*
 * Maps a FlameTreantMob to its flame_treant geometry, texture and animation files in the lotm
 * namespace. GeckoLib looks these up when it draws the mob, and every treant gets the same three.
 */
package net.prinovan.lotm.entity.Model.Mobs;

import net.minecraft.resources.ResourceLocation;
import net.prinovan.lotm.entity.Mobs.FlameTreantMob;

import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.model.GeoModel;

public class FlameTreantModel extends GeoModel<FlameTreantMob> {

    @Override
    public ResourceLocation getModelResource(FlameTreantMob object) {
        return ResourceLocation.fromNamespaceAndPath("lotm", "geo/flame_treant.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(FlameTreantMob object) {
        return ResourceLocation.fromNamespaceAndPath("lotm", "textures/entity/flame_treant.png");
    }

    @Override
    public ResourceLocation getAnimationResource(FlameTreantMob animatable) {
        return ResourceLocation.fromNamespaceAndPath("lotm", "animations/flame_treant.animation.json");
    }

    /**
     * This body is kept empty, so code poses no part of the treant. Its animation file alone
     * drives the bones.
     */
    @Override
    public void setCustomAnimations(FlameTreantMob animatable, long instanceId, AnimationState<FlameTreantMob> animationState) {}

}
