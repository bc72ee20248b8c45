// Stand-in for Photon's com.lowdragmc.photon.client.gameobject.emitter.data.MaterialSetting: a material with its blend mode.
package com.lowdragmc.photon.client.gameobject.emitter.data;

import com.lowdragmc.photon.client.gameobject.emitter.data.material.BlendMode;
import com.lowdragmc.photon.client.gameobject.emitter.data.material.IMaterial;

public class MaterialSetting {
    private IMaterial material;
    private final BlendMode blendMode = new BlendMode();

    public MaterialSetting(IMaterial material) {
        this.material = material;
    }

    public BlendMode getBlendMode() {
        return blendMode;
    }
}
