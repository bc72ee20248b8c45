// Stand-in for the host's net.minecraft.client.renderer.FogRenderer: the fog colour and range set for the
// camera, kept in RenderSystem; nothing is drawn.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.systems.RenderSystem;
import net.minecraft.client.Camera;
import net.minecraft.world.level.material.FogType;

public class FogRenderer {
    private static float fogRed;
    private static float fogGreen;
    private static float fogBlue;

    public enum FogMode {
        FOG_SKY,
        FOG_TERRAIN
    }

    public static void setupColor(Camera camera, float partialTick, net.minecraft.client.multiplayer.ClientLevel level,
                                  int renderDistance, float darkenWorldAmount) {
        FogType type = camera.getFluidInCamera();
        if (type == FogType.WATER) {
            fogRed = 0.02F;
            fogGreen = 0.02F;
            fogBlue = 0.2F;
        } else if (type == FogType.LAVA) {
            fogRed = 0.6F;
            fogGreen = 0.1F;
            fogBlue = 0.0F;
        } else {
            fogRed = 0.7F;
            fogGreen = 0.8F;
            fogBlue = 1.0F;
        }
        RenderSystem.setShaderFogColor(fogRed, fogGreen, fogBlue);
    }

    /** Sets the fog range for the camera's surroundings: short in fluids, to the far plane otherwise. */
    public static void setupFog(Camera camera, FogMode mode, float farPlaneDistance, boolean thickFog, float partialTick) {
        FogType type = camera.getFluidInCamera();
        float start;
        float end;
        if (type == FogType.LAVA) {
            start = 0.25F;
            end = 1.0F;
        } else if (type == FogType.WATER) {
            start = -8.0F;
            end = 96.0F;
        } else if (thickFog) {
            start = farPlaneDistance * 0.05F;
            end = Math.min(farPlaneDistance, 192.0F) * 0.5F;
        } else if (mode == FogMode.FOG_SKY) {
            start = 0.0F;
            end = farPlaneDistance;
        } else {
            start = farPlaneDistance - Math.max(Math.min(farPlaneDistance / 10.0F, 4.0F), 64.0F);
            end = farPlaneDistance;
        }
        RenderSystem.setShaderFogStart(start);
        RenderSystem.setShaderFogEnd(end);
    }

    public static void setupNoFog() {
        RenderSystem.setShaderFogStart(Float.MAX_VALUE);
    }

    public static void levelFogColor() {
        RenderSystem.setShaderFogColor(fogRed, fogGreen, fogBlue);
    }
}
