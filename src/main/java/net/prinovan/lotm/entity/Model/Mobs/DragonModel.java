/*
 * Finds the assets for a DragonEntity. Every dragon shares the same geometry and animations. The
 * texture is picked per entity from the integer that getTextureChoice returns, so one model can
 * show six colour variants.
 */
package net.prinovan.lotm.entity.Model.Mobs;

import net.minecraft.resources.ResourceLocation;
import net.prinovan.lotm.entity.Mobs.DragonEntity;

import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.model.GeoModel;

public class DragonModel  extends GeoModel<DragonEntity> {

    @Override
    public ResourceLocation getModelResource(DragonEntity object) {
        return ResourceLocation.fromNamespaceAndPath("lotm", "geo/dragon.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(DragonEntity object) {
        // Choice 0 and any value outside 0 to 5 both give the base dragon.png. For example, a
        // choice of 3 gives dragon_green.png, while 7 or -1 falls to the default branch and gives
        // dragon.png.
        return switch (object.getTextureChoice()) {
            case 0 -> ResourceLocation.fromNamespaceAndPath("lotm", "textures/entity/dragon.png");
            case 1 -> ResourceLocation.fromNamespaceAndPath("lotm", "textures/entity/dragon_dark_blue.png");
            case 2 -> ResourceLocation.fromNamespaceAndPath("lotm", "textures/entity/dragon_dark_red.png");
            case 3 -> ResourceLocation.fromNamespaceAndPath("lotm", "textures/entity/dragon_green.png");
            case 4 -> ResourceLocation.fromNamespaceAndPath("lotm", "textures/entity/dragon_light_blue.png");
            case 5 -> ResourceLocation.fromNamespaceAndPath("lotm", "textures/entity/dragon_light_green.png");
            default -> ResourceLocation.fromNamespaceAndPath("lotm", "textures/entity/dragon.png");
        };
    }

    @Override
    public ResourceLocation getAnimationResource(DragonEntity animatable) {
        return ResourceLocation.fromNamespaceAndPath("lotm", "animations/dragon.animation.json");
    }

    /**
     * This body is empty, so the texture is the only thing this model changes per dragon.
     */
    @Override
    public void setCustomAnimations(DragonEntity animatable, long instanceId, AnimationState<DragonEntity> animationState) {}

}
