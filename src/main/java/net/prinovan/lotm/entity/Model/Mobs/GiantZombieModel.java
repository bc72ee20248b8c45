/*
 * Tells GeckoLib where the geometry, texture and animation for a GiantZombieMob live. All three
 * are fixed giant_zombie paths in the lotm namespace, shared by every giant zombie.
 */
package net.prinovan.lotm.entity.Model.Mobs;

import net.minecraft.resources.ResourceLocation;
import net.prinovan.lotm.entity.Mobs.GiantZombieMob;

import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.model.GeoModel;

public class GiantZombieModel extends GeoModel<GiantZombieMob> {

    @Override
    public ResourceLocation getModelResource(GiantZombieMob object) {
        return ResourceLocation.fromNamespaceAndPath("lotm", "geo/giant_zombie.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(GiantZombieMob object) {
        return ResourceLocation.fromNamespaceAndPath("lotm", "textures/entity/giant_zombie.png");
    }

    @Override
    public ResourceLocation getAnimationResource(GiantZombieMob animatable) {
        return ResourceLocation.fromNamespaceAndPath("lotm", "animations/giant_zombie.animation.json");
    }

    /**
     * This override does nothing, so no bones are turned in code each frame. The zombie moves only
     * as its animation resource describes.
     */
    @Override
    public void setCustomAnimations(GiantZombieMob animatable, long instanceId, AnimationState<GiantZombieMob> animationState) {}

}
