// Stand-in for Photon's size-over-lifetime module.
package com.lowdragmc.photon.client.gameobject.emitter.data;

import com.lowdragmc.photon.client.gameobject.emitter.data.number.NumberFunction3;

public class SizeOverLifetimeSetting extends ToggleGroup {
    private NumberFunction3 size = new NumberFunction3(1, 1, 1);

    public void setSize(NumberFunction3 size) {
        this.size = size;
    }
}
