// Stand-in for Photon's com.lowdragmc.photon.client.gameobject.emitter.data.number.color.Gradient: a colour
// that follows a gradient over the lifetime.
package com.lowdragmc.photon.client.gameobject.emitter.data.number.color;

import java.util.function.Supplier;

import com.lowdragmc.lowdraglib2.math.GradientColor;
import com.lowdragmc.photon.client.gameobject.emitter.data.number.NumberFunction;

public class Gradient implements NumberFunction {
    private final GradientColor gradientColor;

    public Gradient(GradientColor gradientColor) {
        this.gradientColor = gradientColor;
    }

    @Override
    public Number get(float process, Supplier<Float> seed) {
        return gradientColor.getColor(process);
    }

    @Override
    public NumberFunction copy() {
        return new Gradient(gradientColor.copy());
    }
}
