// Stand-in for Photon's com.lowdragmc.photon.client.gameobject.emitter.data.LightEmissionSetting: lights carried by particles.
package com.lowdragmc.photon.client.gameobject.emitter.data;

import com.lowdragmc.photon.client.gameobject.emitter.data.number.NumberFunction;

public class LightEmissionSetting extends ToggleGroup {
    private float ratio = 1;
    private int maxLights = 20;
    private boolean useParticleColor = true;
    private boolean alphaAffectsIntensity;
    private NumberFunction intensity = NumberFunction.constant(1);
    private NumberFunction range = NumberFunction.constant(1);
    private boolean castShadows;

    public void setRatio(float ratio) {
        this.ratio = ratio;
    }

    public void setMaxLights(int maxLights) {
        this.maxLights = maxLights;
    }

    public void setUseParticleColor(boolean useParticleColor) {
        this.useParticleColor = useParticleColor;
    }

    public void setAlphaAffectsIntensity(boolean alphaAffectsIntensity) {
        this.alphaAffectsIntensity = alphaAffectsIntensity;
    }

    public void setIntensity(NumberFunction intensity) {
        this.intensity = intensity;
    }

    public void setRange(NumberFunction range) {
        this.range = range;
    }

    public void setCastShadows(boolean castShadows) {
        this.castShadows = castShadows;
    }
}
