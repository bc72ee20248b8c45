package net.prinovan.lotm.armor.Renderers;

import net.minecraft.resources.ResourceLocation;
import net.prinovan.lotm.armor.TinderArmorItem;

import software.bernie.geckolib.model.DefaultedItemGeoModel;
import software.bernie.geckolib.renderer.GeoArmorRenderer;

/**
 * GeckoLib armor renderer for the Tinder glove, drawn on the wearer's hands.
 */
public class TinderArmorRenderer extends GeoArmorRenderer<TinderArmorItem> {
    /**
     * The model, texture and animation are all looked up from this single path.
     */
    public TinderArmorRenderer() {
        super(new DefaultedItemGeoModel<>(ResourceLocation.fromNamespaceAndPath("lotm", "armor/tinder")));
    }
}
