/*
 * Runs a darkness fluid's flow on the server through its own queue rather than through vanilla
 * fluid ticks. tick, set and wakeAround add packed positions to a per-dimension set, and tickAll
 * drains it, re-reading each block and calling update. update removes blocks the ocean no longer
 * holds up, recomputes a flowing block's level from its neighbours, then flow writes falling or
 * weaker flowing fluid into nearby blocks. Each write goes through set, which skips protected
 * chunks, tells clients only when the visible shape changes, and queues the written block. All
 * queues and the protection cache are static and shared by both subclasses; tickAll must be called
 * per level for anything to move.
 */
package net.prinovan.lotm.fluid;

import it.unimi.dsi.fastutil.longs.Long2BooleanOpenHashMap;
import it.unimi.dsi.fastutil.longs.LongLinkedOpenHashSet;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.fluids.BaseFlowingFluid;
import net.prinovan.lotm.item.BeyonderAbilities.SecretsSupplicant.Darkness;
import net.prinovan.lotm.util.BeyonderUtil;

/**
 * A darkness fluid simulated on the server through its own per-dimension queue
 * instead of vanilla's fluid ticking. Blocks vanish once the
 * {@link Darkness.DarknessOcean} no longer holds them up.
 */
public abstract class DarknessFluid extends BaseFlowingFluid {

    /**
     * Flags passed to every setBlock in this class; each write is followed by a
     * DarknessBroadcast.changed call when clients need to know.
     */
    public static final int UPDATE = 16;

    /**
     * Pending positions per dimension, as BlockPos.asLong values; the linked set keeps
     * first-in-first-out order and drops duplicates, so a block queued twice before a drain
     * updates once.
     */
    private static final Map<ResourceKey<Level>, LongLinkedOpenHashSet> PENDING = new HashMap<>();

    /**
     * Protection result per chunk key, valid only for barredLevel at barredTick and wiped when
     * either changes.
     */
    private static final Long2BooleanOpenHashMap BARRED = new Long2BooleanOpenHashMap();
    private static ResourceKey<Level> barredLevel;
    private static long barredTick = Long.MIN_VALUE;

    protected DarknessFluid(Properties properties) {
        super(properties);
    }

    /**
     * For example, amount 3 gives 7/9 ≈ 0.78 and a source's 8 gives 8/9.
     */
    @Override
    public float getOwnHeight(FluidState state) {
        // Levels below 7 are drawn at level 7's height.
        return state.isEmpty() ? 0.0F : Math.max(state.getAmount(), 7) / 9.0F;
    }

    /**
     * Defers the update to this class's own queue, drained by {@link #tickAll}.
     */
    @Override
    public void tick(Level level, BlockPos pos, FluidState state) {
        // No work happens here; the block runs only when tickAll reaches it.
        schedule(level, pos);
    }

    public static void schedule(Level level, BlockPos pos) {
        // Client levels are ignored, so only the server ever fills the queue.
        if (level instanceof ServerLevel) {
            PENDING.computeIfAbsent(level.dimension(), d -> new LongLinkedOpenHashSet()).add(pos.asLong());
        }
    }

    /** Drains the dimension's pending set, capped per tick so a flood can't stall one. */
    public static void tickAll(ServerLevel level) {
        LongLinkedOpenHashSet pending = PENDING.get(level.dimension());
        if (pending == null || pending.isEmpty()) {
            return;
        }
        // The budget is fixed from the size at entry, so positions that set queues during this
        // loop wait for a later call: with 5 pending, only those 5 run even if they add 12 more.
        int budget = Math.min(pending.size(), 20000);
        for (int i = 0; i < budget; i++) {
            BlockPos pos = BlockPos.of(pending.removeFirstLong());
            // Positions in unloaded chunks are dropped from the queue, not kept.
            if (!level.isLoaded(pos)) {
                continue;
            }
            FluidState state = level.getFluidState(pos);
            // The state is re-read because the block may have changed or been removed since it was
            // queued.
            if (state.getType() instanceof DarknessFluid fluid) {
                fluid.update(level, pos, state);
            }
        }
    }

    /**
     * Only the queue is dropped; the protection cache resets on its own when the tick or dimension
     * changes.
     */
    public static void clear(ServerLevel level) {
        PENDING.remove(level.dimension());
    }

