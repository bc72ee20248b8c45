/*
 * Tells GeckoLib which geometry, texture and animation files draw a DeepSeaMarlinEntity. Each
 * getter returns one fixed lotm path, which Minecraft resolves under the mod's assets folder.
 */
package net.prinovan.lotm.entity.Model.Mobs;

import net.minecraft.resources.ResourceLocation;
import net.prinovan.lotm.entity.Mobs.DeepSeaMarlinEntity;

import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.model.GeoModel;

public class DeepSeaMarlinModel extends GeoModel<DeepSeaMarlinEntity> {

    @Override
    public ResourceLocation getModelResource(DeepSeaMarlinEntity object) {
        return ResourceLocation.fromNamespaceAndPath("lotm", "geo/deep_sea_marlin.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(DeepSeaMarlinEntity object) {
        return ResourceLocation.fromNamespaceAndPath("lotm", "textures/entity/deep_sea_marlin.png");
    }

    @Override
    public ResourceLocation getAnimationResource(DeepSeaMarlinEntity animatable) {
        return ResourceLocation.fromNamespaceAndPath("lotm", "animations/deep_sea_marlin.animation.json");
    }

    /**
     * This override is empty, so code adds nothing to the marlin's pose each frame. The pose comes
     * from its animation resource alone.
     */
    @Override
    public void setCustomAnimations(DeepSeaMarlinEntity animatable, long instanceId, AnimationState<DeepSeaMarlinEntity> animationState) {}

}
