package net.prinovan.lotm.util.ClientData;

/**
 * A timed screen tint: its color, full intensity and ticks left. The intensity holds until the
 * last FADE_TICKS ticks and then fades linearly to nothing.
 */
public class ClientGrayscaleData {
    private static final int FADE_TICKS = 20;

    private static int remainingTicks = 0;
    private static float intensity = 0.0f;
    private static int red = 0;
    private static int green = 0;
    private static int blue = 0;

    /** A new effect replaces the running one entirely. */
    public static synchronized void setColorEffect(int duration, float newIntensity, int r, int g, int b) {
        remainingTicks = Math.max(0, duration);
        // Intensity is clamped to 0..1, while the color components are stored as given.
        intensity = Math.max(0.0f, Math.min(1.0f, newIntensity));
        red = r;
        green = g;
        blue = b;
    }

    public static synchronized boolean isActive() {
        // An intensity of 0 counts as inactive even while ticks remain.
        return remainingTicks > 0 && intensity > 0.0f;
    }

    /** Example: intensity 0.8 with 10 ticks left gives 0.8 * 10 / 20 = 0.4. */
    public static synchronized float getCurrentIntensity() {
        if (remainingTicks <= 0) return 0.0f;
        // The float cast keeps the division from rounding down to 0. With 20 or more ticks left,
        // the full intensity applies.
        return intensity * Math.min(1.0f, remainingTicks / (float) FADE_TICKS);
    }

    /** Call once per client tick. */
    public static synchronized void tick() {
        if (remainingTicks > 0) {
            remainingTicks--;
        }
    }
}
