// Stand-in for Photon's velocity-over-lifetime module: linear and orbital velocity and a speed multiplier.
package com.lowdragmc.photon.client.gameobject.emitter.data;

import com.lowdragmc.photon.client.gameobject.emitter.data.number.NumberFunction;
import com.lowdragmc.photon.client.gameobject.emitter.data.number.NumberFunction3;

public class VelocityOverLifetimeSetting extends ToggleGroup {
    private NumberFunction3 linear = new NumberFunction3(0, 0, 0);
    private NumberFunction3 orbital = new NumberFunction3(0, 0, 0);
    private NumberFunction speedModifier = NumberFunction.constant(1);

    public void setLinear(NumberFunction3 linear) {
        this.linear = linear;
    }

    public void setOrbital(NumberFunction3 orbital) {
        this.orbital = orbital;
    }

    public void setSpeedModifier(NumberFunction speedModifier) {
        this.speedModifier = speedModifier;
    }
}
