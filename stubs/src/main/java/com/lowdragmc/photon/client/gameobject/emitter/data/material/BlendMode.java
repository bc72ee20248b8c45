// Stand-in for Photon's com.lowdragmc.photon.client.gameobject.emitter.data.material.BlendMode: the blend
// factors a material is drawn with (default: ordinary alpha blending).
package com.lowdragmc.photon.client.gameobject.emitter.data.material;

import com.mojang.blaze3d.platform.GlStateManager;

public class BlendMode {
    private GlStateManager.SourceFactor srcColorFactor = GlStateManager.SourceFactor.SRC_ALPHA;
    private GlStateManager.DestFactor dstColorFactor = GlStateManager.DestFactor.ONE_MINUS_SRC_ALPHA;
    private GlStateManager.SourceFactor srcAlphaFactor = GlStateManager.SourceFactor.ONE;
    private GlStateManager.DestFactor dstAlphaFactor = GlStateManager.DestFactor.ONE_MINUS_SRC_ALPHA;

    public void setSrcColorFactor(GlStateManager.SourceFactor factor) {
        srcColorFactor = factor;
    }

    public void setDstColorFactor(GlStateManager.DestFactor factor) {
        dstColorFactor = factor;
    }

    public void setSrcAlphaFactor(GlStateManager.SourceFactor factor) {
        srcAlphaFactor = factor;
    }

    public void setDstAlphaFactor(GlStateManager.DestFactor factor) {
        dstAlphaFactor = factor;
    }
}
