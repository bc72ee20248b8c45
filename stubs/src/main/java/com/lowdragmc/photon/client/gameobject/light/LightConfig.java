// Stand-in for Photon's com.lowdragmc.photon.client.gameobject.light.LightConfig: a light's colour, intensity,
// range, flicker, shadows, timing and volumetric fog.
package com.lowdragmc.photon.client.gameobject.light;

import com.lowdragmc.photon.client.gameobject.emitter.data.ToggleGroup;
import com.lowdragmc.photon.client.gameobject.emitter.data.number.NumberFunction;

public class LightConfig {
    private NumberFunction color = NumberFunction.color(-1);
    private NumberFunction intensity = NumberFunction.constant(1);
    private NumberFunction range = NumberFunction.constant(5);
    private boolean castShadows = true;
    private boolean looping = true;
    private int lifetime = 100;
    private float flicker;
    private float flickerSpeed = 1;
    private final Volumetric volumetric = new Volumetric();

    public void setColor(NumberFunction color) {
        this.color = color;
    }

    public void setIntensity(NumberFunction intensity) {
        this.intensity = intensity;
    }

    public NumberFunction getRange() {
        return range;
    }

    public void setRange(NumberFunction range) {
        this.range = range;
    }

    public void setCastShadows(boolean castShadows) {
        this.castShadows = castShadows;
    }

    public boolean isLooping() {
        return looping;
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
    }

    public int getLifetime() {
        return lifetime;
    }

    public void setLifetime(int lifetime) {
        this.lifetime = lifetime;
    }

    public void setFlicker(float flicker) {
        this.flicker = flicker;
    }

    public void setFlickerSpeed(float flickerSpeed) {
        this.flickerSpeed = flickerSpeed;
    }

    public Volumetric getVolumetric() {
        return volumetric;
    }

    public static class Volumetric extends ToggleGroup {
        private NumberFunction strength = NumberFunction.constant(1);

        public void setStrength(NumberFunction strength) {
            this.strength = strength;
        }
    }
}
