// Stand-in for Photon's com.lowdragmc.photon.client.gameobject.emitter.data.number.NumberFunction3: three number functions for x, y and z.
package com.lowdragmc.photon.client.gameobject.emitter.data.number;

import net.minecraft.util.RandomSource;
import org.joml.Vector3f;

public class NumberFunction3 {
    public final NumberFunction x;
    public final NumberFunction y;
    public final NumberFunction z;

    public NumberFunction3(NumberFunction x, NumberFunction y, NumberFunction z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public NumberFunction3(Number x, Number y, Number z) {
        this(NumberFunction.constant(x), NumberFunction.constant(y), NumberFunction.constant(z));
    }

    public Vector3f get(RandomSource random, float process) {
        return new Vector3f(x.get(random, process).floatValue(), y.get(random, process).floatValue(), z.get(random, process).floatValue());
    }
}
