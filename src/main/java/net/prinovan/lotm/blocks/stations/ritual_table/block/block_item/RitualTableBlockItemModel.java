/*
 * Supplies the GeckoLib files for the held or inventory ritual table item. It reuses the block's
 * geometry, texture and animation paths.
 */
package net.prinovan.lotm.blocks.stations.ritual_table.block.block_item;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class RitualTableBlockItemModel extends GeoModel<RitualTableBlockItem> {
    @Override
    public ResourceLocation getModelResource(RitualTableBlockItem animatable) {
        return ResourceLocation.fromNamespaceAndPath("lotm", "geo/ritual_table.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(RitualTableBlockItem animatable) {
        // Unlike the block model, this has no master check, so the item always shows the full
        // texture.
        return ResourceLocation.fromNamespaceAndPath("lotm", "textures/block/ritual_table.png");
    }

    @Override
    public ResourceLocation getAnimationResource(RitualTableBlockItem animatable) {
        return ResourceLocation.fromNamespaceAndPath("lotm", "animations/ritual_table.animation.json");
    }
}
