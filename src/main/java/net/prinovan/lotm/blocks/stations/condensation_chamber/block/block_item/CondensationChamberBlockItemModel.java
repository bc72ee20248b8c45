/*
 * Gives GeckoLib fixed model, texture and animation paths in the "lotm" namespace, ignoring the
 * item passed in, so every stack looks the same.
 */
package net.prinovan.lotm.blocks.stations.condensation_chamber.block.block_item;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class CondensationChamberBlockItemModel extends GeoModel<CondensationChamberBlockItem> {
    @Override
    public ResourceLocation getModelResource(CondensationChamberBlockItem animatable) {
        // GeckoLib loads these paths from the namespace's assets folder, so this points to
        // assets/lotm/geo/condensation_chamber.geo.json.
        return ResourceLocation.fromNamespaceAndPath("lotm", "geo/condensation_chamber.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(CondensationChamberBlockItem animatable) {
        return ResourceLocation.fromNamespaceAndPath("lotm", "textures/block/condensation_chamber.png");
    }

    @Override
    public ResourceLocation getAnimationResource(CondensationChamberBlockItem animatable) {
        return ResourceLocation.fromNamespaceAndPath("lotm", "animations/condensation_chamber.animation.json");
    }
}
