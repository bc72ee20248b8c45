/*
 * Maps ManhalFishMob to its GeckoLib geometry, texture and animation resources, each a constant
 * manhul_fish path in the lotm namespace, so all instances render the same way.
 */
package net.prinovan.lotm.entity.Model.Mobs;

import net.minecraft.resources.ResourceLocation;
import net.prinovan.lotm.entity.Mobs.ManhalFishMob;

import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.model.GeoModel;

public class ManhulFishModel extends GeoModel<ManhalFishMob> {
    @Override
    public ResourceLocation getModelResource(ManhalFishMob entity) {
        return ResourceLocation.fromNamespaceAndPath("lotm", "geo/manhul_fish.geo.json");
    }

    @Override

    public ResourceLocation getTextureResource(ManhalFishMob entity) {
        // Resolves to assets/lotm/textures/entity/manhul_fish.png, and the file name must match
        // this string exactly because nothing here falls back to another texture.
        return ResourceLocation.fromNamespaceAndPath("lotm", "textures/entity/manhul_fish.png");
    }

    @Override

    public ResourceLocation getAnimationResource(ManhalFishMob entity) {
        return ResourceLocation.fromNamespaceAndPath("lotm", "animations/manhul_fish.animation.json");
    }

    @Override
    public void setCustomAnimations(ManhalFishMob animatable, long instanceId, AnimationState<ManhalFishMob> animationState) {
    }
}
