package net.prinovan.lotm.util.ClientData;

import net.prinovan.lotm.init.BeyonderClassInit;

/**
 * Whether the local client is inside the shadow world. {@code volatile} because it may be
 * written and read on different threads.
 */
public class ClientShadowWorldData {
    private static volatile boolean inside;

    // Set while the outline pass renders.
    private static boolean renderingOutline;

    public static void setInside(boolean value) {
        inside = value;
    }

    public static boolean isInside() {
        return inside;
    }

    public static void setRenderingOutline(boolean value) {
        renderingOutline = value;
    }

    public static boolean isRenderingOutline() {
        return renderingOutline;
    }

    /** True when inside the shadow world as a sequence 0 of the Secrets Supplicant pathway. */
    public static boolean rulesTheShadows() {
        // Needs all three conditions; pathway is compared by identity against the registered
        // instance.
        return inside && ClientSequenceData.getCurrentSequence() == 0
                && ClientSequenceData.getPathway() == BeyonderClassInit.SECRETSSUPPLICANT.get();
    }
}
