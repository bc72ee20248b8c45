/*
 * Points GeckoLib at the flesh_centaur geometry, texture and animation files in the lotm namespace
 * so it can draw a FleshCentaurMob. Each getter returns a constant path.
 */
package net.prinovan.lotm.entity.Model.Mobs;

import net.minecraft.resources.ResourceLocation;
import net.prinovan.lotm.entity.Mobs.FleshCentaurMob;

import software.bernie.geckolib.model.GeoModel;

public class FleshCentaurModel extends GeoModel<FleshCentaurMob> {

    @Override
    public ResourceLocation getModelResource(FleshCentaurMob gemDevouringWormEntity) {
        return ResourceLocation.fromNamespaceAndPath("lotm", "geo/flesh_centaur.geo.json");
    }

    /**
     * Every centaur gets this same skin, because nothing about the passed mob is read.
     */
    @Override
    public ResourceLocation getTextureResource(FleshCentaurMob gemDevouringWormEntity) {
        return ResourceLocation.fromNamespaceAndPath("lotm", "textures/entity/flesh_centaur.png");
    }

    @Override
    public ResourceLocation getAnimationResource(FleshCentaurMob gemDevouringWormEntity) {
        return ResourceLocation.fromNamespaceAndPath("lotm", "animations/flesh_centaur.animation.json");
    }

}
