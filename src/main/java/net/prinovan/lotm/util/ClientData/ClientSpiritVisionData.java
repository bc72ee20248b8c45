package net.prinovan.lotm.util.ClientData;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;

/** Client state for Spirit Vision and its silhouette and glow render passes. */
public class ClientSpiritVisionData {
    /**
     * Read by ClientShadowConcealmentData to show concealed players fully opaque.
     */
    private static boolean spiritVision;

    /** Set while the body silhouette pass renders. */
    private static boolean renderingSilhouette;
    /** Set while the head glow pass renders. */
    private static boolean renderingGlow;
    /** Opacity of the head glow. */
    public static final float GLOW_ALPHA = 0.4f;

    public static void setSpiritVision(boolean active) {
        spiritVision = active;
    }

    public static boolean getSpiritVision() {
        return spiritVision;
    }

    public static void setRenderingSilhouette(boolean on) {
        renderingSilhouette = on;
    }

    public static boolean isRenderingSilhouette() {
        return renderingSilhouette;
    }

    public static void setRenderingGlow(boolean on) {
        renderingGlow = on;
    }

    public static boolean isRenderingGlow() {
        return renderingGlow;
    }

    /** True during either overlay pass. */
    public static boolean isRenderingOverlay() {
        return renderingSilhouette || renderingGlow;
    }

    /**
     * A health-graded color: red at no health, green at full health.
     * Returned as {r, g, b}.
     */
    public static float[] healthColor(LivingEntity entity) {
        float max = entity.getMaxHealth();
        // Zero or negative max health gives pure red instead of dividing by zero; the fraction is
        // clamped to 0..1.
        float frac = max <= 0 ? 0f : Mth.clamp(entity.getHealth() / max, 0f, 1f);
        // Linear blend: half health gives {0.5, 0.5, 0}.
        return new float[] { 1f - frac, frac, 0f };
    }
}
