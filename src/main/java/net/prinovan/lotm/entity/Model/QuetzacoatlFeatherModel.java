/*
 * Gives GeckoLib the quetzacoatl feather geometry and texture from the lotm namespace. Both are
 * constant paths, so the entity argument plays no part in the result.
 */
package net.prinovan.lotm.entity.Model;

import net.minecraft.resources.ResourceLocation;
import net.prinovan.lotm.entity.QuetzacoatlFeatherEntity;

import software.bernie.geckolib.model.GeoModel;

public class QuetzacoatlFeatherModel extends GeoModel<QuetzacoatlFeatherEntity> {
    @Override
    public ResourceLocation getModelResource(QuetzacoatlFeatherEntity animatable) {
        return ResourceLocation.fromNamespaceAndPath("lotm", "geo/quetzacoatl_feather.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(QuetzacoatlFeatherEntity animatable) {
        return ResourceLocation.fromNamespaceAndPath("lotm", "textures/entity/quetzacoatl_feather.png");
    }

    /**
     * No animation file path is supplied for the feather, only null.
     */
    @Override
    public ResourceLocation getAnimationResource(QuetzacoatlFeatherEntity animatable) {
        return null;
    }
}
