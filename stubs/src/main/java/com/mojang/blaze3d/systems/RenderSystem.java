// Stand-in for the host's com.mojang.blaze3d.systems.RenderSystem: keeps the render state the mod sets
// (blend, depth test, shader colour, shader, textures, fog range); nothing is drawn.
package com.mojang.blaze3d.systems;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

import com.mojang.blaze3d.platform.GlStateManager;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.resources.ResourceLocation;

/**
 * Each method here only stores its value, with no OpenGL call and no render-thread check, unlike
 * the game's RenderSystem, which checks the calling thread and passes the state on to OpenGL.
 */
public class RenderSystem {
    private static boolean blend;
    private static boolean depthTest = true;
    private static boolean depthMask = true;
    private static boolean cull = true;
    private static final float[] shaderColor = {1.0F, 1.0F, 1.0F, 1.0F};
    private static float fogStart;
    private static float fogEnd = 1.0F;
    private static Supplier<ShaderInstance> shader;
    private static final Map<Integer, ResourceLocation> shaderTextures = new HashMap<>();
    private static int[] blendFunc = {GlStateManager.SourceFactor.ONE.value, GlStateManager.DestFactor.ZERO.value,
            GlStateManager.SourceFactor.ONE.value, GlStateManager.DestFactor.ZERO.value};

    private RenderSystem() {
    }

    public static void enableBlend() {
        blend = true;
    }

    public static void disableBlend() {
        blend = false;
    }

    public static void defaultBlendFunc() {
        blendFuncSeparate(GlStateManager.SourceFactor.SRC_ALPHA, GlStateManager.DestFactor.ONE_MINUS_SRC_ALPHA,
                GlStateManager.SourceFactor.ONE, GlStateManager.DestFactor.ZERO);
    }

    public static void blendFunc(GlStateManager.SourceFactor src, GlStateManager.DestFactor dst) {
        blendFuncSeparate(src, dst, src, dst);
    }

    public static void blendFuncSeparate(GlStateManager.SourceFactor srcColor, GlStateManager.DestFactor dstColor,
                                         GlStateManager.SourceFactor srcAlpha, GlStateManager.DestFactor dstAlpha) {
        blendFunc = new int[]{srcColor.value, dstColor.value, srcAlpha.value, dstAlpha.value};
    }

    public static void enableDepthTest() {
        depthTest = true;
    }

    public static void disableDepthTest() {
        depthTest = false;
    }

    public static void depthMask(boolean mask) {
        depthMask = mask;
    }

    public static void enableCull() {
        cull = true;
    }

    public static void disableCull() {
        cull = false;
    }

    public static void setShaderColor(float r, float g, float b, float a) {
        shaderColor[0] = r;
        shaderColor[1] = g;
        shaderColor[2] = b;
        shaderColor[3] = a;
    }

    /**
     * Keeps the supplier without calling it; the game calls it at once and stores the shader.
     */
    public static void setShader(Supplier<ShaderInstance> supplier) {
        shader = supplier;
    }

    public static void setShaderTexture(int unit, ResourceLocation texture) {
        shaderTextures.put(unit, texture);
    }

    public static void setShaderFogStart(float start) {
        fogStart = start;
    }

    public static void setShaderFogEnd(float end) {
        fogEnd = end;
    }
}
