/*
 * Gives GeckoLib the flesh bomb geometry and texture under the lotm namespace. Both paths are
 * constants and the entity passed in is not consulted.
 */
package net.prinovan.lotm.entity.Model;

import net.minecraft.resources.ResourceLocation;
import net.prinovan.lotm.entity.FleshBombEntity;

import software.bernie.geckolib.model.GeoModel;

public class FleshBombModel extends GeoModel<FleshBombEntity> {
    @Override
    public ResourceLocation getModelResource(FleshBombEntity mercuryPortalEntity) {
        return ResourceLocation.fromNamespaceAndPath("lotm", "geo/flesh_bomb.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(FleshBombEntity mercuryPortalEntity) {
        return ResourceLocation.fromNamespaceAndPath("lotm", "textures/entity/flesh_bomb.png");
    }

    /**
     * No animation file path is supplied for this entity, only null.
     */
    @Override
    public ResourceLocation getAnimationResource(FleshBombEntity animatable) {
        return null;
    }
}
