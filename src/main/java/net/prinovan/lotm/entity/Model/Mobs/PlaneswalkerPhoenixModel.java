/*
 * Supplies GeckoLib with the planeswalker_phoenix geometry, texture and animation resources in the
 * lotm namespace for PlaneswalkerPhoenixMob, and each getter ignores its argument, so the three
 * paths are fixed for every instance.
 */
package net.prinovan.lotm.entity.Model.Mobs;

import net.minecraft.resources.ResourceLocation;
import net.prinovan.lotm.entity.Mobs.PlaneswalkerPhoenixMob;

import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.model.GeoModel;

public class PlaneswalkerPhoenixModel extends GeoModel<PlaneswalkerPhoenixMob> {
    @Override
    public ResourceLocation getModelResource(PlaneswalkerPhoenixMob entity) {
        return ResourceLocation.fromNamespaceAndPath("lotm", "geo/planeswalker_phoenix.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(PlaneswalkerPhoenixMob planeswalkerPhoenixMob) {
        // Maps to assets/lotm/textures/entity/planeswalker_phoenix.png, a separate file from the
        // one PhoenixModel uses, so the two mobs can be reskinned independently.
        return ResourceLocation.fromNamespaceAndPath("lotm", "textures/entity/planeswalker_phoenix.png");
    }

    @Override
    public ResourceLocation getAnimationResource(PlaneswalkerPhoenixMob entity) {
        return ResourceLocation.fromNamespaceAndPath("lotm", "animations/planeswalker_phoenix.animation.json");
    }

    @Override
    public void setCustomAnimations(PlaneswalkerPhoenixMob animatable, long instanceId, AnimationState<PlaneswalkerPhoenixMob> animationState) {
    }
}
