// Stand-in for Photon's constant number function: the same number at every point.
package com.lowdragmc.photon.client.gameobject.emitter.data.number;

import java.util.function.Supplier;

public record Constant(Number value) implements NumberFunction {
    @Override
    public Number get(float process, Supplier<Float> seed) {
        return value;
    }

    @Override
    public NumberFunction copy() {
        return new Constant(value);
    }
}
