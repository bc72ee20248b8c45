package net.prinovan.lotm.util.ClientData;

/**
 * A rotation the server wants the local camera turned to. While smooth looking is on, the client
 * turns toward the target a step each frame instead of snapping.
 */
public class ClientLookData {
    /**
     * Volatile fields, so reads see the latest write without a lock.
     */
    private static volatile boolean smoothLooking = false;
    private static volatile float targetYaw = 0.0f;
    private static volatile float targetPitch = 0.0f;

    public static void setSmoothLooking(boolean smooth) {
        smoothLooking = smooth;
    }

    /**
     * This sets only the target. Whether it is approached smoothly depends on the separate flag.
     */
    public static void setTargetRotation(float yaw, float pitch) {
        targetYaw = yaw;
        targetPitch = pitch;
    }
}
