/*
 * Gives GeckoLib the three asset locations it needs to draw an AsmannEntity: bone geometry, skin
 * texture and animation definitions. Each is a fixed path in the lotm namespace.
 */
package net.prinovan.lotm.entity.Model.Mobs;

import net.minecraft.resources.ResourceLocation;
import net.prinovan.lotm.entity.Mobs.AsmannEntity;

import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.model.GeoModel;

public class AsmannModel extends GeoModel<AsmannEntity> {

    @Override
    public ResourceLocation getModelResource(AsmannEntity object) {
        return ResourceLocation.fromNamespaceAndPath("lotm", "geo/asmann.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(AsmannEntity object) {
        return ResourceLocation.fromNamespaceAndPath("lotm", "textures/entity/asmann.png");
    }

    @Override
    public ResourceLocation getAnimationResource(AsmannEntity animatable) {
        return ResourceLocation.fromNamespaceAndPath("lotm", "animations/asmann.animation.json");
    }

    /**
     * This body is empty, so no bones are moved in code each frame. All motion comes from the
     * animation file.
     */
    @Override
    public void setCustomAnimations(AsmannEntity animatable, long instanceId, AnimationState<AsmannEntity> animationState) {}

}
