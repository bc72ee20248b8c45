// Stand-in for Photon's com.lowdragmc.photon.client.gameobject.emitter.data.number.color.RandomColor: an ARGB
// colour picked between two colours (per channel) by the seed.
package com.lowdragmc.photon.client.gameobject.emitter.data.number.color;

import java.util.function.Supplier;

import com.lowdragmc.photon.client.gameobject.emitter.data.number.NumberFunction;

public class RandomColor implements NumberFunction {
    private final int colorA;
    private final int colorB;

    public RandomColor(int colorA, int colorB) {
        this.colorA = colorA;
        this.colorB = colorB;
    }

    static int lerp(int a, int b, float t) {
        int out = 0;
        for (int shift = 0; shift < 32; shift += 8) {
            int ca = a >>> shift & 0xFF;
            int cb = b >>> shift & 0xFF;
            out |= Math.round(ca + (cb - ca) * t) << shift;
        }
        return out;
    }

    @Override
    public Number get(float process, Supplier<Float> seed) {
        return lerp(colorA, colorB, seed.get());
    }

    @Override
    public NumberFunction copy() {
        return new RandomColor(colorA, colorB);
    }
}
