/*
 * Gives the sun halo entity the bard halo geometry, texture and animation from the lotm namespace.
 * All three are constant paths, so every instance renders and animates alike.
 */
package net.prinovan.lotm.entity.Model;

import net.minecraft.resources.ResourceLocation;
import net.prinovan.lotm.entity.SunHaloEntity;

import software.bernie.geckolib.model.GeoModel;

public class SunHaloModel extends GeoModel<SunHaloEntity> {
    @Override
    public ResourceLocation getModelResource(SunHaloEntity sunHaloEntity) {
        return ResourceLocation.fromNamespaceAndPath("lotm", "geo/bard_halo.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(SunHaloEntity sunHaloEntity) {
        return ResourceLocation.fromNamespaceAndPath("lotm", "textures/entity/bard_halo.png");
    }

    /**
     * This animation shares its bard_halo base name with the geometry and texture, and its bone
     * names must match that geometry.
     */
    @Override
    public ResourceLocation getAnimationResource(SunHaloEntity sunHaloEntity) {
        return ResourceLocation.fromNamespaceAndPath("lotm", "animations/bard_halo.animation.json");
    }
}
