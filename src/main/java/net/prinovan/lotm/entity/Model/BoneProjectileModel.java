/*
 * Points GeckoLib at fixed bone projectile geometry and texture in the lotm namespace; the entity
 * argument is never read, so every instance looks the same.
 */
package net.prinovan.lotm.entity.Model;

import net.minecraft.resources.ResourceLocation;
import net.prinovan.lotm.entity.BoneProjectileEntity;

import software.bernie.geckolib.model.GeoModel;

public class BoneProjectileModel extends GeoModel<BoneProjectileEntity> {
    @Override
    public ResourceLocation getModelResource(BoneProjectileEntity mercuryPortalEntity) {
        return ResourceLocation.fromNamespaceAndPath("lotm", "geo/bone_projectile.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(BoneProjectileEntity mercuryPortalEntity) {
        return ResourceLocation.fromNamespaceAndPath("lotm", "textures/entity/bone_projectile.png");
    }

    /**
     * No animation file path is supplied for this model, only null.
     */
    @Override
    public ResourceLocation getAnimationResource(BoneProjectileEntity animatable) {
        return null;
    }
}
