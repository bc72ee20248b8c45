package net.prinovan.lotm.util.ClientData;

/**
 * Intensity eases toward the target the server pushes, so the effect fades in and out
 * rather than snapping.
 */
public class ClientPallorWorldData {
    private static final float FADE_STEP = 0.04F;
    private static float intensity = 0.0F;

    public static void update(float target) {
        // The target is clamped to 0..1 first, so intensity never leaves that range.
        target = Math.max(0.0F, Math.min(1.0F, target));
        if (intensity < target) {
            // Moves at most 0.04 per call: from 0 to 1 takes 25 calls, and it stops exactly on the
            // target.
            intensity = Math.min(target, intensity + FADE_STEP);
        } else if (intensity > target) {
            intensity = Math.max(target, intensity - FADE_STEP);
        }
    }

    public static float getIntensity() {
        return intensity;
    }

    public static boolean isActive() {
        return intensity > 0.0F;
    }
}
