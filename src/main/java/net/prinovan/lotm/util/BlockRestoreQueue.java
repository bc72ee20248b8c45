package net.prinovan.lotm.util;

import java.util.ArrayDeque;
import java.util.Queue;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Holds block changes to be undone later, as one static FIFO shared by every level; entries are
 * undone in the order they were marked.
 */
public class BlockRestoreQueue {

    private static final int MAX_PER_TICK = 10_000;

    private record Entry(Level level, BlockPos pos, BlockState state, Predicate<BlockState> stillOurs) {}

    private static final Queue<Entry> QUEUE = new ArrayDeque<>();

    private BlockRestoreQueue() {
    }

    /**
     * Remember a change that must be undone, to be done later.
     * stillOurs is asked before restoring: the block goes back only if it is still
     * the thing the ability changed it into - a player's own edit, or another power's
     * change, is never written over.
     */
    public static void mark(Level level, BlockPos pos, BlockState state, Predicate<BlockState> stillOurs) {
        if (level.isClientSide()) {
            return;
        }
        // The position is stored immutable so a mutable cursor the caller keeps moving cannot
        // shift the entry after it is queued.
        QUEUE.add(new Entry(level, pos.immutable(), state, stillOurs));
    }

    /** Undo what is due, at most MAX_PER_TICK changes per call. */
    public static void restore() {
        // Caps the work per call; anything left over stays queued for the next call, so a large
        // backlog is spread across several calls.
        for (int i = 0; i < MAX_PER_TICK; i++) {
            Entry entry = QUEUE.poll();
            if (entry == null) {
                return;
            }
            if (entry.level().isClientSide()) {
                continue;
            }
            try {
                // Unloaded positions are dropped rather than re-queued, so a change in a chunk
                // that has unloaded is never undone.
                if (entry.level().isLoaded(entry.pos()) && entry.stillOurs().test(entry.level().getBlockState(entry.pos()))) {
                    // Flag 2 sends the change to clients without a neighbour update, so restoring
                    // does not set off redstone or physics around the block.
                    entry.level().setBlock(entry.pos(), entry.state(), 2);
                }
            } catch (Exception ignored) {
                // chunk gone or level torn down: this block is skipped
            }
        }
    }

    /** How many changes are waiting to be undone. */
    public static int size() {
        return QUEUE.size();
    }
}
