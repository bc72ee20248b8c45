package net.prinovan.lotm.blocks.stations.condensation_chamber.block;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class CondensationChamberBlockModel extends GeoModel<CondensationChamberBlockEntity> {
    @Override
    public ResourceLocation getModelResource(CondensationChamberBlockEntity animatable) {
        return new ResourceLocation("lotm", "geo/condensation_chamber.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(CondensationChamberBlockEntity animatable) {
        // Non-master parts use a blank texture so the model is only visibly drawn once, at the
        // master.
        if (!CondensationChamberBlock.isMaster(animatable.getBlockState())) {
            return new ResourceLocation("lotm", "textures/blank.png");
        }
        return new ResourceLocation("lotm", "textures/block/condensation_chamber.png");
    }


    @Override
    public ResourceLocation getAnimationResource(CondensationChamberBlockEntity animatable) {
        return new ResourceLocation("lotm", "animations/condensation_chamber.animation.json");
    }
}
