/*
 * Distorts the local player's control input on the client. delayAndCross replays movement from a
 * short history and can negate either axis, while sendAbility queues ability packets for the same
 * delay. tick counts the reversal down and fires queued sends, and set and clearAll switch the
 * effects.
 */
package net.prinovan.lotm.util.ClientData;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ClientDisharmonyData {

    /**
     * The history holds at most 11 frames, so any delay above 10 plays the oldest kept frame.
     */
    private static final int HISTORY_MAX = 11;

    private static int inputDelay = 0;
    /** Which axes get inverted: 1 = first, 2 = second, 3 = both. */
    private static int reverseMode = 0;
    private static int reverseTicks = 0;

    private static final ArrayDeque<float[]> HISTORY = new ArrayDeque<>();
    private static final List<Object[]> PENDING = new ArrayList<>();

    public static void set(int delay, int mode, int revTicks) {
        inputDelay = delay;
        reverseMode = mode;
        reverseTicks = revTicks;
        // Dropping the history when the delay ends stops old frames from being replayed if a delay
        // is later set again.
        if (delay <= 0) HISTORY.clear();
    }

    public static float[] delayAndCross(float[] raw) {
        float[] out = raw;
        if (inputDelay > 0) {
            HISTORY.addLast(raw);
            while (HISTORY.size() > HISTORY_MAX) HISTORY.removeFirst();
            // Example: delay 3 with 11 frames stored gives index 7, the frame from three calls
            // ago; with only 2 stored, the index is clamped to 0, the oldest.
            int idx = Math.max(0, HISTORY.size() - 1 - inputDelay);
            // The copy keeps the negation below from changing the stored history frame.
            out = HISTORY.toArray(new float[0][])[idx].clone();
        }
        if (reverseTicks > 0) {
            if (reverseMode == 1 || reverseMode == 3) out[0] = -out[0];
            if (reverseMode == 2 || reverseMode == 3) out[1] = -out[1];
        }
        return out;
    }

    public static boolean isActive() {
        return inputDelay > 0 || reverseTicks > 0;
    }

    public static void sendAbility(Runnable send) {
        if (inputDelay <= 0) {
            send.run();
            return;
        }
        // Each entry is {ticks remaining, send action}, using the delay that applied when it was
        // queued.
        PENDING.add(new Object[]{inputDelay, send});
    }

    public static void tick() {
        if (reverseTicks > 0) reverseTicks--;
        Iterator<Object[]> it = PENDING.iterator();
        List<Runnable> due = new ArrayList<>();
        while (it.hasNext()) {
            Object[] p = it.next();
            int d = (int) p[0] - 1;
            // A delay of 1 fires on the very next tick.
            if (d <= 0) {
                due.add((Runnable) p[1]);
                it.remove();
            } else {
                p[0] = d;
            }
        }
        // Actions run only after the loop, so any action that queues another send does not change
        // PENDING while it is being iterated.
        for (Runnable r : due) r.run();
    }

    public static void clearAll() {
        inputDelay = 0;
        reverseMode = 0;
        reverseTicks = 0;
        HISTORY.clear();
        PENDING.clear();
    }
}
