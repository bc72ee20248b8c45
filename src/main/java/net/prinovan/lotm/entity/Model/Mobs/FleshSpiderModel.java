/*
 * Names the flesh_spider geometry, texture and animation files in the lotm namespace that GeckoLib
 * uses to draw a FleshSpiderMob. The same three are used for every spider.
 */
package net.prinovan.lotm.entity.Model.Mobs;

import net.minecraft.resources.ResourceLocation;
import net.prinovan.lotm.entity.Mobs.FleshSpiderMob;

import software.bernie.geckolib.model.GeoModel;

public class FleshSpiderModel extends GeoModel<FleshSpiderMob> {

    @Override
    public ResourceLocation getModelResource(FleshSpiderMob gemDevouringWormEntity) {
        return ResourceLocation.fromNamespaceAndPath("lotm", "geo/flesh_spider.geo.json");
    }

    /**
     * The passed mob is not consulted, so all spiders show this one skin.
     */
    @Override
    public ResourceLocation getTextureResource(FleshSpiderMob gemDevouringWormEntity) {
        return ResourceLocation.fromNamespaceAndPath("lotm", "textures/entity/flesh_spider.png");
    }

    @Override
    public ResourceLocation getAnimationResource(FleshSpiderMob gemDevouringWormEntity) {
        return ResourceLocation.fromNamespaceAndPath("lotm", "animations/flesh_spider.animation.json");
    }

}
