// Stand-in for Photon's com.lowdragmc.photon.client.gameobject.emitter.data.number.curve.ECBCurves: a chain of
// cubic Bézier segments, each given as eight floats (start, two controls, end; x then y).
package com.lowdragmc.photon.client.gameobject.emitter.data.number.curve;

public class ECBCurves {
    private final float[] nodes;

    public ECBCurves(float... nodes) {
        this.nodes = nodes.clone();
    }

    public int segmentCount() {
        return nodes.length / 8;
    }

    public float[] nodes() {
        return nodes.clone();
    }

    private static float bezier(float p0, float p1, float p2, float p3, float u) {
        float v = 1 - u;
        return v * v * v * p0 + 3 * v * v * u * p1 + 3 * v * u * u * p2 + u * u * u * p3;
    }

    /** The curve's y where its x is the given value (clamped to the ends). */
    public float getCurveY(float x) {
        int segments = segmentCount();
        if (segments == 0) return 0;
        if (x <= nodes[0]) return nodes[1];
        for (int s = 0; s < segments; s++) {
            int o = s * 8;
            float x0 = nodes[o], x3 = nodes[o + 6];
            if (x <= x3 || s == segments - 1) {
                if (x >= x3) return nodes[o + 7];
                // x(u) rises over the segment, so bisection finds the parameter.
                float lo = 0, hi = 1;
                for (int i = 0; i < 30; i++) {
                    float mid = (lo + hi) / 2;
                    if (bezier(x0, nodes[o + 2], nodes[o + 4], x3, mid) < x) lo = mid;
                    else hi = mid;
                }
                float u = (lo + hi) / 2;
                return bezier(nodes[o + 1], nodes[o + 3], nodes[o + 5], nodes[o + 7], u);
            }
        }
        return nodes[nodes.length - 1];
    }
}
