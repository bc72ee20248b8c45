// Stand-in for Photon's switchable setting group: a group of settings that is on or off.
package com.lowdragmc.photon.client.gameobject.emitter.data;

public class ToggleGroup {
    protected boolean enable;

    public void setEnable(boolean enable) {
        this.enable = enable;
    }
}
