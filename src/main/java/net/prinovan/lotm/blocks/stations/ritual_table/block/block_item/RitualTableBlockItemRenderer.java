package net.prinovan.lotm.blocks.stations.ritual_table.block.block_item;

import software.bernie.geckolib.renderer.GeoItemRenderer;

/**
 * Ties the ritual table item to its GeckoLib model; the item returns one lazily created instance
 * of this renderer.
 */
public class RitualTableBlockItemRenderer extends GeoItemRenderer<RitualTableBlockItem> {
    public RitualTableBlockItemRenderer() {
        // The model is made once per renderer, so every ritual table item drawn by that one
        // renderer shares it.
        super(new RitualTableBlockItemModel());
    }
}
