/*
 * Decides each server tick which spirit-vision players may see each caster's anti-divination
 * bubble, and streams bubble update packets to them. tick() takes one snapshot of the level's
 * watchers, then builds a BubbleSnapshot for every caster and, when enabled, for debug-named
 * entities. handleSnapshot() records the result in a per-owner BubbleState, updates who is
 * watching, and broadcasts only when the bubble moved, resized, turned on, was marked dirty or is
 * due a refresh. cleanupMissingEntries() then drops states whose owner has left this level and
 * sends removal packets to their watchers. markDirty() and handleLogout() feed into the same
 * singleton map from outside the tick.
 */
package net.prinovan.lotm.divination.task;

import it.unimi.dsi.fastutil.objects.Object2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.objects.ObjectOpenHashSet;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.prinovan.lotm.client.Configs;
import net.prinovan.lotm.divination.DivinationConfig;
import net.prinovan.lotm.entity.testing.TestingPlayerRegistry;
import net.prinovan.lotm.networking.LOTMNetworkHandler;
import net.prinovan.lotm.networking.packet.AntiDivinationBubbleUpdateS2C;
import net.prinovan.lotm.util.BeyonderUtil;
import net.prinovan.lotm.util.SpiritVisionHelper;

/**
 * One shared instance is reached through get(); its maps are plain, unsynchronized hash maps.
 */
public final class AntiDivinationBubbleManager {
    private static final AntiDivinationBubbleManager INSTANCE = new AntiDivinationBubbleManager();

    /**
     * Streaming state per bubble owner, keyed by player UUID or debug-marker entity UUID. Entries
     * are created by markDirty or handleSnapshot and removed by handleLogout or
     * cleanupMissingEntries.
     */
    private final Map<UUID, BubbleState> bubbleStates = new Object2ObjectOpenHashMap<>();

    private AntiDivinationBubbleManager() {
    }

    public static AntiDivinationBubbleManager get() {
        return INSTANCE;
    }

    public void tick(ServerLevel level) {
        long gameTime = level.getGameTime();
        // A negative configured delta is clamped to 0, and the delta is squared so it can be
        // compared directly with distanceToSqr. The interval is at least 1 tick.
        double minDelta = Math.max(0.0, DivinationConfig.ANTI_DIV_BUBBLE_MIN_POSITION_DELTA);
        double minDeltaSq = minDelta * minDelta;
        int minInterval = Math.max(1, DivinationConfig.ANTI_DIV_BUBBLE_MIN_UPDATE_TICKS);
        // Every owner handled this tick goes in here, so the cleanup step keeps its state.
        ObjectOpenHashSet<UUID> processed = new ObjectOpenHashSet<>();
        // Snapshot spirit-vision watchers once per tick.
        Watchers watchers = new Watchers();
        for (ServerPlayer candidate : level.players()) {
            if (SpiritVisionHelper.isActive(candidate)) {
                watchers.players.add(candidate);
            }
        }
        for (ServerPlayer owner : gatherCasters(level)) {
            // The owner is recorded before the skip below, so a skipped caster's state, with its
            // last-sent record, survives cleanup.
            processed.add(owner.getUUID());
            BubbleState existing = bubbleStates.get(owner.getUUID());
            if (watchers.players.isEmpty() && (existing == null || existing.activeWatchers.isEmpty())) {
                continue; // nobody can see this bubble and none was streaming it anyway
            }
            BubbleSnapshot snapshot = computeSnapshot(owner, level.dimension());
            handleSnapshot(level, snapshot, owner, gameTime, minDeltaSq, minInterval, watchers);
        }
        if (DivinationConfig.ANTI_DIV_BUBBLE_DEBUG_SELF) {
            for (LivingEntity marker : debugMarkers(level, gameTime)) {
                BubbleSnapshot snapshot = createDebugSnapshot(marker);
                // A null owner makes collectRecipients skip the ally and visibility gate for debug
                // markers.
                handleSnapshot(level, snapshot, null, gameTime, minDeltaSq, minInterval, watchers);
                processed.add(marker.getUUID());
            }
        }
        cleanupMissingEntries(level, processed);
    }

    /** Spirit-vision watchers for one tick, with each watcher's detection range memoized on first use. */
    private static final class Watchers {
        final List<ServerPlayer> players = new ArrayList<>();
        final Map<ServerPlayer, Double> detectionRanges = new HashMap<>();

