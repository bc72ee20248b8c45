/*
 * Maps a CrossEntity's numeric variant to one base name and builds the geometry, texture and
 * animation paths from it. Every variant therefore needs all three asset files under that same
 * name.
 */
package net.prinovan.lotm.entity.Model;

import net.minecraft.resources.ResourceLocation;
import net.prinovan.lotm.entity.CrossEntity;

import software.bernie.geckolib.model.GeoModel;

public class CrossModel extends GeoModel<CrossEntity> {
    /**
     * Variants 1, 2 and 3 give cross2, cross3 and cross4, and 0 or any other value gives cross.
     * For example, variant 2 yields geo/cross3.geo.json and textures/entity/cross3.png.
     */
    public static String variantName(CrossEntity e) {
        return switch (e.getVariant()) {
            case 1 -> "cross2";
            case 2 -> "cross3";
            case 3 -> "cross4";
            default -> "cross";
        };
    }

    @Override
    public ResourceLocation getModelResource(CrossEntity e) {
        return ResourceLocation.fromNamespaceAndPath("lotm", "geo/" + variantName(e) + ".geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(CrossEntity e) {
        return ResourceLocation.fromNamespaceAndPath("lotm", "textures/entity/" + variantName(e) + ".png");
    }

    @Override
    public ResourceLocation getAnimationResource(CrossEntity e) {
        return ResourceLocation.fromNamespaceAndPath("lotm", "animations/" + variantName(e) + ".animation.json");
    }
}
