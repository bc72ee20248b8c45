/*
 * Lists the geometry, texture and animation files GeckoLib needs to draw a FleshBlobMob. Each is a
 * fixed flesh_blob path in the lotm namespace.
 */
package net.prinovan.lotm.entity.Model.Mobs;

import net.minecraft.resources.ResourceLocation;
import net.prinovan.lotm.entity.Mobs.FleshBlobMob;

import software.bernie.geckolib.model.GeoModel;

public class FleshBlobModel extends GeoModel<FleshBlobMob> {

    @Override
    public ResourceLocation getModelResource(FleshBlobMob gemDevouringWormEntity) {
        return ResourceLocation.fromNamespaceAndPath("lotm", "geo/flesh_blob.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(FleshBlobMob gemDevouringWormEntity) {
        return ResourceLocation.fromNamespaceAndPath("lotm", "textures/entity/flesh_blob.png");
    }

    /**
     * The passed mob is not read, so every flesh blob shares this one animation set.
     */
    @Override
    public ResourceLocation getAnimationResource(FleshBlobMob gemDevouringWormEntity) {
        return ResourceLocation.fromNamespaceAndPath("lotm", "animations/flesh_blob.animation.json");
    }

}
