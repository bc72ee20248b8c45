// Stand-in for Photon's noise module: positional noise at a frequency.
package com.lowdragmc.photon.client.gameobject.emitter.data;

import com.lowdragmc.photon.client.gameobject.emitter.data.number.NumberFunction3;

public class NoiseSetting extends ToggleGroup {
    private float frequency = 1;
    private NumberFunction3 position = new NumberFunction3(0, 0, 0);

    public void setFrequency(float frequency) {
        this.frequency = frequency;
    }

    public void setPosition(NumberFunction3 position) {
        this.position = position;
    }
}
