// Stand-in for Photon's com.lowdragmc.photon.client.gameobject.emitter.data.number.NumberFunction: a number
// (or colour) that may vary with the fraction of a lifetime (process, 0..1) and a per-particle random seed.
package com.lowdragmc.photon.client.gameobject.emitter.data.number;

import java.util.function.Supplier;

import com.lowdragmc.photon.client.gameobject.emitter.data.number.configurator.NumberFunctionConfigurator;
import net.minecraft.util.RandomSource;

public interface NumberFunction {
    Number get(float process, Supplier<Float> seed);

    NumberFunction copy();

    default Number get(RandomSource random, float process) {
        return get(process, random::nextFloat);
    }

    default void loadConfig(NumberFunctionConfig config) {
    }

    default void createConfigurator(NumberFunctionConfigurator father) {
    }

    static NumberFunction constant(Number value) {
        return new Constant(value);
    }

    /** A fixed ARGB colour. */
    static NumberFunction color(Number argb) {
        return new com.lowdragmc.photon.client.gameobject.emitter.data.number.color.Color(argb);
    }
}
