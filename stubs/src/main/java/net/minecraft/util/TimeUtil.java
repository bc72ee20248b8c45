// Stand-in for the host's net.minecraft.util.TimeUtil: time spans in ticks.
package net.minecraft.util;

import net.minecraft.util.valueproviders.UniformInt;

public final class TimeUtil {
    public static final int TICKS_PER_SECOND = 20;

    private TimeUtil() {
    }

    /** A tick count drawn from the span of seconds. */
    public static UniformInt rangeOfSeconds(int minSeconds, int maxSeconds) {
        return UniformInt.of(minSeconds * TICKS_PER_SECOND, maxSeconds * TICKS_PER_SECOND);
    }
}
