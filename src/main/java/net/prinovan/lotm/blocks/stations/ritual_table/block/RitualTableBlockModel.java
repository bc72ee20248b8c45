/*
 * Supplies the GeckoLib geometry, texture and animation files for the placed ritual table block
 * entity. The geometry and animation are fixed, but the texture depends on the block state, so
 * only the master block of a multi-block table draws visibly.
 */
package net.prinovan.lotm.blocks.stations.ritual_table.block;

import net.minecraft.resources.ResourceLocation;
import net.prinovan.lotm.blocks.stations.condensation_chamber.block.CondensationChamberBlock;

import software.bernie.geckolib.model.GeoModel;

public class RitualTableBlockModel extends GeoModel<RitualTableBlockEntity> {

    @Override
    public ResourceLocation getModelResource(RitualTableBlockEntity animatable) {
        return ResourceLocation.fromNamespaceAndPath("lotm", "geo/ritual_table.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(RitualTableBlockEntity animatable) {
        // Uses the condensation chamber's master check on this block's state. Any non-master part
        // gets a blank texture, so the shared model is drawn once, by the master, and not once per
        // occupied block.
        if (!CondensationChamberBlock.isMaster(animatable.getBlockState())) {
            return ResourceLocation.fromNamespaceAndPath("lotm", "textures/blank.png");
        }
        return ResourceLocation.fromNamespaceAndPath("lotm", "textures/block/ritual_table.png");
    }

    @Override
    public ResourceLocation getAnimationResource(RitualTableBlockEntity animatable) {
        return ResourceLocation.fromNamespaceAndPath("lotm", "animations/ritual_table.animation.json");
    }
}
