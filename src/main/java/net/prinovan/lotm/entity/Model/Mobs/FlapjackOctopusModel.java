/*
 * Gives the asset locations for a FlapjackOctopusSpirit. The class name drops the word "spirit"
 * but the files keep it, so all three paths use the flapjack_octopus_spirit stem in the lotm
 * namespace.
 */
package net.prinovan.lotm.entity.Model.Mobs;

import net.minecraft.resources.ResourceLocation;
import net.prinovan.lotm.entity.Mobs.Spirits.FlapjackOctopusSpirit;

import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.model.GeoModel;

public class FlapjackOctopusModel extends GeoModel<FlapjackOctopusSpirit> {

    @Override
    public ResourceLocation getModelResource(FlapjackOctopusSpirit object) {
        return ResourceLocation.fromNamespaceAndPath("lotm", "geo/flapjack_octopus_spirit.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(FlapjackOctopusSpirit object) {
        return ResourceLocation.fromNamespaceAndPath("lotm", "textures/entity/flapjack_octopus_spirit.png");
    }

    @Override
    public ResourceLocation getAnimationResource(FlapjackOctopusSpirit animatable) {
        return ResourceLocation.fromNamespaceAndPath("lotm", "animations/flapjack_octopus_spirit.animation.json");
    }

    /**
     * No bone changes are made in code here. What the octopus does on screen comes from its
     * animation resource.
     */
    @Override
    public void setCustomAnimations(FlapjackOctopusSpirit animatable, long instanceId, AnimationState<FlapjackOctopusSpirit> animationState) {}

}
