/*
 * Finds the nearest point of interest of a requested type around a divination task's owner,
 * spreading the work over repeated step calls on the same instance. The first call resolves the
 * target key to a PoI type predicate and fixes the search center at the owner's block. It then
 * builds a list of candidate chunks sorted by their closest horizontal distance to that center.
 * Each call walks that list from a saved cursor, queries the level's PoI manager per chunk, and
 * keeps the closest record seen. The search ends when the list runs out or when no remaining chunk
 * can beat the best hit.
 */
package net.prinovan.lotm.divination.strategy;

import it.unimi.dsi.fastutil.longs.LongArrayList;
import it.unimi.dsi.fastutil.longs.LongOpenHashSet;

import java.util.Arrays;
import java.util.Optional;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.ai.village.poi.PoiManager;
import net.minecraft.world.entity.ai.village.poi.PoiRecord;
import net.minecraft.world.entity.ai.village.poi.PoiType;
import net.minecraft.world.level.ChunkPos;
import net.prinovan.lotm.LOTM;
import net.prinovan.lotm.divination.task.DivinationSearchTask;
import net.prinovan.lotm.entity.testing.TestingPlayerRegistry;

public class POISearchStrategy implements SearchStrategy{
    /**
     * Work units per step call: a loaded chunk costs 1 and an unloaded one costs 8, so one call
     * covers at most 256 loaded or 32 unloaded chunks. The caller's step budget only decides
     * whether any work happens.
     */
    private static final int SCAN_CAP_PER_TICK = 256;

    @Nullable
    private Predicate<Holder<PoiType>> predicate;
    @Nullable
    private BlockPos center;
    /**
     * Holds chunk keys sorted by nearestDistSq; the two arrays are parallel, and nextChunk indexes
     * both as the resume cursor.
     */
    private long[] chunks;
    private double[] nearestDistSq;
    private int nextChunk;
    @Nullable
    private BlockPos best;
    private double bestDistSq = Double.MAX_VALUE;

    @Override
    public SearchStepResult step(ServerLevel level, DivinationSearchTask task, int stepBudget) {
        if (stepBudget <= 0) return new SearchStepResult(0, null);
        if (predicate == null) {
            predicate = resolvePredicate(level, task.query.targetKey());
            // An unknown or unparsable key reports the whole remaining budget as used. The
            // predicate stays null, so a later call tries resolution again.
            if (predicate == null) return new SearchStepResult(task.remainingBudget, null);
        }
        if (center == null) {
            ServerPlayer owner = TestingPlayerRegistry.resolve(level, task.ownerId);
            if (owner == null) return new SearchStepResult(0, null);
            center = owner.blockPosition();
            // The chunk list always covers at least 32 blocks, even when the query radius is
            // smaller.
            buildChunkList(level, Math.max(32, task.query.radius()));
        }

        PoiManager poi = level.getPoiManager();
        int work = 0;
        // Chunks are sorted by distance, so stop once no remaining chunk can beat the current best
        while (work < SCAN_CAP_PER_TICK && nextChunk < chunks.length
                && (best == null || nearestDistSq[nextChunk] <= bestDistSq)) {
            ChunkPos chunkPos = new ChunkPos(chunks[nextChunk++]);
            work += level.getChunkSource().getChunkNow(chunkPos.x, chunkPos.z) != null ? 1 : 8;
            // Record distances are 3D, while nearestDistSq ignores Y. A chunk's stored value is
            // therefore a lower bound for any record inside it, and pruning never drops a closer
            // one.
            Optional<PoiRecord> closest = poi.getInChunk(predicate, chunkPos, PoiManager.Occupancy.ANY)
                    .min((a, b) -> Double.compare(a.getPos().distSqr(center), b.getPos().distSqr(center)));
            if (closest.isPresent()) {
                double distSq = closest.get().getPos().distSqr(center);
                if (distSq < bestDistSq) {
                    best = closest.get().getPos();
                    bestDistSq = distSq;
                }
            }
        }
        // Uses the same test as the loop condition: with best at 400 and the next chunk's bound at
        // 441, the search is over. Otherwise one step is reported and the next call resumes.
        boolean done = nextChunk >= chunks.length
                || (best != null && nearestDistSq[nextChunk] > bestDistSq);
        if (!done) return new SearchStepResult(1, null);

        if (best == null) {
            LOTM.LOGGER.debug("Divination locate POI [{}]: no result within radius {}", task.query.targetKey(), task.query.radius());
            return new SearchStepResult(task.remainingBudget, null);
        }
        BlockPos found = applyPlaceholderHeight(level, best);
        LOTM.LOGGER.debug("Divination locate POI [{}]: found {}", task.query.targetKey(), found);
        return new SearchStepResult(1, found);
    }

