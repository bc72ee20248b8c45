/*
 * Supplies GeckoLib with SpiritEntity's shared geometry and animation files and picks one of five
 * textures from the entity's texture choice, so spirits share a shape and motion but can differ in
 * skin.
 */
package net.prinovan.lotm.entity.Model.Mobs;

import net.minecraft.resources.ResourceLocation;
import net.prinovan.lotm.entity.Mobs.Spirits.SpiritEntity;

import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.model.GeoModel;

public class SpiritModel extends GeoModel<SpiritEntity> {
    @Override
    public ResourceLocation getModelResource(SpiritEntity entity) {
        return ResourceLocation.fromNamespaceAndPath("lotm", "geo/spirit.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(SpiritEntity entity) {
        // The choice is read on every call, so a change to it on the entity shows up the next time
        // the texture is requested.
        int textureChoice = entity.getTextureChoice();
        return switch (textureChoice) {
            case 2 -> ResourceLocation.fromNamespaceAndPath("lotm", "textures/entity/spirit2.png");
            case 3 -> ResourceLocation.fromNamespaceAndPath("lotm", "textures/entity/spirit3.png");
            case 4 -> ResourceLocation.fromNamespaceAndPath("lotm", "textures/entity/spirit4.png");
            case 5 -> ResourceLocation.fromNamespaceAndPath("lotm", "textures/entity/spirit5.png");
            // Any value outside 2 to 5 lands here, including 1, 0, negatives and numbers above 5;
            // a choice of 7, for example, renders with spirit1.png.
            default -> ResourceLocation.fromNamespaceAndPath("lotm", "textures/entity/spirit1.png");
        };
    }

    @Override
    public ResourceLocation getAnimationResource(SpiritEntity entity) {
        return ResourceLocation.fromNamespaceAndPath("lotm", "animations/spirit.animation.json");
    }

    @Override
    public void setCustomAnimations(SpiritEntity animatable, long instanceId, AnimationState<SpiritEntity> animationState) {
    }
}
