/*
 * Supplies the geometry, skin and animation files that GeckoLib loads to draw a FlameSpirit. The
 * paths are constants, so the entity's state never changes which assets are used.
 */
package net.prinovan.lotm.entity.Model.Mobs;

import net.minecraft.resources.ResourceLocation;
import net.prinovan.lotm.entity.Mobs.Spirits.FlameSpirit;

import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.model.GeoModel;

public class FlameSpiritModel extends GeoModel<FlameSpirit> {

    @Override
    public ResourceLocation getModelResource(FlameSpirit object) {
        return ResourceLocation.fromNamespaceAndPath("lotm", "geo/flame_spirit.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(FlameSpirit object) {
        return ResourceLocation.fromNamespaceAndPath("lotm", "textures/entity/flame_spirit.png");
    }

    @Override
    public ResourceLocation getAnimationResource(FlameSpirit animatable) {
        return ResourceLocation.fromNamespaceAndPath("lotm", "animations/flame_spirit.animation.json");
    }

    /**
     * This override is empty, so code makes no bone changes. The flame spirit's motion is set
     * entirely by its animation file.
     */
    @Override
    public void setCustomAnimations(FlameSpirit animatable, long instanceId, AnimationState<FlameSpirit> animationState) {}

}
