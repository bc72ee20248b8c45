/*
 * Supplies the Geckolib item renderer for the condensation chamber block item, built on its model
 * class.
 */
package net.prinovan.lotm.blocks.stations.condensation_chamber.block.block_item;

import software.bernie.geckolib.renderer.GeoItemRenderer;

public class CondensationChamberBlockItemRenderer extends GeoItemRenderer<CondensationChamberBlockItem> {
    public CondensationChamberBlockItemRenderer(){
        super(new CondensationChamberBlockItemModel());
    }
}
