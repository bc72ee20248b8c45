package net.prinovan.lotm.item.Model;

import net.minecraft.resources.ResourceLocation;
import net.prinovan.lotm.item.OtherItems.UnshadowedSpearItem;

import software.bernie.geckolib.model.GeoModel;

/**
 * GeckoLib model for the held Unshadowed Spear. It uses the same geometry and texture as the
 * thrown spear entity, so the spear looks the same in hand and in flight.
 */
public class UnshadowedSpearModel extends GeoModel<UnshadowedSpearItem> {
    @Override
    public ResourceLocation getModelResource(UnshadowedSpearItem unshadowedSpear) {
        // The spear argument is ignored, so every stack shares this single geometry file.
        return ResourceLocation.fromNamespaceAndPath("lotm", "geo/unshadowed_spear.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(UnshadowedSpearItem unshadowedSpear) {
        // Taken from textures/entity, not textures/item, because the thrown spear shares this
        // file.
        return ResourceLocation.fromNamespaceAndPath("lotm", "textures/entity/unshadowed_spear.png");
    }

    /**
     * Returns no animation file: the item registers no controllers, so it is never animated.
     */
    @Override
    public ResourceLocation getAnimationResource(UnshadowedSpearItem unshadowedSpear) {
        return null;
    }
}
