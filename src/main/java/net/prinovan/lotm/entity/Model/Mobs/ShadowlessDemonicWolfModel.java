/*
 * Provides GeckoLib with the geometry, texture and animation locations for
 * ShadowlessDemonicWolfEntity in the lotm namespace, and the entity argument is never read, so all
 * instances share them.
 */
package net.prinovan.lotm.entity.Model.Mobs;

import net.minecraft.resources.ResourceLocation;
import net.prinovan.lotm.entity.Mobs.ShadowlessDemonicWolfEntity;

import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.model.GeoModel;

public class ShadowlessDemonicWolfModel extends GeoModel<ShadowlessDemonicWolfEntity> {
    @Override
    public ResourceLocation getModelResource(ShadowlessDemonicWolfEntity entity) {
        return ResourceLocation.fromNamespaceAndPath("lotm", "geo/shadowless_demonic_wolf.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(ShadowlessDemonicWolfEntity entity) {
        return ResourceLocation.fromNamespaceAndPath("lotm", "textures/entity/shadowless_demonic_wolf.png");
    }

    @Override
    public ResourceLocation getAnimationResource(ShadowlessDemonicWolfEntity entity) {
        // The geometry and texture use the shadowless_demonic_wolf name, but the animation is
        // loaded from demonwolf.animation.json, so that is the file to edit or rename.
        return ResourceLocation.fromNamespaceAndPath("lotm", "animations/demonwolf.animation.json");
    }

    @Override
    public void setCustomAnimations(ShadowlessDemonicWolfEntity animatable, long instanceId, AnimationState<ShadowlessDemonicWolfEntity> animationState) {
    }
}
