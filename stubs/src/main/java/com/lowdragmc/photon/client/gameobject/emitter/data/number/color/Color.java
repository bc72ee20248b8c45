// Stand-in for Photon's constant colour number function: the same ARGB colour at every point.
package com.lowdragmc.photon.client.gameobject.emitter.data.number.color;

import java.util.function.Supplier;

import com.lowdragmc.photon.client.gameobject.emitter.data.number.NumberFunction;

public record Color(Number argb) implements NumberFunction {
    @Override
    public Number get(float process, Supplier<Float> seed) {
        return argb.intValue();
    }

    @Override
    public NumberFunction copy() {
        return new Color(argb);
    }
}
