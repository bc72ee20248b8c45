// Stand-in for LDLib2's com.lowdragmc.lowdraglib2.math.HDRColor: a colour (0..1 channels) with an intensity.
package com.lowdragmc.lowdraglib2.math;

public record HDRColor(float r, float g, float b, float a, float intensity) {
    public HDRColor(float r, float g, float b, float a) {
        this(r, g, b, a, 1.0F);
    }

    private static int channel(float v) {
        return Math.max(0, Math.min(255, Math.round(v * 255.0F)));
    }

    /** ARGB with the intensity applied to RGB (clamped). */
    public int toARGB() {
        return channel(a) << 24 | channel(r * intensity) << 16 | channel(g * intensity) << 8 | channel(b * intensity);
    }
}
