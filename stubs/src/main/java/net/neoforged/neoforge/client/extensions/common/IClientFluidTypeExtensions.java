// Stand-in for NeoForge's net.neoforged.neoforge.client.extensions.common.IClientFluidTypeExtensions: a fluid type's client-side look (textures, tint, fog).
package net.neoforged.neoforge.client.extensions.common;

import com.mojang.blaze3d.shaders.FogShape;
import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.FogRenderer;
import net.minecraft.resources.ResourceLocation;
import org.joml.Vector3f;

public interface IClientFluidTypeExtensions {
    /** ARGB tint; white by default. */
    default int getTintColor() {
        return 0xFFFFFFFF;
    }

    default ResourceLocation getStillTexture() {
        return null;
    }

    default ResourceLocation getFlowingTexture() {
        return null;
    }

    default ResourceLocation getOverlayTexture() {
        return null;
    }

    /** The fog colour while the camera is inside the fluid; unchanged by default. */
    default Vector3f modifyFogColor(Camera camera, float partialTick, ClientLevel level, int renderDistance, float darkenWorldAmount, Vector3f fluidFogColor) {
        return fluidFogColor;
    }

    default void modifyFogRender(Camera camera, FogRenderer.FogMode mode, float renderDistance, float partialTick, float nearDistance, float farDistance, FogShape shape) {
    }
}
