/*
 * Gives GeckoLib fixed geometry, texture and animation paths for an EarthSpirit, all in the lotm
 * namespace. Every earth spirit is drawn from the same three files.
 */
package net.prinovan.lotm.entity.Model.Mobs;

import net.minecraft.resources.ResourceLocation;
import net.prinovan.lotm.entity.Mobs.Spirits.EarthSpirit;

import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.model.GeoModel;

public class EarthSpiritModel extends GeoModel<EarthSpirit> {

    @Override
    public ResourceLocation getModelResource(EarthSpirit object) {
        return ResourceLocation.fromNamespaceAndPath("lotm", "geo/earth_spirit.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(EarthSpirit object) {
        return ResourceLocation.fromNamespaceAndPath("lotm", "textures/entity/earth_spirit.png");
    }

    @Override
    public ResourceLocation getAnimationResource(EarthSpirit animatable) {
        return ResourceLocation.fromNamespaceAndPath("lotm", "animations/earth_spirit.animation.json");
    }

    /**
     * This does nothing: no bones are turned or moved in code. The spirit's motion comes from its
     * animation resource alone.
     */
    @Override
    public void setCustomAnimations(EarthSpirit animatable, long instanceId, AnimationState<EarthSpirit> animationState) {}

}
