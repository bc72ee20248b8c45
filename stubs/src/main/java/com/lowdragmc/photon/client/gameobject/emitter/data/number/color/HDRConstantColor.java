// Stand-in for Photon's com.lowdragmc.photon.client.gameobject.emitter.data.number.color.HDRConstantColor: a fixed HDR colour.
package com.lowdragmc.photon.client.gameobject.emitter.data.number.color;

import java.util.function.Supplier;

import com.lowdragmc.lowdraglib2.math.HDRColor;
import com.lowdragmc.photon.client.gameobject.emitter.data.number.NumberFunction;

public class HDRConstantColor implements NumberFunction {
    private final HDRColor color;

    public HDRConstantColor(HDRColor color) {
        this.color = color;
    }

    @Override
    public Number get(float process, Supplier<Float> seed) {
        return color.toARGB();
    }

    @Override
    public NumberFunction copy() {
        return new HDRConstantColor(color);
    }
}
