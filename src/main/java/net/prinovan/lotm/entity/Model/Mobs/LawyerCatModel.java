/*
 * Points GeckoLib at one geometry file, one texture and one animation file in the lotm namespace
 * for LawyerCatMob, and none of the three lookups depends on the entity passed in.
 */
package net.prinovan.lotm.entity.Model.Mobs;

import net.minecraft.resources.ResourceLocation;
import net.prinovan.lotm.entity.Mobs.LawyerCatMob;

import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.model.GeoModel;

public class LawyerCatModel extends GeoModel<LawyerCatMob> {
    @Override
    public ResourceLocation getModelResource(LawyerCatMob entity) {
        return ResourceLocation.fromNamespaceAndPath("lotm", "geo/lawyer_cat.geo.json");
    }

    @Override

    public ResourceLocation getTextureResource(LawyerCatMob entity) {
        return ResourceLocation.fromNamespaceAndPath("lotm", "textures/entity/lawyer_cat.png");
    }

    @Override

    public ResourceLocation getAnimationResource(LawyerCatMob entity) {
        return ResourceLocation.fromNamespaceAndPath("lotm", "animations/lawyer_cat.animation.json");
    }

    /**
     * The body is empty, so no bones are moved in code here and each frame's pose comes from the
     * animation file above.
     */
    @Override
    public void setCustomAnimations(LawyerCatMob animatable, long instanceId, AnimationState<LawyerCatMob> animationState) {
    }
}
