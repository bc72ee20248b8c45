/*
 * Maps a GiantSkeletonMob to its giant_skeleton geometry, texture and animation files in the lotm
 * namespace. GeckoLib asks for these when it draws the mob, and the answer never depends on the
 * mob's state.
 */
package net.prinovan.lotm.entity.Model.Mobs;

import net.minecraft.resources.ResourceLocation;
import net.prinovan.lotm.entity.Mobs.GiantSkeletonMob;

import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.model.GeoModel;

public class GiantSkeletonModel extends GeoModel<GiantSkeletonMob> {

    @Override
    public ResourceLocation getModelResource(GiantSkeletonMob object) {
        return ResourceLocation.fromNamespaceAndPath("lotm", "geo/giant_skeleton.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(GiantSkeletonMob object) {
        return ResourceLocation.fromNamespaceAndPath("lotm", "textures/entity/giant_skeleton.png");
    }

    @Override
    public ResourceLocation getAnimationResource(GiantSkeletonMob animatable) {
        return ResourceLocation.fromNamespaceAndPath("lotm", "animations/giant_skeleton.animation.json");
    }

    /**
     * This override is left empty, so code adds no bone changes. The skeleton's motion is defined
     * by its animation file.
     */
    @Override
    public void setCustomAnimations(GiantSkeletonMob animatable, long instanceId, AnimationState<GiantSkeletonMob> animationState) {}

}
