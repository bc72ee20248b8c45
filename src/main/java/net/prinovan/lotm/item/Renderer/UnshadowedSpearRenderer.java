/*
 * Draws UnshadowedSpearItem items with GeckoLib's GeoItemRenderer; the only setup is passing a new
 * UnshadowedSpearModel to the parent constructor.
 */
package net.prinovan.lotm.item.Renderer;

import net.prinovan.lotm.item.Model.UnshadowedSpearModel;
import net.prinovan.lotm.item.OtherItems.UnshadowedSpearItem;

import software.bernie.geckolib.renderer.GeoItemRenderer;

public class UnshadowedSpearRenderer extends GeoItemRenderer<UnshadowedSpearItem> {
    public UnshadowedSpearRenderer() {
        super(new UnshadowedSpearModel());
    }
}
