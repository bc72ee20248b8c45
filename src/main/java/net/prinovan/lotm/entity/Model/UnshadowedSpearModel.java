/*
 * Gives GeckoLib the unshadowed spear geometry and texture from the lotm namespace. Both paths are
 * fixed and the entity argument is not read.
 */
package net.prinovan.lotm.entity.Model;

import net.minecraft.resources.ResourceLocation;
import net.prinovan.lotm.entity.UnshadowedSpearEntity;

import software.bernie.geckolib.model.GeoModel;

public class UnshadowedSpearModel extends GeoModel<UnshadowedSpearEntity> {
    @Override
    public ResourceLocation getModelResource(UnshadowedSpearEntity unshadowedSpear) {
        return ResourceLocation.fromNamespaceAndPath("lotm", "geo/unshadowed_spear.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(UnshadowedSpearEntity unshadowedSpear) {
        return ResourceLocation.fromNamespaceAndPath("lotm", "textures/entity/unshadowed_spear.png");
    }

    /**
     * No animation file path is supplied for this spear, only null.
     */
    @Override
    public ResourceLocation getAnimationResource(UnshadowedSpearEntity unshadowedSpear) {
        return null;
    }
}
