// Stand-in for Photon's trail config: how long the trail lasts, its width and colour along it, its materials.
package com.lowdragmc.photon.client.gameobject.emitter.trail;

import com.lowdragmc.photon.client.gameobject.emitter.data.RendererSetting;
import com.lowdragmc.photon.client.gameobject.emitter.data.number.NumberFunction;

public class TrailConfig {
    private int time = 20;
    private NumberFunction widthOverTrail = NumberFunction.constant(0.5F);
    private NumberFunction colorOverTrail = NumberFunction.color(-1);
    public final RendererSetting renderer = new RendererSetting();

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public NumberFunction getWidthOverTrail() {
        return widthOverTrail;
    }

    public void setWidthOverTrail(NumberFunction widthOverTrail) {
        this.widthOverTrail = widthOverTrail;
    }

    public void setColorOverTrail(NumberFunction colorOverTrail) {
        this.colorOverTrail = colorOverTrail;
    }
}
