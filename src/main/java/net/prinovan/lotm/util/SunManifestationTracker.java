package net.prinovan.lotm.util;

import java.util.Iterator;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.prinovan.lotm.entity.FlaringSunEntity;

/**
 * Tracks active {@link FlaringSunEntity} instances so mob spawning can be suppressed inside the
 * sun's sphere. An entry that has not been refreshed for more than 40 ticks expires on its own.
 */
public final class SunManifestationTracker {

    private SunManifestationTracker() {}

    private record Entry(ResourceKey<Level> dimension, Vec3 pos, double radius, long lastRefresh) {}

    /**
     * A concurrent map, so spawn checks can remove entries while iterating and refresh can run at
     * the same time without errors.
     */
    private static final Map<UUID, Entry> ACTIVE = new ConcurrentHashMap<>();

    /** Records or updates the sun's dimension, position and radius at the current game time. */
    public static void refresh(FlaringSunEntity sun, double radius) {
        ACTIVE.put(sun.getUUID(), new Entry(
                sun.level().dimension(), sun.position(), radius, sun.level().getGameTime()));
    }

    /** True when an active sun's sphere covers {@code pos} in the given level (stale entries expire). */
    public static boolean suppressesSpawnAt(ServerLevel level, BlockPos pos) {
        if (ACTIVE.isEmpty()) return false;
        long now = level.getGameTime();
        Vec3 at = Vec3.atCenterOf(pos);
        // The loop keeps going after a match, so that every stale entry gets pruned on this pass.
        boolean suppressed = false;
        Iterator<Entry> iterator = ACTIVE.values().iterator();
        while (iterator.hasNext()) {
            Entry entry = iterator.next();
            // Entries more than 40 game ticks old are dropped, so a sun that has stopped
            // refreshing stops suppressing spawns within about 2 seconds.
            if (now - entry.lastRefresh() > 40L) {
                iterator.remove();
                continue;
            }
            // Dimension keys are compared by reference. The squared distance is checked against
            // radius squared, so no square root is taken.
            if (entry.dimension() == level.dimension()
                    && entry.pos().distanceToSqr(at) <= entry.radius() * entry.radius()) {
                suppressed = true;
            }
        }
        return suppressed;
    }
}