    /** Removes, re-levels or spreads the fluid at the given position. */
    private void update(ServerLevel level, BlockPos pos, FluidState state) {
        // A source needs the ocean standing at its own position, while a flowing block only needs
        // some ocean standing anywhere in the level.
        if (state.isSource() ? !Darkness.DarknessOcean.stillStanding(level, pos)
                : !Darkness.DarknessOcean.anyStanding(level)) {
            // No longer held up: remove this block and wake its neighbours.
            level.setBlock(pos, Blocks.AIR.defaultBlockState(), UPDATE);
            DarknessBroadcast.changed(level, pos);
            wakeAround(level, pos);
            return;
        }

        if (!state.isSource()) {
            FluidState next = levelFromNeighbours(level, pos);
            if (next.isEmpty()) {
                level.setBlock(pos, Blocks.AIR.defaultBlockState(), UPDATE);
                DarknessBroadcast.changed(level, pos);
                wakeAround(level, pos);
                return;
            }
            // Writes only on a real change, and flow then uses the new level so spreading matches
            // what was stored.
            if (!next.equals(state)) {
                level.setBlock(pos, next.createLegacyBlock(), UPDATE);
                tellClients(level, pos, state, next);
                wakeAround(level, pos);
                state = next;
            }
        }

        flow(level, pos, state);
    }

    /**
     * Sends a change to clients only when the visible shape differs.
     */
    private void tellClients(ServerLevel level, BlockPos pos, FluidState was, FluidState now) {
        // A drop from amount 5 to 3 keeps look 1, so no broadcast is sent.
        if (look(was) != look(now)) {
            DarknessBroadcast.changed(level, pos);
        }
    }

    /**
     * The visible shape: empty, a flow height, or a full block.
     */
    private static int look(FluidState state) {
        if (state.isEmpty()) {
            return 0;
        }
        // Only amount 8, from falling blocks or sources, counts as a full block.
        return state.getAmount() >= 8 ? 2 : 1;
    }

    private FluidState levelFromNeighbours(ServerLevel level, BlockPos pos) {
        // Fluid above makes this a full falling block; otherwise one less than the fullest side.
        if (isSame(level.getFluidState(pos.above()).getType())) {
            // A block under darkness becomes a falling block of amount 8 whatever its sides hold.
            return getFlowing(8, true);
        }
        int best = 0;
        for (Direction dir : Direction.Plane.HORIZONTAL) {
            FluidState side = fluidAt(level, pos, pos.relative(dir));
            if (isSame(side.getType())) {
                best = Math.max(best, side.getAmount());
            }
        }
        // Sides of 6 and 3 give 5; a source beside gives 7; if the best side is 1 or none, the
        // result is empty and update removes the block.
        return best > 1 ? getFlowing(best - 1, false) : Fluids.EMPTY.defaultFluidState();
    }

    private void flow(ServerLevel level, BlockPos pos, FluidState state) {
        boolean vertical = false;
        BlockPos below = pos.below();
        if (!level.isOutsideBuildHeight(below)) {
            BlockState blockBelow = level.getBlockState(below);
            FluidState fluidBelow = blockBelow.getFluidState();
            // Falling only continues into air or non-source darkness; solid blocks, other fluids
            // and darkness sources stop it.
            vertical = blockBelow.isAir() || (isSame(fluidBelow.getType()) && !fluidBelow.isSource());
            FluidState fall = getFlowing(8, true);
            if (vertical && !fluidBelow.equals(fall)) {
                set(level, below, fall);
            }
        }

        if (vertical && !state.isSource()
                && (state.getValue(FALLING) || isSame(level.getFluidState(pos.above()).getType()))) {
            // A falling block already continuing a column, or a spread block with a
            // fluid over it, has nothing more to give sideways.
            return;
        }

        // Sources and falling blocks spread as if full, so their side blocks get 7; a flowing
        // block of amount n gives n-1, and amount 1 stops here.
        int level2 = state.isSource() || state.getValue(FALLING) ? 8 : state.getAmount();
        int spread = level2 - 1;
        if (spread <= 0) {
            return;
        }
        FluidState flowing = getFlowing(spread, false);
        for (Direction dir : Direction.Plane.HORIZONTAL) {
            BlockPos to = pos.relative(dir);
            if (!sameChunk(pos, to) && !level.isLoaded(to)) {
                // Don't grow the glob into unloaded chunks.
                continue;
            }
            BlockState blockSide = level.getBlockState(to);
            if (blockSide.isAir()) {
                set(level, to, flowing);
                continue;
            }
            FluidState fluidSide = blockSide.getFluidState();
            // Only weaker flowing darkness is raised; sources, equal or stronger flows, solid
            // blocks and other fluids stay as they are.
            if (isSame(fluidSide.getType()) && !fluidSide.isSource() && fluidSide.getAmount() < spread) {
                set(level, to, flowing);
            }
        }
    }

