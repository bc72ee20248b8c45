// Stand-in for Photon's rotation-over-lifetime module.
package com.lowdragmc.photon.client.gameobject.emitter.data;

import com.lowdragmc.photon.client.gameobject.emitter.data.number.NumberFunction;

public class RotationOverLifetimeSetting extends ToggleGroup {
    private NumberFunction roll = NumberFunction.constant(0);

    public void setRoll(NumberFunction roll) {
        this.roll = roll;
    }
}
