/*
 * Tells GeckoLib which geometry, texture and animation files draw a ScoutingSpirit, each a fixed
 * scouting_spirit path in the lotm namespace that does not depend on the entity's state.
 */
package net.prinovan.lotm.entity.Model.Mobs;

import net.minecraft.resources.ResourceLocation;
import net.prinovan.lotm.entity.Mobs.Spirits.ScoutingSpirit;

import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.model.GeoModel;

public class ScoutingSpiritModel extends GeoModel<ScoutingSpirit> {

    @Override
    public ResourceLocation getModelResource(ScoutingSpirit object) {
        return ResourceLocation.fromNamespaceAndPath("lotm", "geo/scouting_spirit.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(ScoutingSpirit object) {
        return ResourceLocation.fromNamespaceAndPath("lotm", "textures/entity/scouting_spirit.png");
    }

    @Override
    public ResourceLocation getAnimationResource(ScoutingSpirit animatable) {
        return ResourceLocation.fromNamespaceAndPath("lotm", "animations/scouting_spirit.animation.json");
    }

    /**
     * This override is empty, so nothing here reads the entity or instance id to move bones, and
     * any change in appearance must come from the animation file.
     */
    @Override
    public void setCustomAnimations(ScoutingSpirit animatable, long instanceId, AnimationState<ScoutingSpirit> animationState) {
    }
}
