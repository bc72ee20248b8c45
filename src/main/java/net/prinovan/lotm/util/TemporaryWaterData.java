/*
 * Clears blocks, water by default, from listed positions once a given number of game ticks has
 * passed. Each drainAfter call files its positions as one batch with an absolute expiry time.
 * tick, run per dimension, drains every due batch and refiles positions in unloaded chunks as a
 * new batch due later. clearAll drains a dimension's batches at once, and only positions still
 * holding the batch's block become air.
 */
package net.prinovan.lotm.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

public final class TemporaryWaterData {
    /**
     * Delay before positions whose chunks were unloaded at drain time are tried again.
     */
    private static final int UNLOADED_RETRY_TICKS = 200;

    private TemporaryWaterData() {}

    /**
     * expiresAt is an absolute game time, and positions are block positions packed into longs.
     */
    private record Batch(long expiresAt, Block block, long[] positions) {}

    private static final Map<ResourceKey<Level>, List<Batch>> pending = new HashMap<>();

    public static void drainAfter(ServerLevel level, List<BlockPos> positions, int ticks) {
        drainAfter(level, positions, ticks, Blocks.WATER);
    }

    public static void drainAfter(ServerLevel level, List<BlockPos> positions, int ticks, Block block) {
        if (positions.isEmpty()) return;
        long[] packed = new long[positions.size()];
        for (int i = 0; i < packed.length; i++) {
            packed[i] = positions.get(i).asLong();
        }
        // The delay is added to the current game time: at time 1000 with 40 ticks the batch comes
        // due at 1040.
        file(level, new Batch(level.getGameTime() + ticks, block, packed));
    }

    private static void file(ServerLevel level, Batch batch) {
        pending.computeIfAbsent(level.dimension(), k -> new ArrayList<>()).add(batch);
    }

    public static void tick(ServerLevel level) {
        List<Batch> batches = pending.get(level.dimension());
        if (batches == null || batches.isEmpty()) return;
        long now = level.getGameTime();
        List<Batch> retries = null;
        Iterator<Batch> iterator = batches.iterator();
        while (iterator.hasNext()) {
            Batch batch = iterator.next();
            if (batch.expiresAt() > now) continue;
            long[] unreachable = drain(level, batch);
            iterator.remove();
            if (unreachable != null) {
                if (retries == null) retries = new ArrayList<>();
                retries.add(new Batch(now + UNLOADED_RETRY_TICKS, batch.block(), unreachable));
            }
        }
        // Retries join the list after the loop, since adding during iteration would break the
        // iterator; at time 1000 they come due at 1200.
        if (retries != null) batches.addAll(retries);
    }

    public static void clearAll(ServerLevel level) {
        List<Batch> batches = pending.remove(level.dimension());
        if (batches == null) return;
        for (Batch batch : batches) {
            // The returned unloaded positions are ignored here, so those are dropped rather than
            // retried.
            drain(level, batch);
        }
    }

    private static long[] drain(ServerLevel level, Batch batch) {
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        long[] unreachable = null;
        int unreachableCount = 0;
        for (long packed : batch.positions()) {
            // One mutable position is reused for every packed value in the batch.
            pos.set(BlockPos.getX(packed), BlockPos.getY(packed), BlockPos.getZ(packed));
            if (!level.isLoaded(pos)) {
                // Sized for the whole batch on first need and trimmed at the end: 5 positions with
                // 2 unloaded yield an array of 2.
                if (unreachable == null) unreachable = new long[batch.positions().length];
                unreachable[unreachableCount++] = packed;
                continue;
            }
            // Left untouched if the block changed meanwhile, so anything else placed there
            // survives.
            if (level.getBlockState(pos).is(batch.block())) {
                level.setBlock(pos, Blocks.AIR.defaultBlockState(),
                        Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE);
            }
        }
        return unreachable == null ? null : Arrays.copyOf(unreachable, unreachableCount);
    }
}
