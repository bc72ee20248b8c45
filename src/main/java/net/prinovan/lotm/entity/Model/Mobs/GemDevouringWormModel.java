/*
 * Gives GeckoLib the geometry, texture and animation files for a GemDevouringWormEntity in the
 * lotm namespace, the same three for every worm.
 */
package net.prinovan.lotm.entity.Model.Mobs;

import net.minecraft.resources.ResourceLocation;
import net.prinovan.lotm.entity.Mobs.GemDevouringWormEntity;

import software.bernie.geckolib.model.GeoModel;

public class GemDevouringWormModel extends GeoModel<GemDevouringWormEntity> {

    @Override
    public ResourceLocation getModelResource(GemDevouringWormEntity gemDevouringWormEntity) {
        return ResourceLocation.fromNamespaceAndPath("lotm", "geo/gem_devouring_worm.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(GemDevouringWormEntity gemDevouringWormEntity) {
        // Unlike the geometry and animation files, the texture file name carries a _texture
        // suffix, so the three names do not share one stem.
        return ResourceLocation.fromNamespaceAndPath("lotm", "textures/entity/gem_devouring_worm_texture.png");
    }

    @Override
    public ResourceLocation getAnimationResource(GemDevouringWormEntity gemDevouringWormEntity) {
        return ResourceLocation.fromNamespaceAndPath("lotm", "animations/gem_devouring_worm.animation.json");
    }

}
