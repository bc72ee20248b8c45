/*
 * Gives GeckoLib the interdimensional_hunter geometry, texture and animation files in the lotm
 * namespace, used to draw an InterdimensionalHunterEntity. Each getter returns a constant, so
 * every hunter uses the same assets.
 */
package net.prinovan.lotm.entity.Model.Mobs;

import net.minecraft.resources.ResourceLocation;
import net.prinovan.lotm.entity.Mobs.InterdimensionalHunterEntity;

import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.model.GeoModel;

public class InterdimensionalHunterModel extends GeoModel<InterdimensionalHunterEntity> {

    @Override
    public ResourceLocation getModelResource(InterdimensionalHunterEntity object) {
        return ResourceLocation.fromNamespaceAndPath("lotm", "geo/interdimensional_hunter.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(InterdimensionalHunterEntity object) {
        return ResourceLocation.fromNamespaceAndPath("lotm", "textures/entity/interdimensional_hunter.png");
    }

    @Override
    public ResourceLocation getAnimationResource(InterdimensionalHunterEntity animatable) {
        return ResourceLocation.fromNamespaceAndPath("lotm", "animations/interdimensional_hunter.animation.json");
    }

    /**
     * This body is empty, so code makes no per-frame bone adjustments. The hunter's pose comes
     * from its animation resource.
     */
    @Override
    public void setCustomAnimations(InterdimensionalHunterEntity animatable, long instanceId, AnimationState<InterdimensionalHunterEntity> animationState) {}

}
