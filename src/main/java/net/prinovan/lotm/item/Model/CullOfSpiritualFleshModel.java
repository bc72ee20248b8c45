package net.prinovan.lotm.item.Model;

import net.minecraft.resources.ResourceLocation;
import net.prinovan.lotm.item.OtherItems.CullOfSpiritualFleshSword;

import software.bernie.geckolib.model.GeoModel;

/**
 * GeckoLib model for the Cull of Spiritual Flesh sword, with one fixed geometry, texture and
 * animation file for every stack.
 */
public class CullOfSpiritualFleshModel extends GeoModel<CullOfSpiritualFleshSword> {
    @Override
    public ResourceLocation getModelResource(CullOfSpiritualFleshSword sword) {
        // Paths resolve inside the "lotm" namespace's assets; renaming a file means updating the
        // matching path here.
        return ResourceLocation.fromNamespaceAndPath("lotm", "geo/cull_of_spiritual_flesh.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(CullOfSpiritualFleshSword sword) {
        return ResourceLocation.fromNamespaceAndPath("lotm", "textures/item/cull_of_spiritual_flesh.png");
    }

    /**
     * The file that holds the sword's "Activation" controller animations.
     */
    @Override
    public ResourceLocation getAnimationResource(CullOfSpiritualFleshSword sword) {
        // The sword argument is ignored, so every stack plays the same animation set.
        return ResourceLocation.fromNamespaceAndPath("lotm", "animations/cull_of_spiritual_flesh.animation.json");
    }
}
