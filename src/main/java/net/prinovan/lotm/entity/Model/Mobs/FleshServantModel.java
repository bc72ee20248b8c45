/*
 * Points GeckoLib at the flesh_servant geometry, texture and animation files in the lotm namespace
 * so it can draw a FleshServantMob. Each getter returns a constant.
 */
package net.prinovan.lotm.entity.Model.Mobs;

import net.minecraft.resources.ResourceLocation;
import net.prinovan.lotm.entity.Mobs.FleshServantMob;

import software.bernie.geckolib.model.GeoModel;

public class FleshServantModel extends GeoModel<FleshServantMob> {

    @Override
    public ResourceLocation getModelResource(FleshServantMob gemDevouringWormEntity) {
        return ResourceLocation.fromNamespaceAndPath("lotm", "geo/flesh_servant.geo.json");
    }

    /**
     * The argument's state is not read, so every servant shares this texture.
     */
    @Override
    public ResourceLocation getTextureResource(FleshServantMob gemDevouringWormEntity) {
        return ResourceLocation.fromNamespaceAndPath("lotm", "textures/entity/flesh_servant.png");
    }

    @Override
    public ResourceLocation getAnimationResource(FleshServantMob gemDevouringWormEntity) {
        return ResourceLocation.fromNamespaceAndPath("lotm", "animations/flesh_servant.animation.json");
    }

}
