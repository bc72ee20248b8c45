/*
 * Supplies GeckoLib with fixed geometry, texture and animation resource locations under the lotm
 * namespace for LavosSquidMob, so every instance is drawn with the same assets.
 */
package net.prinovan.lotm.entity.Model.Mobs;

import net.minecraft.resources.ResourceLocation;
import net.prinovan.lotm.entity.Mobs.LavosSquidMob;

import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.model.GeoModel;

public class LavosSquidModel extends GeoModel<LavosSquidMob> {
    @Override
    public ResourceLocation getModelResource(LavosSquidMob entity) {
        // The entity argument is never read, and the path resolves to
        // assets/lotm/geo/lavos_squid.geo.json, so renaming that file means changing this string
        // too.
        return ResourceLocation.fromNamespaceAndPath("lotm", "geo/lavos_squid.geo.json");
    }

    @Override

    public ResourceLocation getTextureResource(LavosSquidMob entity) {
        return ResourceLocation.fromNamespaceAndPath("lotm", "textures/entity/lavos_squid.png");
    }

    @Override

    public ResourceLocation getAnimationResource(LavosSquidMob entity) {
        return ResourceLocation.fromNamespaceAndPath("lotm", "animations/lavos_squid.animation.json");
    }

    @Override
    public void setCustomAnimations(LavosSquidMob animatable, long instanceId, AnimationState<LavosSquidMob> animationState) {
    }
}
