/*
 * Gives the purification halo entity the sun halo geometry, texture and animation from the lotm
 * namespace. All three are fixed paths that do not depend on the entity's state.
 */
package net.prinovan.lotm.entity.Model;

import net.minecraft.resources.ResourceLocation;
import net.prinovan.lotm.entity.PurificationHaloEntity;

import software.bernie.geckolib.model.GeoModel;

public class PurificationHaloModel extends GeoModel<PurificationHaloEntity> {

    @Override
    public ResourceLocation getModelResource(PurificationHaloEntity animatable) {
        return ResourceLocation.fromNamespaceAndPath("lotm", "geo/sun_halo.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(PurificationHaloEntity animatable) {
        return ResourceLocation.fromNamespaceAndPath("lotm", "textures/entity/sun_halo.png");
    }

    /**
     * The animation refers to bones by name, so its bones have to match those in sun_halo.geo.json
     * loaded above.
     */
    @Override
    public ResourceLocation getAnimationResource(PurificationHaloEntity animatable) {
        return ResourceLocation.fromNamespaceAndPath("lotm", "animations/sun_halo.animation.json");
    }
}
