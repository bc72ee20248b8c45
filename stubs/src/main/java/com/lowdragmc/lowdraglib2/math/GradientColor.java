// Stand-in for LDLib2's com.lowdragmc.lowdraglib2.math.GradientColor: a colour gradient over 0..1 with
// separate colour keys and alpha keys; the given ARGB stops are spread evenly, and alpha keys can be added.
package com.lowdragmc.lowdraglib2.math;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class GradientColor {
    private record Key(float t, float value) {
    }

    private final List<float[]> rgbKeys = new ArrayList<>();
    private final List<Key> alphaKeys = new ArrayList<>();

    public GradientColor(int... stops) {
        for (int i = 0; i < stops.length; i++) {
            float t = stops.length == 1 ? 0 : (float) i / (stops.length - 1);
            int c = stops[i];
            rgbKeys.add(new float[]{t, (c >> 16 & 0xFF) / 255f, (c >> 8 & 0xFF) / 255f, (c & 0xFF) / 255f});
            alphaKeys.add(new Key(t, (c >>> 24) / 255f));
        }
    }

    private GradientColor(List<float[]> rgb, List<Key> alpha) {
        for (float[] k : rgb) rgbKeys.add(k.clone());
        alphaKeys.addAll(alpha);
    }

    public GradientColor copy() {
        return new GradientColor(rgbKeys, alphaKeys);
    }

    /** Adds (or replaces) the alpha key at t. */
    public void addAlpha(float t, float alpha) {
        alphaKeys.removeIf(k -> k.t() == t);
        alphaKeys.add(new Key(t, alpha));
        alphaKeys.sort(Comparator.comparingDouble(Key::t));
    }

    private float alphaAt(float t) {
        if (alphaKeys.isEmpty()) return 1;
        Key prev = alphaKeys.get(0);
        if (t <= prev.t()) return prev.value();
        for (Key k : alphaKeys) {
            if (t <= k.t()) return prev.value() + (k.value() - prev.value()) * (t - prev.t()) / Math.max(1e-6f, k.t() - prev.t());
            prev = k;
        }
        return prev.value();
    }

    private float[] rgbAt(float t) {
        if (rgbKeys.isEmpty()) return new float[]{1, 1, 1};
        float[] prev = rgbKeys.get(0);
        if (t <= prev[0]) return new float[]{prev[1], prev[2], prev[3]};
        for (float[] k : rgbKeys) {
            if (t <= k[0]) {
                float f = (t - prev[0]) / Math.max(1e-6f, k[0] - prev[0]);
                return new float[]{prev[1] + (k[1] - prev[1]) * f, prev[2] + (k[2] - prev[2]) * f, prev[3] + (k[3] - prev[3]) * f};
            }
            prev = k;
        }
        return new float[]{prev[1], prev[2], prev[3]};
    }

    /** The ARGB colour at t (0..1). */
    public int getColor(float t) {
        float[] rgb = rgbAt(t);
        int a = Math.round(Math.max(0, Math.min(1, alphaAt(t))) * 255);
        return a << 24 | Math.round(rgb[0] * 255) << 16 | Math.round(rgb[1] * 255) << 8 | Math.round(rgb[2] * 255);
    }
}
