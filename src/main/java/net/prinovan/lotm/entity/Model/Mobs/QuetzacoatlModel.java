/*
 * Binds QuetzacoatlEntity to GeckoLib assets named elder_quetzalcoatl under the lotm namespace,
 * and returns constant geometry, texture and animation locations for every instance.
 */
package net.prinovan.lotm.entity.Model.Mobs;

import net.minecraft.resources.ResourceLocation;
import net.prinovan.lotm.entity.Mobs.QuetzacoatlEntity;

import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.model.GeoModel;

public class QuetzacoatlModel extends GeoModel<QuetzacoatlEntity> {
    @Override
    public ResourceLocation getModelResource(QuetzacoatlEntity entity) {
        // The asset files use the elder_quetzalcoatl name rather than the class name, so renaming
        // either side must keep this string pointing at
        // assets/lotm/geo/elder_quetzalcoatl.geo.json.
        return ResourceLocation.fromNamespaceAndPath("lotm", "geo/elder_quetzalcoatl.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(QuetzacoatlEntity entity) {
        return ResourceLocation.fromNamespaceAndPath("lotm", "textures/entity/elder_quetzalcoatl.png");
    }

    @Override
    public ResourceLocation getAnimationResource(QuetzacoatlEntity entity) {
        return ResourceLocation.fromNamespaceAndPath("lotm", "animations/elder_quetzalcoatl.animation.json");
    }

    @Override
    public void setCustomAnimations(QuetzacoatlEntity animatable, long instanceId, AnimationState<QuetzacoatlEntity> animationState) {
    }
}
