package net.prinovan.lotm.util.ClientData;

/**
 * The local player's age as a fraction from 0 to 1, as the age overlay shows it.
 */
public class ClientAgeData {
    /**
     * Volatile, so a read sees the latest write without locking.
     */
    private static volatile float age = 0.0f;

    /** The age fraction; the age overlay reads it under this name. */
    public static float getAnger() {
        return age;
    }

    public static void setAge(float fraction) {
        age = fraction;
    }
}