        /**
         * Each watcher's range is computed at most once per tick; because Watchers is rebuilt
         * every tick, a changed Divination stat takes effect on the next tick.
         */
        double detectionRange(ServerPlayer watcher) {
            return detectionRanges.computeIfAbsent(watcher, AntiDivinationBubbleManager::computeDetectionRange);
        }
    }
    /**
     * Cached debug markers per dimension, so each level keeps its own list.
     */
    private final Map<ResourceKey<Level>, List<LivingEntity>> debugMarkerCache = new HashMap<>();

    /**
     * The debug-named living entities to render as bubbles. Walking every entity in the level is
     * costly, so this list is rebuilt only every 20 ticks.
     */
    private List<LivingEntity> debugMarkers(ServerLevel level, long gameTime) {
        List<LivingEntity> cached = debugMarkerCache.get(level.dimension());
        // The list is rebuilt on the first call and on every game time divisible by 20; for
        // example, time 40 rebuilds it and times 41 to 59 reuse it.
        if (cached == null || (gameTime % 20) == 0) {
            cached = new ArrayList<>(findDebugAntiDivEntities(level));
            debugMarkerCache.put(level.dimension(), cached);
        }
        cached.removeIf(marker -> !marker.isAlive()); // keeps a dead marker from lingering until the next rebuild
        return cached;
    }

    public void markDirty(UUID playerId) {
        // A null id is ignored. Otherwise a missing state is created, and the owner's next
        // handleSnapshot broadcasts if it has any recipients.
        if (playerId == null) {
            return;
        }
        bubbleStates.computeIfAbsent(playerId, id -> new BubbleState()).dirty = true;
    }

    public void handleLogout(ServerPlayer player) {
        if (player == null) {
            return;
        }
        // The state is removed first, so this owner no longer appears in any later cleanup; its
        // current watchers are then told to drop the bubble.
        BubbleState state = bubbleStates.remove(player.getUUID());
        if (state == null) {
            return;
        }
        sendRemovalToWatchers(player.getServer(), player.getUUID(), state);
    }

    public BubbleSnapshot getProtectiveBubble(ServerPlayer player) {
        double radius = computeMaxRadius(player);
        // The bubble is centred on the bounding box's middle and counts as active only when the
        // radius is positive.
        return new BubbleSnapshot(player.getUUID(), player.getBoundingBox().getCenter(), radius, radius > 0, player.serverLevel().dimension());
    }

    public double computeMaxRadius(ServerPlayer player) {
        if (player == null) {
            // A null player gets the configured minimum radius.
            return DivinationConfig.ANTI_DIV_BUBBLE_MIN_RADIUS;
        }
        float anti = Math.max(0.0f, BeyonderUtil.getAntiDivination(player));
        return computeRadiusForAnti(anti);
    }

    private double computeRadiusForAnti(double antiValue) {
        // Negative values are clamped to 0 before pow, because pow of a negative base with a
        // fractional exponent gives NaN. The radius is ceil(anti^exponent + baseAdd), floored at
        // the minimum radius; for example, an exponent of 0.5 and a baseAdd of 2 turn anti 10 into
        // ceil(3.162 + 2) = 6.
        double base = Math.pow(Math.max(0.0, antiValue), DivinationConfig.ANTI_DIV_BUBBLE_RADIUS_EXPONENT);
        double radius = Math.ceil(base + DivinationConfig.ANTI_DIV_BUBBLE_RADIUS_BASE_ADD);
        return Math.max(DivinationConfig.ANTI_DIV_BUBBLE_MIN_RADIUS, radius);
    }

    private BubbleSnapshot computeSnapshot(ServerPlayer owner, ResourceKey<Level> dimension) {
        BubbleSnapshot protective = getProtectiveBubble(owner);
        // Same values as the protective bubble, but tagged with the dimension of the level being
        // ticked.
        return new BubbleSnapshot(protective.ownerId(), protective.center(), protective.radius(), protective.active(), dimension);
    }

