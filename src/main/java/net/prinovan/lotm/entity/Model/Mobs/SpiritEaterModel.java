/*
 * Returns fixed spirit_eater geometry, texture and animation resource locations in the lotm
 * namespace so that GeckoLib builds, skins and animates every SpiritEater the same way.
 */
package net.prinovan.lotm.entity.Model.Mobs;

import net.minecraft.resources.ResourceLocation;
import net.prinovan.lotm.entity.Mobs.Spirits.SpiritEater;

import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.model.GeoModel;

public class SpiritEaterModel extends GeoModel<SpiritEater> {

    @Override
    public ResourceLocation getModelResource(SpiritEater object) {
        return ResourceLocation.fromNamespaceAndPath("lotm", "geo/spirit_eater.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(SpiritEater object) {
        return ResourceLocation.fromNamespaceAndPath("lotm", "textures/entity/spirit_eater.png");
    }

    @Override
    public ResourceLocation getAnimationResource(SpiritEater animatable) {
        // Resolves to assets/lotm/animations/spirit_eater.animation.json, the file GeckoLib reads
        // this entity's animations from, since the empty hook below adds no motion of its own.
        return ResourceLocation.fromNamespaceAndPath("lotm", "animations/spirit_eater.animation.json");
    }

    @Override
    public void setCustomAnimations(SpiritEater animatable, long instanceId, AnimationState<SpiritEater> animationState) {
    }
}
