package net.prinovan.lotm.world.worlddata;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.EntityLeaveLevelEvent;
import net.neoforged.neoforge.event.level.LevelEvent;
import net.prinovan.lotm.client.Configs;
import net.prinovan.lotm.entity.Mobs.MobTypes.LOTMob;
import net.prinovan.lotm.entity.Mobs.PlayerMobEntity;

/**
 * Per-dimension cap + spacing for natural LOTM mob spawns.
 *
 * <ul>
 *   <li><b>Cap.</b> Counts loaded LOTM mobs in two families tracked independently —
 *       {@link PlayerMobEntity playermobs} and every other {@link LOTMob} — each capped
 *       per dimension.</li>
 *   <li><b>Spacing.</b> A non-player LOTM mob only spawns outside a numeric block radius
 *       of every loaded mob of its family.</li>
 *   <li><b>Pack spread.</b> A mob within roughly {@code sqrt(PACK_SPREAD_SQR)} blocks of
 *       a spawn approved on the same tick skips the spacing check, so packs can spawn
 *       together.</li>
 * </ul>
 *
 * <p>Reads {@code Configs.COMMON}: {@code maxPlayerMobsPerDimension} (negative unlimited,
 * 0 disables player mobs), {@code maxLotmMobsPerDimension} (negative unlimited, 0 disables
 * other LOTM mobs), and {@code lotmMobSpawnSpacing}.</p>
 */
@EventBusSubscriber(modid = "lotm")
public final class LotmMobSpawnLimiter {

    /** Max squared distance between two same-tick spawns counted as one pack. */
    private static final double PACK_SPREAD_SQR = 48.0 * 48.0;

    /** Per-dimension trackers: loaded mobs plus same-tick pack approvals. */
    private static final class FamilyTracker {
        /**
         * A concurrent set, so the spacing loop's iteration does not throw if join/leave events
         * change it meanwhile.
         */
        final Set<Entity> loaded = ConcurrentHashMap.newKeySet();
        /**
         * MIN_VALUE never equals a game time, so the first pack check returns false.
         */
        long approvedTick = Long.MIN_VALUE;
        /**
         * A plain list; every access is synchronized on the list itself.
         */
        final List<Vec3> approvedThisTick = new ArrayList<>();
    }

    /**
     * One map per family, so the two caps are counted separately per dimension.
     */
    private static final Map<ResourceKey<Level>, FamilyTracker> PLAYER_MOB_TRACKERS = new ConcurrentHashMap<>();
    private static final Map<ResourceKey<Level>, FamilyTracker> LOTMOB_TRACKERS = new ConcurrentHashMap<>();

    private LotmMobSpawnLimiter() {}

    /**
     * Should this natural spawn be blocked? Checks the per-dimension cap first (cheap),
     * then the spacing (linear over loaded mobs of that family).
     */
    public static boolean shouldBlockNaturalSpawn(ServerLevel level, Mob mob) {
        // Entities that are not LOTM mobs are never blocked.
        Map<ResourceKey<Level>, FamilyTracker> trackers = trackersFor(mob);
        if (trackers == null) return false;

        int cap = mob instanceof PlayerMobEntity
                ? Configs.COMMON.maxPlayerMobsPerDimension.get()
                : Configs.COMMON.maxLotmMobsPerDimension.get();
        // 0 blocks every spawn of the family; a negative cap skips the cap check below.
        if (cap == 0) return true; // family disabled

        // Created here as well, so a spawn check before any join can still record approvals.
        FamilyTracker tracker = trackers.computeIfAbsent(level.dimension(), k -> new FamilyTracker());
        Set<Entity> loaded = tracker.loaded;
        // Example: cap 30 with 30 tracked entries blocks; the size includes entries still waiting
        // for their leave event.
        if (cap > 0 && loaded.size() >= cap) return true; // at the dimension cap

        // Non-player LOTM mobs keep their spacing from loaded mobs of the family,
        // unless they spawn next to a mob approved on this same tick.
        if (!(mob instanceof PlayerMobEntity)) {
            Vec3 pos = mob.position();
            int spacing = Configs.COMMON.lotmMobSpawnSpacing.get();
            // Spacing of 0 or less disables the check, and a pack mate skips it entirely. Example:
            // spacing 32 gives spacingSq 1024.
            if (spacing > 0 && !isPackMate(level, tracker, pos)) {
                double spacingSq = (double) spacing * spacing;
                for (Entity other : loaded) {
                    // Removed entities can remain in the set until their leave event fires, so
                    // they are skipped.
                    if (other.isRemoved()) continue;
                    if (other.distanceToSqr(pos.x, pos.y, pos.z) < spacingSq) return true;
                }
            }
            // Pack mates are recorded too, so within one tick a pack can chain outward up to 48
            // blocks per member.
            recordApproved(level, tracker, pos);
        }
        return false;
    }

