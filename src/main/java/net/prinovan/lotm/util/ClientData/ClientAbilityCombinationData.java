package net.prinovan.lotm.util.ClientData;

/**
 * The X/O combination the local player is typing. Characters are added one key at a time and
 * the whole entry is dropped when it is reset.
 */
public class ClientAbilityCombinationData {
    private static final StringBuilder keysClicked = new StringBuilder();

    public static void resetKeysClicked() {
        keysClicked.setLength(0);
    }
}
