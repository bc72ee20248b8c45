/*
 * Gives GeckoLib the spear of light geometry and texture in the lotm namespace. These are constant
 * paths that ignore the entity passed in.
 */
package net.prinovan.lotm.entity.Model;

import net.minecraft.resources.ResourceLocation;
import net.prinovan.lotm.entity.SpearOfLightEntity;

import software.bernie.geckolib.model.GeoModel;

public class SpearOfLightModel extends GeoModel<SpearOfLightEntity> {
    @Override
    public ResourceLocation getModelResource(SpearOfLightEntity spearOfLight) {
        return ResourceLocation.fromNamespaceAndPath("lotm", "geo/spear_of_light.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(SpearOfLightEntity spearOfLight) {
        return ResourceLocation.fromNamespaceAndPath("lotm", "textures/entity/spear_of_light.png");
    }

    /**
     * No animation file path is supplied for the spear, only null.
     */
    @Override
    public ResourceLocation getAnimationResource(SpearOfLightEntity spearOfLight) {
        return null;
    }
}