    /** Whether {@code pos} is near a spawn approved on the current tick. */
    private static boolean isPackMate(ServerLevel level, FamilyTracker tracker, Vec3 pos) {
        synchronized (tracker.approvedThisTick) {
            // Approvals from an earlier tick are stale; they are cleared lazily in recordApproved.
            if (tracker.approvedTick != level.getGameTime()) return false;
            for (Vec3 approved : tracker.approvedThisTick) {
                if (approved.distanceToSqr(pos) < PACK_SPREAD_SQR) return true;
            }
            return false;
        }
    }

    /** Records an approved spawn for the current tick's pack-spread check. */
    private static void recordApproved(ServerLevel level, FamilyTracker tracker, Vec3 pos) {
        synchronized (tracker.approvedThisTick) {
            long now = level.getGameTime();
            // The first approval of a new tick discards the previous tick's positions.
            if (tracker.approvedTick != now) {
                tracker.approvedTick = now;
                tracker.approvedThisTick.clear();
            }
            tracker.approvedThisTick.add(pos);
        }
    }

    /** Track LOTM mobs as they load into the world. LOWEST = last. */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onEntityJoin(EntityJoinLevelEvent event) {
        // LOWEST priority runs after other handlers, so a join they cancel is never counted.
        if (event.isCanceled() || event.getLevel().isClientSide()) return;
        Map<ResourceKey<Level>, FamilyTracker> trackers = trackersFor(event.getEntity());
        if (trackers != null) {
            trackers.computeIfAbsent(event.getLevel().dimension(), k -> new FamilyTracker())
                    .loaded.add(event.getEntity());
        }
    }

    /** Stop tracking a mob once it leaves (death, despawn, chunk unload, dimension change). */
    @SubscribeEvent
    public static void onEntityLeave(EntityLeaveLevelEvent event) {
        // Only server-side levels are tracked.
        if (event.getLevel().isClientSide()) return;
        Map<ResourceKey<Level>, FamilyTracker> trackers = trackersFor(event.getEntity());
        if (trackers != null) {
            FamilyTracker tracker = trackers.get(event.getLevel().dimension());
            if (tracker != null) tracker.loaded.remove(event.getEntity());
        }
    }

    /** Drop a dimension's trackers on level unload so they don't leak across world swaps. */
    @SubscribeEvent
    public static void onLevelUnload(LevelEvent.Unload event) {
        // Dimension keys repeat across worlds, so stale trackers would otherwise carry over.
        if (event.getLevel() instanceof ServerLevel sl) {
            PLAYER_MOB_TRACKERS.remove(sl.dimension());
            LOTMOB_TRACKERS.remove(sl.dimension());
        }
    }

    /** The tracker map a mob belongs to, or {@code null} if it isn't a LOTM mob. */
    private static Map<ResourceKey<Level>, FamilyTracker> trackersFor(Entity entity) {
        // PlayerMobEntity is checked first, so an entity matching both types counts only toward
        // the player-mob family.
        if (entity instanceof PlayerMobEntity) return PLAYER_MOB_TRACKERS;
        if (entity instanceof LOTMob) return LOTMOB_TRACKERS;
        return null;
    }
}
