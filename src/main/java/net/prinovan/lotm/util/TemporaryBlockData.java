/*
 * Swaps blocks for a set time and later puts the earlier block back, keeping per-dimension records
 * in static maps for as long as the server runs. place records the covered state (only on the
 * first cover of a position), a countdown and the state it set. tick counts each countdown down
 * once per call and restores positions that reach zero. expire restores one position early, and
 * clearAll restores a whole dimension at once. A restore drops the position's records and leaves
 * the spot alone if another block has since taken it.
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
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.prinovan.lotm.init.BlockInit;

public class TemporaryBlockData {
    /**
     * Per dimension, the state a position held before it was first covered; restore and clearAll
     * put this back.
     */
    private static final Map<ResourceKey<Level>, Map<BlockPos, BlockState>> originalBlocks = new HashMap<>();
    /**
     * Per dimension, ticks left before restoring; tick only counts down positions found here.
     */
    private static final Map<ResourceKey<Level>, Map<BlockPos, Integer>> timedBlocks = new HashMap<>();
    /**
     * Per dimension, the latest state this class set at each position, used to notice whether
     * something else replaced it since.
     */
    private static final Map<ResourceKey<Level>, Map<BlockPos, BlockState>> placedBlocks = new HashMap<>();

    private static Map<BlockPos, BlockState> getOriginals(ServerLevel level) {
        return originalBlocks.computeIfAbsent(level.dimension(), k -> new HashMap<>());
    }

    private static Map<BlockPos, Integer> getTimed(ServerLevel level) {
        return timedBlocks.computeIfAbsent(level.dimension(), k -> new HashMap<>());
    }

    private static Map<BlockPos, BlockState> getPlaced(ServerLevel level) {
        return placedBlocks.computeIfAbsent(level.dimension(), k -> new HashMap<>());
    }

    public static boolean place(ServerLevel level, BlockPos pos, BlockState state, int ticks) {
        // Kept as an immutable copy so a mutable position passed in can't change a map key after
        // it is stored.
        BlockPos immutable = pos.immutable();
        BlockState existing = level.getBlockState(immutable);
        if (!canCover(level, immutable, existing)) {
            return false;
        }
        Map<BlockPos, BlockState> originals = getOriginals(level);
        Map<BlockPos, Integer> timed = getTimed(level);
        Map<BlockPos, BlockState> placed = getPlaced(level);
        // Only the first cover is recorded, so two stacked temporary blocks on one spot still
        // restore the block from before either.
        if (!originals.containsKey(immutable)) {
            originals.put(immutable, existing);
        }
        Integer remaining = timed.get(immutable);
        // The timer only grows: with 30 ticks left, placing for 10 keeps 30, while placing for 50
        // sets 50.
        if (remaining == null || remaining < ticks) {
            timed.put(immutable, ticks);
        }
        placed.put(immutable, state);
        level.setBlock(immutable, state, Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE);
        return true;
    }

    public static boolean place(Entity caster, BlockPos pos, BlockState state, int ticks) {
        // On a client-side level nothing is placed and false comes back.
        return caster.level() instanceof ServerLevel serverLevel && place(serverLevel, pos, state, ticks);
    }

    private static boolean canCover(ServerLevel level, BlockPos pos, BlockState existing) {
        if (existing.hasBlockEntity()) {
            return false;
        }
        if (existing.is(BlockInit.UNBREAKABLE_BLOCK.get()) || existing.is(Blocks.BEDROCK)) {
            return false;
        }
        // Blocks with a negative destroy speed, such as -1, can't be mined and are refused as
        // well.
        return existing.getDestroySpeed(level, pos) >= 0.0f;
    }

    public static void tick(ServerLevel level) {
        Map<BlockPos, BlockState> originals = getOriginals(level);
        Map<BlockPos, Integer> timed = getTimed(level);
        Map<BlockPos, BlockState> placed = getPlaced(level);
        Iterator<Map.Entry<BlockPos, Integer>> iterator = timed.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<BlockPos, Integer> entry = iterator.next();
            // A block placed for 1 tick reaches 0 on the first call and is restored then; 0 or
            // negative counts are also restored on the first call.
            int remaining = entry.getValue() - 1;
            if (remaining <= 0) {
                // Restoring needs the chunk loaded, so an unloaded position gets 20 more ticks and
                // is retried rather than dropped.
                if (!level.isLoaded(entry.getKey())) {
                    entry.setValue(20);
                    continue;
                }
                restore(level, entry.getKey(), originals, placed);
                // Removed through the iterator because removing from the map directly mid-loop
                // would break the iteration.
                iterator.remove();
            } else {
                entry.setValue(remaining);
            }
        }
    }

    public static void expire(ServerLevel level, BlockPos pos) {
        BlockPos immutable = pos.immutable();
        Map<BlockPos, Integer> timed = getTimed(level);
        if (!timed.containsKey(immutable)) {
            return;
        }
        // Set to 1 so the next tick tries the restore; if the chunk is still unloaded then, the
        // usual 20-tick retry follows.
        if (!level.isLoaded(immutable)) {
            timed.put(immutable, 1);
            return;
        }
        timed.remove(immutable);
        restore(level, immutable, getOriginals(level), getPlaced(level));
    }

    private static void restore(ServerLevel level, BlockPos pos,
                                Map<BlockPos, BlockState> originals, Map<BlockPos, BlockState> placed) {
        // Both records are removed before any check, so even a skipped restore forgets the
        // position.
        BlockState original = originals.remove(pos);
        BlockState ours = placed.remove(pos);
        if (original == null) {
            return;
        }
        BlockState current = level.getBlockState(pos);
        // A different non-air block now stands there, so it is kept; air counts as ours having
        // gone and gets the original back.
        if (ours != null && current != ours && !current.isAir()) {
            return;
        }
        level.setBlock(pos, original, Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE);
    }

    public static void clearAll(ServerLevel level) {
        Map<BlockPos, BlockState> originals = getOriginals(level);
        Map<BlockPos, BlockState> placed = getPlaced(level);
        for (Map.Entry<BlockPos, BlockState> entry : originals.entrySet()) {
            BlockState ours = placed.get(entry.getKey());
            // Runs regardless of timers; a position is skipped when its current state isn't the
            // one this class set, air included.
            if (ours != null && level.getBlockState(entry.getKey()) != ours) {
                continue;
            }
            level.setBlock(entry.getKey(), entry.getValue(), Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE);
        }
        originals.clear();
        placed.clear();
        getTimed(level).clear();
    }
}
