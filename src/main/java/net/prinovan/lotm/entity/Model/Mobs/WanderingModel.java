/*
 * Hands GeckoLib fixed wandering geometry, texture and animation paths in the lotm namespace for
 * WanderingEntity, and none of the lookups reads the entity passed in.
 */
package net.prinovan.lotm.entity.Model.Mobs;

import net.minecraft.resources.ResourceLocation;
import net.prinovan.lotm.entity.Mobs.WanderingEntity;

import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.model.GeoModel;

public class WanderingModel extends GeoModel<WanderingEntity> {
    @Override
    public ResourceLocation getModelResource(WanderingEntity entity) {
        return ResourceLocation.fromNamespaceAndPath("lotm", "geo/wandering.geo.json");

    }

    @Override
    public ResourceLocation getTextureResource(WanderingEntity entity) {
        return ResourceLocation.fromNamespaceAndPath("lotm", "textures/entity/wandering.png");

    }

    @Override
    public ResourceLocation getAnimationResource(WanderingEntity entity) {
        return ResourceLocation.fromNamespaceAndPath("lotm", "animations/wandering.animation.json");

    }

    /**
     * The body is empty, so no bone is posed in code and per-frame motion is left to
     * wandering.animation.json, the file named in getAnimationResource above.
     */
    @Override
    public void setCustomAnimations(WanderingEntity animatable, long instanceId, AnimationState<WanderingEntity> animationState) {

    }


}
