package net.prinovan.lotm.util.ClientData;

/**
 * A short client-side cooldown between left-click packets, set by the server on request so
 * repeated click events send only one packet.
 */
public class ClientLeftclickCooldownData {
    private static volatile int cooldown = 0;

    public static void setCooldown(int ticks) {
        // A negative cooldown is stored as 0.
        cooldown = Math.max(0, ticks);
    }

    public static int getCooldown() {
        return cooldown;
    }

    /** Call once per client tick. */
    public static void tick() {
        // Stops at 0 and never goes negative.
        if (cooldown > 0) {
            cooldown--;
        }
    }
}
