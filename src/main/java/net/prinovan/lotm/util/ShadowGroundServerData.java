/*
 * Temporarily turns surface blocks in a disc black, keeping each replaced block state and a
 * countdown per position in static maps keyed by dimension. applyToArea records the originals and
 * sets the timers, tick counts every timer down by one per call and writes the original back once
 * it runs out, and clearAll restores all stored originals at once. An original leaves its map only
 * together with its timer or through clearAll.
 */
package net.prinovan.lotm.util;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.Heightmap;
import net.prinovan.lotm.init.BlockInit;

public class ShadowGroundServerData {

    /**
     * Original state per shadowed position; putIfAbsent keeps the first state recorded for a
     * position.
     */
    private static final Map<ResourceKey<Level>, Map<BlockPos, BlockState>> originalBlocks = new HashMap<>();
    /**
     * Remaining tick calls per shadowed position before restoration.
     */
    private static final Map<ResourceKey<Level>, Map<BlockPos, Integer>> timedBlocks = new HashMap<>();

    private static Map<BlockPos, BlockState> getOriginals(ServerLevel level) {
        return originalBlocks.computeIfAbsent(level.dimension(), k -> new HashMap<>());
    }

    private static Map<BlockPos, Integer> getTimed(ServerLevel level) {
        return timedBlocks.computeIfAbsent(level.dimension(), k -> new HashMap<>());
    }

    public static void applyToArea(ServerLevel level, Entity entity, int radius, int durationTicks) {
        applyToArea(level, entity.getX(), entity.getZ(), radius, durationTicks);
    }

    public static void applyToArea(ServerLevel level, double x, double z, int radius, int durationTicks) {
        int ex = (int) Math.floor(x);
        int ez = (int) Math.floor(z);

        Map<BlockPos, BlockState> originals = getOriginals(level);
        Map<BlockPos, Integer> timed = getTimed(level);
        BlockState black = BlockInit.BLACK.get().defaultBlockState();

        // Squared distances shape a disc; with radius 2, offset (1,1) is inside since 2 <= 4, but
        // (2,1) is not since 5 > 4.
        int radiusSq = radius * radius;
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();

        // Caches the last chunk fetched; MIN_VALUE coordinates force a fetch on the first column,
        // and the inner dz loop means neighbouring columns usually reuse it.
        LevelChunk chunk = null;
        int chunkX = Integer.MIN_VALUE;
        int chunkZ = Integer.MIN_VALUE;

        // getChunkNow skips unloaded chunks instead of loading or generating them
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dz = -radius; dz <= radius; dz++) {
                if (dx * dx + dz * dz > radiusSq) continue;

                int bx = ex + dx;
                int bz = ez + dz;
                // The shift floors toward negative infinity, so block -1 maps to chunk -1, where
                // integer division would give 0.
                int cx = bx >> 4;
                int cz = bz >> 4;
                if (cx != chunkX || cz != chunkZ) {
                    chunkX = cx;
                    chunkZ = cz;
                    chunk = level.getChunkSource().getChunkNow(cx, cz);
                }
                if (chunk == null) continue;

                // MOTION_BLOCKING counts fluids, so the top of water is found and the seabed below is left alone
                int surfaceY = chunk.getHeight(Heightmap.Types.MOTION_BLOCKING, bx & 15, bz & 15);
                if (surfaceY < level.getMinBuildHeight()) continue;

                pos.set(bx, surfaceY, bz);
                BlockState existing = chunk.getBlockState(pos);

                // Lookups with the mutable pos work because map keys compare by coordinates.
                if (existing.is(BlockInit.BLACK.get())) {
                    // Already shadowed: extend its life only, never touch the stored original
                    Integer remaining = timed.get(pos);
                    // A black block with no timer is left alone; an existing timer is only ever
                    // lengthened.
                    if (remaining != null && remaining < durationTicks) {
                        // An immutable copy is stored because pos changes on every iteration.
                        timed.put(pos.immutable(), durationTicks);
                    }
                } else if (!existing.isAir() && existing.isSolid() && !existing.hasBlockEntity()) {
                    BlockPos surface = pos.immutable();
                    // If an original is already stored for this position, it is kept rather than
                    // overwritten.
                    originals.putIfAbsent(surface, existing);
                    timed.put(surface, durationTicks);
                    // Flags 18 = UPDATE_CLIENTS | UPDATE_KNOWN_SHAPE; no neighbor updates
                    level.setBlock(surface, black, 18);
                }
            }
        }
    }

    public static void tick(ServerLevel level) {
        Map<BlockPos, BlockState> originals = getOriginals(level);
        Map<BlockPos, Integer> timed = getTimed(level);

        Iterator<Map.Entry<BlockPos, Integer>> iterator = timed.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<BlockPos, Integer> entry = iterator.next();
            // Each call subtracts one, so a timer set to 1 restores on the next call.
            int remaining = entry.getValue() - 1;
            if (remaining <= 0) {
                // Never touch unloaded chunks: leave the entry (re-checked every 20 ticks) and restore later
                if (!level.isLoaded(entry.getKey())) {
                    // The value 20 reaches zero again after 20 more calls, which is when the
                    // loaded check is repeated.
                    entry.setValue(20);
                    continue;
                }
                BlockState original = originals.remove(entry.getKey());
                // With no stored original nothing is written, but the timer is still dropped.
                if (original != null) {
                    // The same flags as placement, so restoring does not cause neighbour updates
                    // either.
                    level.setBlock(entry.getKey(), original, 18);
                }
                // Removing through the iterator avoids ConcurrentModificationException from the
                // HashMap during the loop.
                iterator.remove();
            } else {
                entry.setValue(remaining);
            }
        }
    }

    public static void clearAll(ServerLevel level) {
        Map<BlockPos, BlockState> originals = getOriginals(level);
        // Unlike tick, this does not check whether the chunk is loaded.
        for (Map.Entry<BlockPos, BlockState> entry : originals.entrySet()) {
            // Restores unconditionally, without checking what the block is now
            level.setBlock(entry.getKey(), entry.getValue(), 18);
        }
        // Clearing both maps leaves tick nothing to count down for this dimension.
        originals.clear();
        getTimed(level).clear();
    }
}
