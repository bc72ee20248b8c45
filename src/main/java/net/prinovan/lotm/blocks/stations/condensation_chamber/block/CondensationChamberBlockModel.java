/*
 * GeckoLib model for the chamber: fixed geometry and animation files in the lotm namespace, with a
 * texture chosen per part.
 */
package net.prinovan.lotm.blocks.stations.condensation_chamber.block;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class CondensationChamberBlockModel extends GeoModel<CondensationChamberBlockEntity> {
    @Override
    public ResourceLocation getModelResource(CondensationChamberBlockEntity animatable) {
        return ResourceLocation.fromNamespaceAndPath("lotm", "geo/condensation_chamber.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(CondensationChamberBlockEntity animatable) {
        // Each part has its own block entity and renderer, so non-master parts get a blank texture
        // and only the master's model is visible.
        if (!CondensationChamberBlock.isMaster(animatable.getBlockState())) {
            return ResourceLocation.fromNamespaceAndPath("lotm", "textures/blank.png");
        }
        return ResourceLocation.fromNamespaceAndPath("lotm", "textures/block/condensation_chamber.png");
    }


    @Override
    public ResourceLocation getAnimationResource(CondensationChamberBlockEntity animatable) {
        return ResourceLocation.fromNamespaceAndPath("lotm", "animations/condensation_chamber.animation.json");
    }
}
