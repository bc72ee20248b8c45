// Stand-in for Photon's colour-over-lifetime module.
package com.lowdragmc.photon.client.gameobject.emitter.data;

import com.lowdragmc.photon.client.gameobject.emitter.data.number.NumberFunction;

public class ColorOverLifetimeSetting extends ToggleGroup {
    private NumberFunction color = NumberFunction.color(-1);

    public void setColor(NumberFunction color) {
        this.color = color;
    }
}
