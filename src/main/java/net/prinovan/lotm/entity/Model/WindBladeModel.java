/*
 * Supplies GeckoLib with the geometry, texture and animation files for the wind blade entity, all
 * under the "lotm" namespace. On each animation pass it also turns the entity's "slash" bone to
 * the entity's current yaw, so the rendered blade faces the way the entity does.
 */
package net.prinovan.lotm.entity.Model;

import net.minecraft.resources.ResourceLocation;
import net.prinovan.lotm.entity.WindBladeEntity;

import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.model.GeoModel;

public class WindBladeModel extends GeoModel<WindBladeEntity> {


    @Override
    public ResourceLocation getModelResource(WindBladeEntity spaceFragmentationEntity) {
        return ResourceLocation.fromNamespaceAndPath("lotm", "geo/air_slash.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(WindBladeEntity spaceFragmentationEntity) {
        return ResourceLocation.fromNamespaceAndPath("lotm", "textures/entity/air_slash.png");
    }

    @Override
    public ResourceLocation getAnimationResource(WindBladeEntity spaceFragmentationEntity) {
        return ResourceLocation.fromNamespaceAndPath("lotm", "animations/air_slash.animation.json");
    }
    @Override
    public void setCustomAnimations(WindBladeEntity animatable, long instanceId, AnimationState<WindBladeEntity> animationState) {
        GeoBone door = this.getAnimationProcessor().getBone("slash");

        // If the loaded geometry has no bone named "slash", the lookup leaves the variable null
        // and the rotation is skipped instead of failing.
        if (door != null) {
            float yaw = animatable.getYRot();

            // degrees to radians
            float yawRadians = yaw * ((float)Math.PI / 180F);
            // This runs on every animation pass, so the bone keeps following the yaw. For example,
            // a yaw of 90 degrees gives a rotation of about 1.571 radians.
            door.setRotY(yawRadians);
        }
    }
}