    /** Watchers allowed to see this bubble and within detection range of its edge; a watching owner is always included. */
    private List<ServerPlayer> collectRecipients(BubbleSnapshot snapshot, @Nullable ServerPlayer owner, Watchers watchers) {
        List<ServerPlayer> recipients = new ArrayList<>();
        for (ServerPlayer candidate : watchers.players) {
            // A watcher who owns the bubble bypasses both gates and always receives it.
            if (candidate != owner) {
                // Gate on the bubble owner: allies always see it; other watchers only if the
                // bubble visibility config + sequence gap say they can. Debug markers (owner == null)
                // skip this gate.
                if (owner != null && !mayWatchBubbleOf(candidate, owner)) {
                    continue;
                }
                // The distance to the bubble's edge is clamped to 0, so a watcher inside the
                // bubble has a gap of 0. For example, a watcher 30 blocks from the centre of a
                // radius-10 bubble has a gap of 20 and needs a detection range of at least 20.
                double gap = Math.max(0.0, candidate.position().distanceTo(snapshot.center()) - snapshot.radius());
                if (gap > watchers.detectionRange(candidate)) {
                    continue;
                }
            }
            recipients.add(candidate);
        }
        return recipients;
    }

    /** Whether a bubble owned by {@code owner} is visible to {@code watcher}, by config. */
    private static boolean mayWatchBubbleOf(ServerPlayer watcher, ServerPlayer owner) {
        if (BeyonderUtil.areAllies(owner, watcher)) {
            return true; // allies always see each other's protection
        }
        Configs.BubbleVisibility visibility = Configs.COMMON.antiDivBubbleVisibility.get();
        if (visibility == Configs.BubbleVisibility.EVERYONE) {
            return true;
        }
        // Non-allies pass only under EVERYONE, or under ALLIES_AND_STRONGER when their sequence
        // gap reaches the configured value; every other setting hides the bubble from them.
        return visibility == Configs.BubbleVisibility.ALLIES_AND_STRONGER
                && BeyonderUtil.sequenceGap(watcher, owner) >= Configs.COMMON.antiDivBubbleStrongerGap.get();
    }

    /** How far beyond a bubble's edge the watcher can detect it, from the watcher's Divination stat. */
    private static double computeDetectionRange(ServerPlayer watcher) {
        // Negative Divination is clamped to 0 for the same NaN reason as the radius. The range is
        // multiplier * div^exponent + baseAdd, floored at the configured minimum.
        double divination = Math.max(0.0, BeyonderUtil.getDivination(watcher));
        double range = DivinationConfig.ANTI_DIV_BUBBLE_DETECTION_MULTIPLIER
                * Math.pow(divination, DivinationConfig.ANTI_DIV_BUBBLE_DETECTION_EXPONENT)
                + DivinationConfig.ANTI_DIV_BUBBLE_DETECTION_BASE_ADD;
        return Math.max(DivinationConfig.ANTI_DIV_BUBBLE_MIN_DETECTION_RANGE, range);
    }

    private void handleSnapshot(ServerLevel level, BubbleSnapshot snapshot, @Nullable ServerPlayer owner, long gameTime, double minDeltaSq, int minInterval, Watchers watchers) {
        if (snapshot == null) {
            return;
        }
        BubbleState state = bubbleStates.computeIfAbsent(snapshot.ownerId(), id -> new BubbleState());
        state.cachedSnapshot = snapshot;
        state.currentDimension = level.dimension();
        // An inactive bubble has no recipients, so syncWatcherMembership sends removals to
        // everyone who was watching it.
        List<ServerPlayer> recipients = snapshot.active() ? collectRecipients(snapshot, owner, watchers) : List.of();
        // When a bubble switches on, the last-sent record is cleared below so its first packet is
        // not throttled by stale position, radius or tick values.
        boolean activationReset = snapshot.active() && !state.lastActive;
        // Membership is synced before the broadcast decision. A newcomer therefore gets a packet
        // here and may get a second one from the broadcast in the same tick.
        syncWatcherMembership(level.getServer(), state, recipients, snapshot);
        boolean shouldBroadcast = state.dirty;
        if (activationReset) {
            state.lastSentPos = null;
            state.lastSentRadius = 0.0;
            state.lastSentTick = Long.MIN_VALUE;
            shouldBroadcast = true;
        }
        if (snapshot.active()) {
            boolean movedFar = state.lastSentPos == null || state.lastSentPos.distanceToSqr(snapshot.center()) >= minDeltaSq;
            // Long.MIN_VALUE means nothing has been sent yet. It maps to Long.MAX_VALUE, which
            // meets both the interval and the refresh checks.
            long ticksSince = state.lastSentTick == Long.MIN_VALUE ? Long.MAX_VALUE : gameTime - state.lastSentTick;
            boolean intervalMet = ticksSince >= minInterval;
            // Radii are normally whole numbers from ceil, so the 0.49 threshold catches any
            // whole-step change and ignores floating-point noise.
            boolean radiusChanged = Math.abs(snapshot.radius() - state.lastSentRadius) > 0.49;
            // A resend is due once half of the TTL carried in each packet has passed; for example,
            // a TTL of 100 ticks resends after 50 ticks. Every trigger here still has to wait for
            // minInterval.
            boolean refreshDue = ticksSince >= DivinationConfig.ANTI_DIV_BUBBLE_CLIENT_TTL_TICKS / 2;
            if ((movedFar || radiusChanged || refreshDue) && intervalMet) {
                shouldBroadcast = true;
            }
        } else if (state.lastActive) {
            shouldBroadcast = true;
        }
        // The last-sent record changes only when a packet actually went out. The dirty flag below
        // is cleared even when there was nobody to send to.
        if (shouldBroadcast && !recipients.isEmpty()) {
            broadcastSnapshot(snapshot, recipients);
            state.lastSentPos = snapshot.center();
            state.lastSentRadius = snapshot.radius();
            state.lastSentTick = gameTime;
        }
        state.lastActive = snapshot.active();
        state.dirty = false;
    }

