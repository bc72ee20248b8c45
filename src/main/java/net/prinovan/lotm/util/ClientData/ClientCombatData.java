package net.prinovan.lotm.util.ClientData;

/**
 * Client-side view of the local player's combat timer, ticked down each game tick.
 */
public class ClientCombatData {

    private static int combatTicks = 0;

    public static void setCombatTicks(int ticks) {
        // Negative inputs are clamped to 0.
        combatTicks = Math.max(0, ticks);
    }

    public static void tickDown() {
        if (combatTicks > 0) {
            combatTicks--;
        }
    }

    public static boolean isInCombat() {
        return combatTicks > 0;
    }

    /** Whole seconds remaining, rounded up (0 when idle). */
    public static int getRemainingSeconds() {
        if (combatTicks <= 0) {
            return 0;
        }
        // Ceiling division into seconds. For example, 21 ticks gives 2 s and 20 ticks gives 1 s.
        return (combatTicks + 19) / 20;
    }
}
