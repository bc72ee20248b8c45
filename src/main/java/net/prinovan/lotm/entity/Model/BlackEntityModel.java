/*
 * Picks the GeckoLib geometry and texture for a BlackEntity from its flags each time they are
 * requested. The shape flags choose the geometry, while a separate space flag chooses the texture,
 * so either shape can take either texture.
 */
package net.prinovan.lotm.entity.Model;

import net.minecraft.resources.ResourceLocation;
import net.prinovan.lotm.entity.BlackEntity;

import software.bernie.geckolib.model.GeoModel;

public class BlackEntityModel extends GeoModel<BlackEntity> {
    @Override
    public ResourceLocation getModelResource(BlackEntity animatable) {
        // Cube is checked first, so an entity reporting both cube and cone still gets the cube
        // geometry, and with neither flag set the last return also falls back to the cube.
        if (animatable.isCube()) {
            return ResourceLocation.fromNamespaceAndPath("lotm", "geo/black_cube.geo.json");
        }
        else if (animatable.isCone()) {
            return ResourceLocation.fromNamespaceAndPath("lotm", "geo/black_cone.geo.json");
        }
        return ResourceLocation.fromNamespaceAndPath("lotm", "geo/black_cube.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(BlackEntity animatable) {
        if (animatable.getSpace()) {
            return ResourceLocation.fromNamespaceAndPath("lotm", "textures/space/space_texture.png");
        }
        return ResourceLocation.fromNamespaceAndPath("lotm", "textures/entity/black.png");
    }

    @Override
    public ResourceLocation getAnimationResource(BlackEntity animatable) {
        return null;
    }
}
