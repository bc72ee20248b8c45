/*
 * Gives GeckoLib the tornado geometry, texture and animation from the lotm namespace. Each path is
 * a constant and does not depend on the entity, so all tornadoes share one look.
 */
package net.prinovan.lotm.entity.Model;

import net.minecraft.resources.ResourceLocation;
import net.prinovan.lotm.entity.TornadoEntity;

import software.bernie.geckolib.model.GeoModel;

public class TornadoEntityModel extends GeoModel<TornadoEntity> {
    @Override
    public ResourceLocation getModelResource(TornadoEntity tornadoEntity) {
        return ResourceLocation.fromNamespaceAndPath("lotm", "geo/tornado.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(TornadoEntity tornadoEntity) {
        return ResourceLocation.fromNamespaceAndPath("lotm", "textures/entity/tornado.png");
    }

    /**
     * The animation file must name its bones as they appear in tornado.geo.json, because GeckoLib
     * animates bones by name.
     */
    @Override
    public ResourceLocation getAnimationResource(TornadoEntity tornadoEntity) {
        return ResourceLocation.fromNamespaceAndPath("lotm", "animations/tornado.animation.json");
    }
}
