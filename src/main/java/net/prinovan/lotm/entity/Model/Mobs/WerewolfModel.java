/*
 * Gives GeckoLib the werewolf geometry, texture and animation files in the lotm namespace for
 * WerewolfEntity, the same three for every instance.
 */
package net.prinovan.lotm.entity.Model.Mobs;

import net.minecraft.resources.ResourceLocation;
import net.prinovan.lotm.entity.Mobs.WerewolfEntity;

import software.bernie.geckolib.model.GeoModel;

public class WerewolfModel extends GeoModel<WerewolfEntity> {
    @Override
    public ResourceLocation getModelResource(WerewolfEntity entity) {
        return ResourceLocation.fromNamespaceAndPath("lotm", "geo/werewolf.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(WerewolfEntity entity) {
        return ResourceLocation.fromNamespaceAndPath("lotm", "textures/entity/werewolf.png");
    }

    /**
     * No setCustomAnimations override follows, so this class adds no code-driven bone changes
     * beyond what the inherited GeoModel does.
     */
    @Override
    public ResourceLocation getAnimationResource(WerewolfEntity entity) {
        return ResourceLocation.fromNamespaceAndPath("lotm", "animations/werewolf.animation.json");
    }

}
