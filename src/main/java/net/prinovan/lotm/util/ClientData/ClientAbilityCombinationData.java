package net.prinovan.lotm.util.ClientData;

/**
 * The X/O combination the local player is typing. Characters are added one key at a time and
 * the whole entry is dropped when it is reset, when the fifth character completes it, or after
 * about five seconds without a key.
 */
public class ClientAbilityCombinationData {
    private static final int LENGTH = 5;
    private static final int RESET_TICKS = 100;
    /**
     * One shared buffer, so only one combination is typed at a time.
     */
    private static final StringBuilder keysClicked = new StringBuilder();
    private static int idleTicks;

    public static void resetKeysClicked() {
        keysClicked.setLength(0);
        idleTicks = 0;
    }

    /** Adds an X or an O; returns the whole code when this was its fifth character, else null. */
    public static String addKey(char key) {
        keysClicked.append(key);
        idleTicks = 0;
        // Example: after "XOXO" this returns null, and the fifth key returns "XOXOX" and clears
        // the buffer.
        if (keysClicked.length() < LENGTH) {
            return null;
        }
        String combination = keysClicked.toString();
        resetKeysClicked();
        return combination;
    }

    /** Counts a tick without a key; true on the tick that a half-typed code clears itself. */
    public static boolean tick() {
        // The idle count only advances while something is typed. At 20 ticks a second, 100 ticks
        // is five seconds.
        if (keysClicked.length() == 0 || ++idleTicks < RESET_TICKS) {
            return false;
        }
        resetKeysClicked();
        return true;
    }

    /** What has been typed so far, as the action bar shows it: "X O _ _ _". */
    public static String progress() {
        // Always five slots, padded with '_'.
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < LENGTH; i++) {
            if (i > 0) shown.append(' ');
            shown.append(i < keysClicked.length() ? keysClicked.charAt(i) : '_');
        }
        return shown.toString();
    }
}
