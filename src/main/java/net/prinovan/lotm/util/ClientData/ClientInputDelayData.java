/*
 * Delays the local player's movement input by a number of ticks for a limited time. set starts the
 * effect and clears the history, tick counts the duration down and resets at zero, and apply is
 * called with each frame's Input, records it in a queue and writes back an older frame.
 */
package net.prinovan.lotm.util.ClientData;

import java.util.ArrayDeque;
import java.util.Deque;

import net.minecraft.client.player.Input;

public class ClientInputDelayData {

    /**
     * Copies only the movement fields of Input that apply overwrites, so replaying a frame
     * restores exactly what was recorded.
     */
    private record Snapshot(float forward, float left, boolean up, boolean down, boolean leftKey, boolean rightKey, boolean jumping,
                            boolean shift) {

        /**
         * Played while the queue is still filling, so the player stands still for the first
         * delayTicks frames.
         */
        private static final Snapshot STILL = new Snapshot(0, 0, false, false, false, false, false, false);

        private static Snapshot of(Input input) {
            return new Snapshot(input.forwardImpulse, input.leftImpulse, input.up, input.down, input.left, input.right,
                    input.jumping, input.shiftKeyDown);
        }

        private void writeTo(Input input) {
            input.forwardImpulse = forward;
            input.leftImpulse = left;
            input.up = up;
            input.down = down;
            input.left = leftKey;
            input.right = rightKey;
            input.jumping = jumping;
            input.shiftKeyDown = shift;
        }
    }

    private static final Deque<Snapshot> PRESSED = new ArrayDeque<>();
    private static int delayTicks = 0;
    private static int timer = 0;

    public static void set(int delay, int duration) {
        delayTicks = Math.max(0, delay);
        timer = Math.max(0, duration);
        // Clearing means a changed delay refills from empty instead of replaying frames recorded
        // under the old delay.
        PRESSED.clear();
    }

    public static boolean isActive() {
        return timer > 0 && delayTicks > 0;
    }

    public static int getTimer() {
        return timer;
    }

    public static void tick() {
        // The pre-decrement resets the state exactly on the tick the timer reaches zero; a timer
        // that is already 0 is left alone.
        if (timer > 0 && --timer == 0) {
            reset();
        }
    }

    public static void reset() {
        delayTicks = 0;
        timer = 0;
        PRESSED.clear();
    }

    /**
     * Records this frame's input and rewrites it in place with what was pressed delayTicks frames
     * ago, or with no input while the history is still shorter than that.
     */
    public static void apply(Input input) {
        PRESSED.addLast(Snapshot.of(input));
        // Example with delay 3: the first three calls play STILL and the fourth plays the first
        // recorded frame, so the queue stays three frames deep; with delay 0, each frame is played
        // back at once unchanged.
        Snapshot played = PRESSED.size() > delayTicks ? PRESSED.pollFirst() : Snapshot.STILL;
        played.writeTo(input);
    }
}