    private List<LivingEntity> findDebugAntiDivEntities(ServerLevel level) {
        String token = DivinationConfig.DEBUG_ANTIDIVINATION_ENTITY_NAME;
        // A null or blank token disables debug markers.
        if (token == null || token.isBlank()) {
            return List.of();
        }
        String normalized = token.trim();
        List<LivingEntity> matches = new ArrayList<>();
        for (Entity entity : level.getAllEntities()) {
            // Only living entities that are alive and not players qualify; the trimmed custom name
            // must equal the trimmed token, ignoring case.
            if (!(entity instanceof LivingEntity living) || entity instanceof ServerPlayer || !living.isAlive()) {
                continue;
            }
            Component customName = living.getCustomName();
            if (customName == null) {
                continue;
            }
            String name = customName.getString().trim();
            if (!name.equalsIgnoreCase(normalized)) {
                continue;
            }
            matches.add(living);
        }
        return matches;
    }

    private BubbleSnapshot createDebugSnapshot(LivingEntity entity) {
        // Every marker gets the same radius, computed from the configured debug anti-divination
        // value.
        double radius = computeRadiusForAnti(DivinationConfig.DEBUG_ANTIDIVINATION_SKILL_BLOCK_DIVINATION);
        Vec3 center = entity.getBoundingBox().getCenter();
        boolean active = radius > 0.0;
        return new BubbleSnapshot(entity.getUUID(), center, radius, active, entity.level().dimension());
    }

    private void cleanupMissingEntries(ServerLevel level, ObjectOpenHashSet<UUID> processed) {
        MinecraftServer server = level.getServer();
        if (server == null) {
            return;
        }
        bubbleStates.entrySet().removeIf(entry -> {
            UUID ownerId = entry.getKey();
            BubbleState state = entry.getValue();
            // A state survives if its owner was handled this tick, if the owner is an online
            // player (another level's tick handles them), or if its recorded dimension belongs to
            // another level. Anything else, such as a debug marker that is no longer found, is
            // dropped after its watchers are told.
            if (processed.contains(ownerId)) {
                return false;
            }
            if (server.getPlayerList().getPlayer(ownerId) != null) {
                return false;
            }
            if (state.currentDimension != level.dimension()) {
                return false;
            }
            sendRemovalToWatchers(server, ownerId, state);
            return true;
        });
    }

    private void syncWatcherMembership(MinecraftServer server, BubbleState state, List<ServerPlayer> recipients, BubbleSnapshot snapshot) {
        if (server == null) {
            return;
        }
        ObjectOpenHashSet<UUID> nextWatchers = new ObjectOpenHashSet<>();
        for (ServerPlayer watcher : recipients) {
            nextWatchers.add(watcher.getUUID());
        }
        // The removed set holds the previous watchers that are not in this tick's recipients.
        ObjectOpenHashSet<UUID> removed = new ObjectOpenHashSet<>(state.activeWatchers);
        removed.removeAll(nextWatchers);
        sendRemovalEntries(server, snapshot.ownerId(), snapshot.dimension(), state, removed);
        // Watchers who can newly see this bubble get the current snapshot right away, outside the broadcast
        // cadence, instead of waiting until the bubble moves far enough, resizes, or needs a TTL refresh.
        if (state.cachedSnapshot != null) {
            for (ServerPlayer watcher : recipients) {
                if (!state.activeWatchers.contains(watcher.getUUID())) {
                    LOTMNetworkHandler.sendToPlayer(createPacket(state.cachedSnapshot, true), watcher);
                }
            }
        }
        // The watcher set is replaced only after the removals and first-sight packets above have
        // used the old set.
        state.activeWatchers.clear();
        state.activeWatchers.addAll(nextWatchers);
    }

