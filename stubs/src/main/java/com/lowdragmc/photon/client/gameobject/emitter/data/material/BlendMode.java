// Stand-in for Photon's com.lowdragmc.photon.client.gameobject.emitter.data.material.BlendMode: the blend
// factors a material is drawn with (default: ordinary alpha blending).
package com.lowdragmc.photon.client.gameobject.emitter.data.material;

import com.mojang.blaze3d.platform.GlStateManager;

public class BlendMode {
    private boolean enableBlend = true;
    private GlStateManager.SourceFactor srcColorFactor = GlStateManager.SourceFactor.SRC_ALPHA;
    private GlStateManager.DestFactor dstColorFactor = GlStateManager.DestFactor.ONE_MINUS_SRC_ALPHA;
    private GlStateManager.SourceFactor srcAlphaFactor = GlStateManager.SourceFactor.ONE;
    private GlStateManager.DestFactor dstAlphaFactor = GlStateManager.DestFactor.ONE_MINUS_SRC_ALPHA;

    public boolean isEnableBlend() {
        return enableBlend;
    }

    public void setEnableBlend(boolean enableBlend) {
        this.enableBlend = enableBlend;
    }

    public GlStateManager.SourceFactor getSrcColorFactor() {
        return srcColorFactor;
    }

    public void setSrcColorFactor(GlStateManager.SourceFactor factor) {
        srcColorFactor = factor;
    }

    public GlStateManager.DestFactor getDstColorFactor() {
        return dstColorFactor;
    }

    public void setDstColorFactor(GlStateManager.DestFactor factor) {
        dstColorFactor = factor;
    }

    public GlStateManager.SourceFactor getSrcAlphaFactor() {
        return srcAlphaFactor;
    }

    public void setSrcAlphaFactor(GlStateManager.SourceFactor factor) {
        srcAlphaFactor = factor;
    }

    public GlStateManager.DestFactor getDstAlphaFactor() {
        return dstAlphaFactor;
    }

    public void setDstAlphaFactor(GlStateManager.DestFactor factor) {
        dstAlphaFactor = factor;
    }
}