    /**
     * Looks up the exact registry key first; parse puts a bare name into the minecraft namespace.
     * If that misses, the first entry with the same path in any namespace, ignoring case, is used.
     * The predicate then matches holders by that single resolved key.
     */
    @Nullable
    private Predicate<Holder<PoiType>> resolvePredicate(ServerLevel level, @Nullable String key) {
        if (key == null || key.isEmpty()) return null;
        ResourceLocation rl;
        try {
            rl = ResourceLocation.parse(key);
        } catch (Exception e) {
            return null;
        }
        Registry<PoiType> registry = level.registryAccess().registryOrThrow(Registries.POINT_OF_INTEREST_TYPE);
        ResourceKey<PoiType> poiKey = ResourceKey.create(Registries.POINT_OF_INTEREST_TYPE, rl);
        Optional<Holder.Reference<PoiType>> holder = registry.getHolder(poiKey);
        if (holder.isEmpty()) {
            holder = registry.holders()
                    .filter(h -> h.unwrapKey().map(k -> k.location().getPath().equalsIgnoreCase(rl.getPath())).orElse(false))
                    .findFirst();
            if (holder.isEmpty()) {
                LOTM.LOGGER.debug("Divination locate POI [{}]: no matching registry entries", key);
                return null;
            }
        }
        ResourceKey<PoiType> resolvedKey = holder.flatMap(Holder::unwrapKey).orElse(poiKey);
        return holderObj -> holderObj.unwrapKey().map(resolvedKey::equals).orElse(false);
    }

    /**
     * radiusChunks is the radius rounded up to whole chunks, so 100 blocks gives 115 >> 4 = 7. A
     * square of up to 16 chunks each way is always included, trimmed to chunks whose nearest point
     * lies within the radius. Beyond that square, only loaded chunks within view distance of some
     * player in the level are added, and seen prevents duplicates.
     */
    private void buildChunkList(ServerLevel level, int radius) {
        int centerChunkX = center.getX() >> 4;
        int centerChunkZ = center.getZ() >> 4;
        int radiusChunks = (radius + 15) >> 4;
        int nearChunks = Math.min(16, radiusChunks);
        double radiusSq = (double) radius * radius;
        LongOpenHashSet seen = new LongOpenHashSet();
        LongArrayList candidates = new LongArrayList();

        for (int dx = -nearChunks; dx <= nearChunks; dx++) {
            for (int dz = -nearChunks; dz <= nearChunks; dz++) {
                long key = ChunkPos.asLong(centerChunkX + dx, centerChunkZ + dz);
                if (minDistSq(key) <= radiusSq && seen.add(key)) candidates.add(key);
            }
        }

        // Beyond the near area, only consider chunks already loaded around players
        if (radiusChunks > nearChunks) {
            int viewDistance = level.getServer().getPlayerList().getViewDistance();
            for (ServerPlayer player : level.players()) {
                int playerChunkX = player.getBlockX() >> 4;
                int playerChunkZ = player.getBlockZ() >> 4;
                if (Math.abs(playerChunkX - centerChunkX) > radiusChunks + viewDistance
                        || Math.abs(playerChunkZ - centerChunkZ) > radiusChunks + viewDistance) continue;
                for (int dx = -viewDistance; dx <= viewDistance; dx++) {
                    for (int dz = -viewDistance; dz <= viewDistance; dz++) {
                        int chunkX = playerChunkX + dx;
                        int chunkZ = playerChunkZ + dz;
                        long key = ChunkPos.asLong(chunkX, chunkZ);
                        if (seen.contains(key) || minDistSq(key) > radiusSq) continue;
                        if (level.getChunkSource().getChunkNow(chunkX, chunkZ) != null) {
                            seen.add(key);
                            candidates.add(key);
                        }
                    }
                }
            }
        }

        chunks = candidates.toLongArray();
        double[] distances = new double[chunks.length];
        for (int i = 0; i < chunks.length; i++) distances[i] = minDistSq(chunks[i]);
        // Sorts an index array instead of the keys so that each distance stays paired with its
        // chunk.
        Integer[] order = new Integer[chunks.length];
        for (int i = 0; i < order.length; i++) order[i] = i;
        Arrays.sort(order, (a, b) -> Double.compare(distances[a], distances[b]));
        long[] sortedChunks = new long[chunks.length];
        nearestDistSq = new double[chunks.length];
        for (int i = 0; i < order.length; i++) {
            sortedChunks[i] = chunks[order[i]];
            nearestDistSq[i] = distances[order[i]];
        }
        chunks = sortedChunks;
    }

    /**
     * Returns the horizontal squared distance from the center to the nearest block of the chunk,
     * or zero when the center lies inside it. For center x=5, a chunk starting at x=16 gives
     * dx=11, and one starting at x=-16 gives dx=5-(-1)=6.
     */
    private double minDistSq(long chunkKey) {
        int minX = ChunkPos.getX(chunkKey) << 4;
        int minZ = ChunkPos.getZ(chunkKey) << 4;
        int dx = Math.max(0, Math.max(minX - center.getX(), center.getX() - (minX + 15)));
        int dz = Math.max(0, Math.max(minZ - center.getZ(), center.getZ() - (minZ + 15)));
        return (double) dx * dx + (double) dz * dz;
    }

    // Positions at the bottom of the world or at y=0 are lifted to a visible height
    private BlockPos applyPlaceholderHeight(ServerLevel level, BlockPos pos) {
        int placeholderThreshold = level.getMinBuildHeight() + 1;
        int y = pos.getY();
        if (y > placeholderThreshold && y != 0) return pos;
        // With a min build height of -64, max 320 and sea level 63, the baseline is max(100,
        // 83)=100, which lies inside the clamp range [-56, 316].
        int baseline = Math.max(100, level.getSeaLevel() + 20);
        int clamped = Mth.clamp(baseline, level.getMinBuildHeight() + 8, level.getMaxBuildHeight() - 4);
        return new BlockPos(pos.getX(), clamped, pos.getZ());
    }
}
