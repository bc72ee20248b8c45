/*
 * Keeps a depravity fraction for the client, always clamped into 0 to 1 on write, so 1.4 is stored
 * as 1 and -0.2 as 0.
 */
package net.prinovan.lotm.util.ClientData;

import net.minecraft.util.Mth;

public class ClientDepravityData {

    private static volatile float fraction;

    public static void setFraction(float value) {
        fraction = Mth.clamp(value, 0, 1);
    }

    public static float getFraction() {
        return fraction;
    }

    public static void clearAll() {
        fraction = 0;
    }
}
