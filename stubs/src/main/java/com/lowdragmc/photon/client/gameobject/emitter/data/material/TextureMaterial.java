// Stand-in for Photon's com.lowdragmc.photon.client.gameobject.emitter.data.material.TextureMaterial: a
// texture with an alpha discard threshold and an optional HDR colour.
package com.lowdragmc.photon.client.gameobject.emitter.data.material;

import com.lowdragmc.lowdraglib2.math.HDRColor;
import net.minecraft.resources.ResourceLocation;

public class TextureMaterial implements IMaterial {
    public enum HDRMode {
        NONE,
        MULTIPLICATIVE,
        ADDITIVE
    }

    private ResourceLocation texture;
    private float discardThreshold = 0.01F;
    private HDRMode hdrMode = HDRMode.NONE;
    private HDRColor hdr = new HDRColor(1, 1, 1, 1, 1);

    public TextureMaterial(ResourceLocation texture) {
        this.texture = texture;
    }

    public void setDiscardThreshold(float discardThreshold) {
        this.discardThreshold = discardThreshold;
    }

    public void setHdrMode(HDRMode hdrMode) {
        this.hdrMode = hdrMode;
    }

    public void setHdr(HDRColor hdr) {
        this.hdr = hdr;
    }
}
