/*
 * Draws CullOfSpiritualFleshSword items with GeckoLib's GeoItemRenderer; its whole setup is
 * passing a new CullOfSpiritualFleshModel to the parent constructor.
 */
package net.prinovan.lotm.item.Renderer;

import net.prinovan.lotm.item.Model.CullOfSpiritualFleshModel;
import net.prinovan.lotm.item.OtherItems.CullOfSpiritualFleshSword;

import software.bernie.geckolib.renderer.GeoItemRenderer;

public class CullOfSpiritualFleshRenderer extends GeoItemRenderer<CullOfSpiritualFleshSword> {
    public CullOfSpiritualFleshRenderer() {
        super(new CullOfSpiritualFleshModel());
    }
}
