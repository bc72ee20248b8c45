/*
 * Draws SpearOfLightItem items with GeckoLib's GeoItemRenderer; the only setup is passing a new
 * SpearOfLightModel to its constructor.
 */
package net.prinovan.lotm.item.Renderer;

import net.prinovan.lotm.item.Model.SpearOfLightModel;
import net.prinovan.lotm.item.OtherItems.SpearOfLightItem;

import software.bernie.geckolib.renderer.GeoItemRenderer;

public class SpearOfLightRenderer extends GeoItemRenderer<SpearOfLightItem> {
    public SpearOfLightRenderer() {
        super(new SpearOfLightModel());
    }
}
