package net.prinovan.lotm.armor.Renderers;

import net.minecraft.resources.ResourceLocation;
import net.prinovan.lotm.armor.FleshCloakArmorItem;

import software.bernie.geckolib.model.DefaultedItemGeoModel;
import software.bernie.geckolib.renderer.GeoArmorRenderer;

/**
 * GeckoLib armor renderer for the flesh cloak. The same renderer draws it when worn as chest
 * armor, in a Curios slot and as the cloak ability's overlay on the player.
 */
public class FleshCloakArmorRenderer extends GeoArmorRenderer<FleshCloakArmorItem> {
    /**
     * The model, texture and animation files are all looked up from this one path, so renaming the
     * asset means changing this path too.
     */
    public FleshCloakArmorRenderer() {
        super(new DefaultedItemGeoModel<>(ResourceLocation.fromNamespaceAndPath("lotm", "armor/flesh_cloak")));
    }
}
