package net.prinovan.lotm.util.ClientData;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.entity.Entity;

/**
 * Client-side cache of the gigantification outlines. A gigantification can both grow AND shrink
 * the target, so it stores the body scale on BOTH sides of the change.
 */
public class ClientGigantificationData {

    /** How many staggered flares make up the outline flicker. */
    public static final int PULSES = 3;

    /** One active outline request: when it started, the scale before and after, and how long to draw. */
    private record Outline(long start, float from, float to, int growTicks, int duration, boolean twilight) {
    }

    private static final Map<Integer, Outline> OUTLINES = new HashMap<>();

    /**
     * Starts an outline for the target's scale change. {@code from} is the body scale BEFORE it
     * changed, {@code to} the scale AFTER; {@code twilight} switches the flicker to the alternate tint.
     */
    public static void start(Entity target, float from, float to, int growTicks, boolean twilight) {
        // Starting again for the same entity replaces its outline. growTicks is raised to at least
        // PULSES so each pulse slice is at least 1 tick, while the draw time uses the raw
        // growTicks plus 6.
        OUTLINES.put(target.getId(), new Outline(target.level().getGameTime(), from, to, Math.max(growTicks, PULSES), growTicks + 6, twilight));
    }

    /** Whether the entity should wear an outline this frame. */
    public static boolean isActive(Entity entity) {
        // Cheap exit, because this is called per entity each frame.
        if (OUTLINES.isEmpty()) return false;
        Outline outline = OUTLINES.get(entity.getId());
        if (outline == null) return false;
        long age = entity.level().getGameTime() - outline.start();
        // An outline that ran out, lies in the future (the world time went back) or belongs to a
        // dead entity is dropped here. This is the only place outlines expire.
        if (age > outline.duration() || age < 0 || !entity.isAlive()) {
            OUTLINES.remove(entity.getId());
            return false;
        }
        return true;
    }

    /** Whether any of the pulses is currently running. */
    public static boolean isPulsing(Entity entity) {
        if (!isActive(entity)) return false;
        for (int pulse = 0; pulse < PULSES; pulse++) {
            // Partial tick 0 is good enough to tell whether a pulse is running.
            if (pulse(entity, 0, pulse) >= 0) return true;
        }
        return false;
    }

    /**
     * Outline reach relative to the given body scale: the target scale over it on a grow, a fixed
     * 1.35 otherwise.
     */
    public static float reach(Entity entity, float cumulativeScale) {
        Outline outline = OUTLINES.get(entity.getId());
        if (outline == null) return 0;
        // For example, growing from 1 to 3 with a cumulative scale of 1.5 gives a reach of 2. The
        // divisor is floored at 0.01 to avoid dividing by zero.
        return outline.to() > outline.from() ? outline.to() / Math.max(cumulativeScale, 0.01F) : 1.35F;
    }

    /**
     * Linear 0..1 progress through the given pulse's own flare, or -1 when it is not running. Each
     * pulse gets its own slice of the grow, so the flares drift outward over time.
     */
    public static float pulse(Entity entity, float partialTick, int pulse) {
        Outline outline = OUTLINES.get(entity.getId());
        if (outline == null) return -1;
        // For example, growTicks 30 gives slices of 10 ticks, so pulse 2 starts at tick 20 and
        // lasts 8 ticks.
        float span = outline.growTicks() / (float) PULSES;
        // Unlike isActive, this does not check the duration, so a stale entry can still report a
        // pulse.
        float age = (float) (entity.level().getGameTime() - outline.start()) + partialTick - pulse * span;
        // Each flare lasts 80% of its slice, capped at 14 ticks.
        float duration = Math.min(14, span * 0.8F);
        if (age < 0 || age > duration) return -1;
        return age / duration;
    }

    /** The outline tint as packed RGB: the alternate tint for twilight outlines, otherwise the default. */
    public static int color(Entity entity) {
        Outline outline = OUTLINES.get(entity.getId());
        return outline != null && outline.twilight() ? 0xF2611A : 0xFFD76A;
    }

    /** Clears all outlines. */
    public static void clear() {
        OUTLINES.clear();
    }
}
