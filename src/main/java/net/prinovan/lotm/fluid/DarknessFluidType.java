/*
 * Defines how darkness looks to the client: lava's still and flowing textures tinted near black,
 * plus an overlay texture. While seesThroughDarkness is false, the camera inside the fluid gets
 * black fog limited to 0–3 blocks. When it is true, both fog hooks keep the default values, so the
 * player sees normally.
 */
package net.prinovan.lotm.fluid;

import com.mojang.blaze3d.shaders.FogShape;
import com.mojang.blaze3d.systems.RenderSystem;

import java.util.function.Consumer;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.FogRenderer;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.client.extensions.common.IClientFluidTypeExtensions;
import net.neoforged.neoforge.fluids.FluidType;
import net.prinovan.lotm.beyonder.api.BeyonderClass;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.FluidInit;
import net.prinovan.lotm.util.ClientData.ClientSequenceData;

import org.joml.Vector3f;

public class DarknessFluidType extends FluidType {
    public DarknessFluidType(Properties properties) {
        super(properties);
    }

    /**
     * Whether the local player is on the Secrets Supplicant pathway at sequence 1 or
     * lower, and so sees through the darkness fog.
     */
    public static boolean seesThroughDarkness() {
        // With no pathway known the result is false.
        BeyonderClass pathway = ClientSequenceData.getPathway();
        return pathway != null
                && pathway.sequenceIds().get(9).equals(BeyonderClassInit.SECRETSSUPPLICANT.get().sequenceIds().get(9))
                && ClientSequenceData.getCurrentSequence() <= 1;
    }

    @Override
    public void initializeClient(Consumer<IClientFluidTypeExtensions> consumer) {
        consumer.accept(new IClientFluidTypeExtensions() {
            @Override
            public ResourceLocation getStillTexture() {
                return ResourceLocation.parse("block/lava_still");
            }

            @Override
            public ResourceLocation getFlowingTexture() {
                return ResourceLocation.parse("block/lava_flow");
            }

            @Override
            public ResourceLocation getOverlayTexture() {
                return FluidInit.OVERLAY_TEXTURE;
            }

            @Override
            public int getTintColor() {
                // ARGB tint, mostly opaque and near black, which darkens the lava textures.
                return 0xF00A0A0D;
            }

            @Override
            public Vector3f modifyFogColor(Camera camera, float lerp, ClientLevel level, int renderDistance, float darkenWorldAmount, Vector3f fluidFogColor) {
                // A zero vector gives black fog.
                return seesThroughDarkness() ? fluidFogColor : new Vector3f();
            }

            @Override
            public void modifyFogRender(Camera camera, FogRenderer.FogMode mode, float renderDistance, float partialTick, float nearDistance, float farDistance, FogShape shape) {
                if (seesThroughDarkness()) {
                    return;
                }
                // Fog starts at the eye and is full at 3 blocks, so almost nothing further can be
                // seen.
                RenderSystem.setShaderFogStart(0);
                RenderSystem.setShaderFogEnd(3);
            }
        });
    }
}
