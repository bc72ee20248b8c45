package net.prinovan.lotm.item.Model;

import net.minecraft.resources.ResourceLocation;
import net.prinovan.lotm.item.OtherItems.SpearOfLightItem;

import software.bernie.geckolib.model.GeoModel;

/**
 * GeckoLib model for the held Spear of Light. It uses the same geometry and texture as the thrown
 * spear entity, so the spear looks the same in hand and in flight.
 */
public class SpearOfLightModel extends GeoModel<SpearOfLightItem> {
    @Override
    public ResourceLocation getModelResource(SpearOfLightItem spearOfLight) {
        // The sword argument is ignored, so every stack shares this single geometry file.
        return ResourceLocation.fromNamespaceAndPath("lotm", "geo/spear_of_light.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(SpearOfLightItem spearOfLight) {
        // Taken from textures/entity, not textures/item, because the thrown spear shares this
        // file.
        return ResourceLocation.fromNamespaceAndPath("lotm", "textures/entity/spear_of_light.png");
    }

    /**
     * Returns no animation file: the item registers no controllers, so it is never animated.
     */
    @Override
    public ResourceLocation getAnimationResource(SpearOfLightItem spearOfLight) {
        return null;
    }
}
