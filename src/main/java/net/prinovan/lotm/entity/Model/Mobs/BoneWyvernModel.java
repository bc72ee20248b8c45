/*
 * Points GeckoLib at the assets for a BoneWyvernMob. The files use the skeletal_wyvern stem, not
 * the class name, so if the assets are renamed, all three paths here must be edited together.
 */
package net.prinovan.lotm.entity.Model.Mobs;

import net.minecraft.resources.ResourceLocation;
import net.prinovan.lotm.entity.Mobs.BoneWyvernMob;

import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.model.GeoModel;

public class BoneWyvernModel extends GeoModel<BoneWyvernMob> {

    @Override
    public ResourceLocation getModelResource(BoneWyvernMob object) {
        return ResourceLocation.fromNamespaceAndPath("lotm", "geo/skeletal_wyvern.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(BoneWyvernMob object) {
        return ResourceLocation.fromNamespaceAndPath("lotm", "textures/entity/skeletal_wyvern.png");
    }

    @Override
    public ResourceLocation getAnimationResource(BoneWyvernMob animatable) {
        return ResourceLocation.fromNamespaceAndPath("lotm", "animations/skeletal_wyvern.animation.json");
    }

    /**
     * This body is left empty, so code poses no bones. The wyvern's movement is whatever its
     * animation file defines.
     */
    @Override
    public void setCustomAnimations(BoneWyvernMob animatable, long instanceId, AnimationState<BoneWyvernMob> animationState) {}

}
