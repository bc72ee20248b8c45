// Stand-in for Photon's force-over-lifetime module.
package com.lowdragmc.photon.client.gameobject.emitter.data;

import com.lowdragmc.photon.client.gameobject.emitter.data.number.NumberFunction3;

public class ForceOverLifetimeSetting extends ToggleGroup {
    private NumberFunction3 force = new NumberFunction3(0, 0, 0);

    public void setForce(NumberFunction3 force) {
        this.force = force;
    }
}
