package net.prinovan.lotm.item.Renderer;

import net.minecraft.resources.ResourceLocation;
import net.prinovan.lotm.item.OtherItems.ShadowSaber;

import software.bernie.geckolib.model.DefaultedItemGeoModel;
import software.bernie.geckolib.renderer.GeoItemRenderer;

/**
 * GeckoLib item renderer for the Shadow Saber; its geometry, texture and animations follow the
 * default item layout under "shadow_saber".
 */
public class ShadowSaberRenderer extends GeoItemRenderer<ShadowSaber> {
    public ShadowSaberRenderer() {
        // Renaming "shadow_saber" means renaming its geometry, texture and animation files to
        // match.
        super(new DefaultedItemGeoModel<>(ResourceLocation.fromNamespaceAndPath("lotm", "shadow_saber")));
    }
}
