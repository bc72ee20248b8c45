// Stand-in for Photon's com.lowdragmc.photon.client.gameobject.emitter.data.number.RandomConstant: a number
// picked between two bounds by the seed.
package com.lowdragmc.photon.client.gameobject.emitter.data.number;

import java.util.function.Supplier;

public class RandomConstant implements NumberFunction {
    private final Number a;
    private final Number b;

    public RandomConstant(Number a, Number b) {
        this.a = a;
        this.b = b;
    }

    @Override
    public Number get(float process, Supplier<Float> seed) {
        float lo = a.floatValue();
        float hi = b.floatValue();
        return lo + (hi - lo) * seed.get();
    }

    @Override
    public NumberFunction copy() {
        return new RandomConstant(a, b);
    }
}
