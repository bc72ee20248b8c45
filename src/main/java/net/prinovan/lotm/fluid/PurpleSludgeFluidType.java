/*
 * Gives the purple sludge fluid type its client look: when the game calls initializeClient, one
 * extensions object is handed to the consumer, and each of its getters returns a fixed FluidInit
 * value.
 */
package net.prinovan.lotm.fluid;

import java.util.function.Consumer;

import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.client.extensions.common.IClientFluidTypeExtensions;
import net.neoforged.neoforge.fluids.FluidType;
import net.prinovan.lotm.init.FluidInit;

/**
 * Purple sludge is drawn with the water textures tinted purple (FluidInit's textures and TINT).
 */
public class PurpleSludgeFluidType extends FluidType {
    public PurpleSludgeFluidType(Properties properties) {
        super(properties);
    }

    @Override
    public void initializeClient(Consumer<IClientFluidTypeExtensions> consumer) {
        // The textures and tint are read from FluidInit on each call, so they are changed in one
        // place for every sludge block.
        consumer.accept(new IClientFluidTypeExtensions() {
            @Override
            public ResourceLocation getStillTexture() {
                return FluidInit.STILL_TEXTURE;
            }

            @Override
            public ResourceLocation getFlowingTexture() {
                return FluidInit.FLOW_TEXTURE;
            }

            @Override
            public ResourceLocation getOverlayTexture() {
                return FluidInit.OVERLAY_TEXTURE;
            }

            @Override
            public int getTintColor() {
                return FluidInit.TINT;
            }
        });
    }
}
