// Stand-in for Photon's com.lowdragmc.photon.client.gameobject.emitter.data.number.curve.Curve: a number that
// follows a curve over the lifetime; the curve's 0..1 values map onto [lower, upper].
package com.lowdragmc.photon.client.gameobject.emitter.data.number.curve;

import java.util.function.Supplier;

import com.lowdragmc.photon.client.gameobject.emitter.data.number.NumberFunction;

public class Curve implements NumberFunction {
    private final float min;
    private final float max;
    private final float lower;
    private final float upper;
    private final String xAxis;
    private final String yAxis;
    private final ECBCurves curves;

    public Curve(float min, float max, float lower, float upper, String xAxis, String yAxis, ECBCurves curves) {
        this.min = min;
        this.max = max;
        this.lower = lower;
        this.upper = upper;
        this.xAxis = xAxis;
        this.yAxis = yAxis;
        this.curves = curves;
    }

    @Override
    public Number get(float process, Supplier<Float> seed) {
        float value = lower + curves.getCurveY(process) * (upper - lower);
        return Math.max(min, Math.min(max, value));
    }

    @Override
    public NumberFunction copy() {
        return new Curve(min, max, lower, upper, xAxis, yAxis, new ECBCurves(curves.nodes()));
    }
}