    private void sendRemovalEntries(MinecraftServer server, UUID ownerId, ResourceKey<Level> dimension, BubbleState state, ObjectOpenHashSet<UUID> removed) {
        if (removed.isEmpty()) {
            return;
        }
        // A removal is an inactive packet with radius 0, centred on the last cached snapshot or on
        // Vec3.ZERO. One packet object is shared by all of its recipients.
        AntiDivinationBubbleUpdateS2C removal = new AntiDivinationBubbleUpdateS2C(
                ownerId,
                dimension,
                state.cachedSnapshot != null ? state.cachedSnapshot.center() : Vec3.ZERO,
                0.0f,
                false,
                DivinationConfig.ANTI_DIV_BUBBLE_CLIENT_TTL_TICKS,
                0
        );
        for (UUID watcherId : removed) {
            ServerPlayer watcher = server.getPlayerList().getPlayer(watcherId);
            // Watchers who have gone offline are skipped.
            if (watcher != null) {
                LOTMNetworkHandler.sendToPlayer(removal, watcher);
            }
        }
    }

    private void sendRemovalToWatchers(MinecraftServer server, UUID ownerId, BubbleState state) {
        if (server == null || state.activeWatchers.isEmpty()) {
            return;
        }
        // The watchers are sent to from a copy, and the set is then emptied so a later call sends
        // nothing twice.
        sendRemovalEntries(server, ownerId, state.currentDimension, state, new ObjectOpenHashSet<>(state.activeWatchers));
        state.activeWatchers.clear();
    }

    private void broadcastSnapshot(BubbleSnapshot snapshot, List<ServerPlayer> recipients) {
        AntiDivinationBubbleUpdateS2C packet = createPacket(snapshot, true);
        for (ServerPlayer watcher : recipients) {
            LOTMNetworkHandler.sendToPlayer(packet, watcher);
        }
    }

    private AntiDivinationBubbleUpdateS2C createPacket(BubbleSnapshot snapshot, boolean active) {
        // The radius is narrowed to float, and each owner gets a ribbon colour from
        // ribbonColorFor.
        return new AntiDivinationBubbleUpdateS2C(
                snapshot.ownerId(),
                snapshot.dimension(),
                snapshot.center(),
                (float) snapshot.radius(),
                active,
                DivinationConfig.ANTI_DIV_BUBBLE_CLIENT_TTL_TICKS,
                DivinationTaskManager.ribbonColorFor(snapshot.ownerId())
        );
    }

    private List<ServerPlayer> gatherCasters(ServerLevel level) {
        // Casters are the level's real players plus any testing proxies registered for the level.
        List<ServerPlayer> players = new ArrayList<>(level.players());
        Collection<? extends ServerPlayer> proxies = TestingPlayerRegistry.players(level);
        if (proxies != null && !proxies.isEmpty()) {
            players.addAll(proxies);
        }
        return players;
    }

    /**
     * lastSentTick at Long.MIN_VALUE means nothing has been sent, and dirty starts true so the
     * first snapshot broadcasts. currentDimension stays OVERWORLD until the first handleSnapshot,
     * and cleanupMissingEntries uses it to choose which level's tick may drop the entry.
     */
    private static final class BubbleState {
        Vec3 lastSentPos;
        double lastSentRadius;
        long lastSentTick = Long.MIN_VALUE;
        boolean lastActive = false;
        boolean dirty = true;
        BubbleSnapshot cachedSnapshot;
        ResourceKey<Level> currentDimension = Level.OVERWORLD;
        final ObjectOpenHashSet<UUID> activeWatchers = new ObjectOpenHashSet<>();
    }

    public record BubbleSnapshot(UUID ownerId, Vec3 center, double radius, boolean active, ResourceKey<Level> dimension) {
    }
}
