/*
 * Maps a BlackDreamTapir to its geometry, texture and animation files in the lotm namespace.
 * GeckoLib's renderer asks for these when it draws the entity.
 */
package net.prinovan.lotm.entity.Model.Mobs;

import net.minecraft.resources.ResourceLocation;
import net.prinovan.lotm.entity.Mobs.Spirits.BlackDreamTapir;

import software.bernie.geckolib.model.GeoModel;

public class BlackDreamTapirModel extends GeoModel<BlackDreamTapir> {

    @Override
    public ResourceLocation getModelResource(BlackDreamTapir object) {
        return ResourceLocation.fromNamespaceAndPath("lotm", "geo/black_dream_tapir.geo.json");
    }

    /**
     * Every instance gets this same texture whatever its state, so all tapirs look alike.
     */
    @Override
    public ResourceLocation getTextureResource(BlackDreamTapir object) {
        return ResourceLocation.fromNamespaceAndPath("lotm", "textures/entity/black_dream_tapir.png");
    }

    @Override
    public ResourceLocation getAnimationResource(BlackDreamTapir animatable) {
        return ResourceLocation.fromNamespaceAndPath("lotm", "animations/black_dream_tapir.animation.json");
    }

}