    private void set(ServerLevel level, BlockPos pos, FluidState state) {
        // Protected chunks are never written, so the fluid stops at their edge.
        if (barred(level, pos)) {
            return;
        }
        // The old state is kept to decide whether clients need the change.
        FluidState was = level.getFluidState(pos);
        level.setBlock(pos, state.createLegacyBlock(), UPDATE);
        tellClients(level, pos, was, state);
        // The new block is queued so it runs its own update on a later drain.
        schedule(level, pos);
    }

    /**
     * Whether the chunk holding this column is protected, cached per chunk for the
     * current game tick and dimension.
     */
    public static boolean barred(ServerLevel level, BlockPos pos) {
        return barred(level, pos.getX(), pos.getZ());
    }

    public static boolean barred(ServerLevel level, int x, int z) {
        // The dimension key is compared by reference, so a change of level or game time empties
        // the cache before use.
        if (barredTick != level.getGameTime() || barredLevel != level.dimension()) {
            BARRED.clear();
            barredTick = level.getGameTime();
            barredLevel = level.dimension();
        }
        // The shift floors for negatives: x = -1 falls in chunk -1, x = 0 in chunk 0.
        long key = ChunkPos.asLong(x >> 4, z >> 4);
        if (BARRED.containsKey(key)) {
            return BARRED.get(key);
        }
        // Protection is looked up once per column at the level's minimum build height and reused
        // for every block in the chunk.
        boolean barred = BeyonderUtil.isChunkProtectedBE(level, new BlockPos(x, level.getMinBuildHeight(), z));
        BARRED.put(key, barred);
        return barred;
    }

    /** Schedules every loaded neighbour that holds darkness fluid. */
    public static void wakeAround(Level level, BlockPos pos) {
        // All six directions, so the blocks above and below are woken too.
        for (Direction dir : Direction.values()) {
            BlockPos neighbour = pos.relative(dir);
            // Neighbours in the same chunk skip the load check; only neighbours across a chunk
            // edge need it.
            if (!(sameChunk(pos, neighbour) || level.isLoaded(neighbour))) {
                // Skip neighbours in unloaded chunks.
                continue;
            }
            if (level.getFluidState(neighbour).getType() instanceof DarknessFluid) {
                schedule(level, neighbour);
            }
        }
    }

    private static boolean sameChunk(BlockPos a, BlockPos b) {
        return (a.getX() >> 4) == (b.getX() >> 4) && (a.getZ() >> 4) == (b.getZ() >> 4);
    }

    private static FluidState fluidAt(ServerLevel level, BlockPos from, BlockPos to) {
        // An unloaded neighbour reads as empty, so levelFromNeighbours ignores it instead of
        // loading its chunk.
        if (!sameChunk(from, to) && !level.isLoaded(to)) {
            return Fluids.EMPTY.defaultFluidState();
        }
        return level.getFluidState(to);
    }

    @Override
    protected void animateTick(Level level, BlockPos pos, FluidState state, RandomSource random) {
        // About one call in 40, and only with air above, a slow-rising ink particle appears just
        // under the top of the block.
        if (random.nextInt(40) == 0 && level.getBlockState(pos.above()).isAir()) {
            double x = pos.getX() + random.nextDouble();
            double z = pos.getZ() + random.nextDouble();
            level.addParticle(ParticleTypes.SQUID_INK, x, pos.getY() + 0.95D, z, 0.0D, 0.03D, 0.0D);
        }
    }

    @Override
    protected ParticleOptions getDripParticle() {
        return ParticleTypes.DRIPPING_OBSIDIAN_TEAR;
    }

    public static class Flowing extends DarknessFluid {
        public Flowing(Properties properties) {
            super(properties);
            // A flowing block starts at level 7, the most a sideways spread from a full block
            // produces.
            registerDefaultState(getStateDefinition().any().setValue(LEVEL, 7));
        }

        @Override
        protected void createFluidStateDefinition(StateDefinition.Builder<Fluid, FluidState> builder) {
            super.createFluidStateDefinition(builder);
            builder.add(LEVEL);
        }

        @Override
        public int getAmount(FluidState state) {
            return state.getValue(LEVEL);
        }

        @Override
        public boolean isSource(FluidState state) {
            return false;
        }
    }

    public static class Source extends DarknessFluid {
        public Source(Properties properties) {
            super(properties);
        }

        @Override
        public int getAmount(FluidState state) {
            // A source is always full, which is why flow and levelFromNeighbours treat it as
            // amount 8.
            return 8;
        }

        @Override
        public boolean isSource(FluidState state) {
            return true;
        }
    }
}
