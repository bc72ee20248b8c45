/*
 * Supplies the fixed geometry, texture and animation locations for a FrostSpirit in the lotm
 * namespace. GeckoLib reads these when it draws each frost spirit.
 */
package net.prinovan.lotm.entity.Model.Mobs;

import net.minecraft.resources.ResourceLocation;
import net.prinovan.lotm.entity.Mobs.Spirits.FrostSpirit;

import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.model.GeoModel;

public class FrostSpiritModel extends GeoModel<FrostSpirit> {

    @Override
    public ResourceLocation getModelResource(FrostSpirit object) {
        return ResourceLocation.fromNamespaceAndPath("lotm", "geo/frost_spirit.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(FrostSpirit object) {
        return ResourceLocation.fromNamespaceAndPath("lotm", "textures/entity/frost_spirit.png");
    }

    @Override
    public ResourceLocation getAnimationResource(FrostSpirit animatable) {
        return ResourceLocation.fromNamespaceAndPath("lotm", "animations/frost_spirit.animation.json");
    }

    /**
     * This body is empty, so code moves no bones. The frost spirit is posed only by its animation
     * resource.
     */
    @Override
    public void setCustomAnimations(FrostSpirit animatable, long instanceId, AnimationState<FrostSpirit> animationState) {}

}
