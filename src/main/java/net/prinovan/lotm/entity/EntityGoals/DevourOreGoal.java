/*
 * Drives a worm to a nearby ore block, moves it through stone to that block, eats the ore over a
 * hardness-based number of ticks and then turns the block into stone or deepslate. canUse checks
 * only now and then, scanning shells around the worm with findNearestOre and storing the result in
 * targetOre. start fixes the devour time and plans a short path with findPath3D. tick then either
 * holds the worm on the ore until devourOre runs, or moves it along the planned queue, replanning
 * when stuck and stepping directly as a fallback. Abandoned targets go into a static exclusion
 * map, shared by every instance, that expires by game time; devourOre clears targetOre, so
 * canContinueToUse then returns false.
 */
package net.prinovan.lotm.entity.EntityGoals;

import com.google.common.collect.ImmutableSet;

import it.unimi.dsi.fastutil.longs.Long2LongOpenHashMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.longs.LongOpenHashSet;
import it.unimi.dsi.fastutil.objects.Reference2BooleanOpenHashMap;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.LinkedList;
import java.util.List;
import java.util.PriorityQueue;
import java.util.Queue;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.prinovan.lotm.entity.Mobs.GemDevouringWormEntity;
import net.prinovan.lotm.util.BeyonderUtil;

public class DevourOreGoal extends Goal {

    private final GemDevouringWormEntity worm;
    /**
     * Ore being pursued; null means no target, and tick, start, canContinueToUse and devourOre
     * return early or end on null.
     */
    private BlockPos targetOre;
    private int devourTimer;
    /**
     * Set once in start from the ore's hardness, and compared against devourTimer in tick.
     */
    private int maxDevourTime;
    /**
     * True while the worm is held on the ore; it pauses the give-up counter and blocks the give-up
     * check in canContinueToUse.
     */
    private boolean isDevouring = false;
    private int pathfindingTimer = 0;
    private int pathfindCooldown = 0;

    /**
     * After this many approach ticks without reaching the ore, canContinueToUse excludes the
     * target and ends the goal.
     */
    private static final int MAX_PATHFINDING_TIME = 200;
    /**
     * Minimum ticks between the stuck-or-empty replans done in smartPathfinding.
     */
    private static final int PATHFIND_COOLDOWN_TICKS = 40;

    /**
     * Packed BlockPos mapped to the game time at which its exclusion ends; keyed by position only
     * and static, so it is shared by every instance of this goal.
     */
    private static final Long2LongOpenHashMap excludedPositions = new Long2LongOpenHashMap();
    private static final long EXCLUSION_DURATION = 72000L;

    /**
     * Serves both as the set of known ores and as blocks the worm may pass through.
     */
    private static final Set<Block> VALID_ORE_BLOCKS = ImmutableSet.of(
            Blocks.COAL_ORE, Blocks.DEEPSLATE_COAL_ORE,
            Blocks.IRON_ORE, Blocks.DEEPSLATE_IRON_ORE,
            Blocks.COPPER_ORE, Blocks.DEEPSLATE_COPPER_ORE,
            Blocks.GOLD_ORE, Blocks.DEEPSLATE_GOLD_ORE,
            Blocks.REDSTONE_ORE, Blocks.DEEPSLATE_REDSTONE_ORE,
            Blocks.LAPIS_ORE, Blocks.DEEPSLATE_LAPIS_ORE,
            Blocks.DIAMOND_ORE, Blocks.DEEPSLATE_DIAMOND_ORE,
            Blocks.EMERALD_ORE, Blocks.DEEPSLATE_EMERALD_ORE
    );

    // Caches for non-vanilla ore/stone lookup by path keywords
    private static final Reference2BooleanOpenHashMap<Block> NAME_SAYS_ORE = new Reference2BooleanOpenHashMap<>();
    private static final Reference2BooleanOpenHashMap<Block> NAME_SAYS_STONE = new Reference2BooleanOpenHashMap<>();

    // Time-based sweep interval for exclusions
    private static final int EXCLUSION_SWEEP_INTERVAL = 200; // ticks (~10s)
    /**
     * Long.MIN_VALUE marks that no sweep has run yet, so the first call always sweeps.
     */
    private static long lastExclusionSweep = Long.MIN_VALUE;

    private static final int SEARCH_RANGE = 8;

    /**
     * Positions from findPath3D, without the start block, consumed from the front as the worm
     * reaches each one.
     */
    private Queue<BlockPos> pathQueue = new LinkedList<>();
    /**
     * Consecutive approach ticks in which the worm's block position did not change; at 20 a replan
     * is forced.
     */
    private int stuckCounter = 0;
    private BlockPos lastPosition = null;

    public DevourOreGoal(GemDevouringWormEntity worm) {
        this.worm = worm;
        this.setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    /**
     * Succeeds only when findNearestOre yields a target, which is left in targetOre for start to
     * use.
     */
    @Override
    public boolean canUse() {
        // Intermittent search to avoid scanning every tick across many worms
        if (worm.getRandom().nextInt(60) != 0) return false;
        // Drop expired exclusions, at most once per sweep interval
        cleanExpiredExclusions();
        targetOre = findNearestOre();
        return targetOre != null;
    }

    @Override
    public boolean canContinueToUse() {
        if (targetOre == null) return false;

        // Ticks spent devouring do not count, so a worm already eating is never timed out here.
        if (pathfindingTimer >= MAX_PATHFINDING_TIME && !isDevouring) {
            excludePosition(targetOre);
            return false;
        }

        // The goal also ends once the block is no longer ore, whether this worm or something else
        // replaced it.
        BlockState blockState = worm.level().getBlockState(targetOre);
        // The limit is a squared distance covering the corners of the SEARCH_RANGE search cube,
        // with one block of slack for the worm's position within its block.
        return isValidOre(blockState, targetOre) && worm.distanceToSqr(
                targetOre.getX() + 0.5, targetOre.getY() + 0.5, targetOre.getZ() + 0.5)
                < 3.0 * (SEARCH_RANGE + 1) * (SEARCH_RANGE + 1);
    }

    @Override
    public void start() {
        if (targetOre == null) return;

        BlockState blockState = worm.level().getBlockState(targetOre);
        maxDevourTime = getDevourTimeForOre(blockState, targetOre);
        devourTimer = 0;
        isDevouring = false;
        pathfindingTimer = 0;
        pathfindCooldown = 0;
        stuckCounter = 0;
        lastPosition = worm.blockPosition();
        pathQueue.clear();

        // The planned queue drives later ticks by direct repositioning; the navigation call gives
        // movement in the meantime.
        findPathToOre();
        worm.getNavigation().moveTo(targetOre.getX() + 0.5, targetOre.getY() + 0.5, targetOre.getZ() + 0.5, 1.2);
    }

    @Override
    public void stop() {
        targetOre = null;
        devourTimer = 0;
        maxDevourTime = 0;
        isDevouring = false;
        pathfindingTimer = 0;
        pathfindCooldown = 0;
        stuckCounter = 0;
        lastPosition = null;
        pathQueue.clear();
        // Undoes the no-gravity set while devouring.
        worm.setNoGravity(false);
    }

    @Override
    public void tick() {
        if (targetOre == null) return;
        // Counts down every tick, whichever branch follows.
        if (pathfindCooldown > 0) pathfindCooldown--;

        double distance = worm.distanceToSqr(
                targetOre.getX() + 0.5, targetOre.getY() + 0.5, targetOre.getZ() + 0.5);

        // Squared distance 3 is exactly the corner-diagonal neighbour, offset (1,1,1) from the ore
        // centre, so any block touching the ore counts as in reach.
        if (distance <= 3.0) {
            if (!isDevouring) {
                isDevouring = true;
                worm.setNoGravity(true);
            }
            worm.getNavigation().stop();
            // Snapping to the ore centre keeps the distance at 0, so later ticks stay in this
            // branch.
            worm.setPos(targetOre.getX() + 0.5, targetOre.getY() + 0.5, targetOre.getZ() + 0.5);

            devourTimer++;

            if (devourTimer % 20 == 0) {
                worm.level().playSound(null, targetOre, SoundEvents.GENERIC_EAT,
                        SoundSource.HOSTILE, 0.5F, 1.0F + worm.getRandom().nextFloat() * 0.2F);
            }

            if (devourTimer % 5 == 0) {
                BlockState blockState = worm.level().getBlockState(targetOre);
                // Block break particles and sound for the ore (level event 2001)
                worm.level().levelEvent(2001, targetOre, Block.getId(blockState));
            }

            // With maxDevourTime 60, the ore is eaten on the 60th tick in reach, after three eat
            // sounds and twelve particle bursts.
            if (devourTimer >= maxDevourTime) {
                devourOre();
            }
        } else {
            // Uses the previous tick's flag, so the first tick after leaving the ore is not
            // counted.
            if (!isDevouring) pathfindingTimer++;
            isDevouring = false;
            worm.setNoGravity(false);

            BlockPos currentPos = worm.blockPosition();
            if (lastPosition != null && lastPosition.equals(currentPos)) {
                stuckCounter++;
            } else {
                stuckCounter = 0;
                lastPosition = currentPos;
            }

            smartPathfinding();
        }
    }

    /**
     * Moves the worm by teleporting it one planned block at a time: the queue head is dropped once
     * the worm stands in it, and the worm is placed on the next one. An empty queue more than 3
     * blocks from the ore (squared 9) triggers a replan. Being stuck for 20 ticks or having no
     * plan triggers one too, at most once per cooldown, and if there is still no plan the worm
     * steps straight toward the ore.
     */
    private void smartPathfinding() {
        BlockPos wormPos = worm.blockPosition();

        if (!pathQueue.isEmpty() && stuckCounter < 20) {
            BlockPos nextStep = pathQueue.peek();
            if (wormPos.equals(nextStep)) {
                pathQueue.poll();
                nextStep = pathQueue.peek();
                if (nextStep == null) {
                    // This replan does not start the cooldown.
                    if (wormPos.distSqr(targetOre) > 9.0 && pathfindCooldown == 0) {
                        findPathToOre();
                    }
                    return;
                }
            }
            if (nextStep != null) {
                moveToPosition(nextStep);
                return;
            }
        }

        if ((stuckCounter >= 20 || pathQueue.isEmpty()) && pathfindCooldown == 0) {
            findPathToOre();
            pathfindCooldown = PATHFIND_COOLDOWN_TICKS;
            stuckCounter = 0;
        }

        if (pathQueue.isEmpty()) {
            directMoveWithPhasing();
        }
    }

    /**
     * Replaces the queue with a fresh plan from the worm's current block; a failed search leaves
     * it empty.
     */
    private void findPathToOre() {
        pathQueue.clear();

        BlockPos start = worm.blockPosition();
        List<BlockPos> path = findPath3D(start, targetOre, 16);
        pathQueue.addAll(path);
    }

    /**
     * A* search over the 26 neighbouring blocks that uses squared distance as both step cost and
     * heuristic. It stops after maxSteps polls or when a polled node lies within squared distance
     * 4 of the target, and returns the steps after start up to that node. If the search runs out
     * first, or start itself is already that close, the list is empty.
     */
    private List<BlockPos> findPath3D(BlockPos start, BlockPos target, int maxSteps) {
        List<BlockPos> path = new ArrayList<>();
        LongOpenHashSet visited = new LongOpenHashSet();
        PriorityQueue<PathNode> openSet = new PriorityQueue<>(Comparator.comparingDouble(n -> n.fCost));
        Long2ObjectOpenHashMap<PathNode> allNodes = new Long2ObjectOpenHashMap<>();

        PathNode startNode = new PathNode(start, 0, start.distSqr(target));
        openSet.add(startNode);
        allNodes.put(start.asLong(), startNode);

        int steps = 0;
        while (!openSet.isEmpty() && steps < maxSteps) {
            steps++;

            PathNode current = openSet.poll();
            long currentKey = current.pos.asLong();

            if (current.pos.equals(target) || current.pos.distSqr(target) <= 4.0) {
                // Walks parent links back, inserting at the front, and stops before the start
                // node, which has no parent.
                while (current.parent != null) {
                    path.add(0, current.pos);
                    current = current.parent;
                }
                break;
            }

            // Marked only after polling, so a node can still be reached and re-costed while it
            // waits in the open set.
            visited.add(currentKey);

            for (int x = -1; x <= 1; x++) {
                for (int y = -1; y <= 1; y++) {
                    for (int z = -1; z <= 1; z++) {
                        if (x == 0 && y == 0 && z == 0) continue;

                        BlockPos neighbor = current.pos.offset(x, y, z);
                        long neighborKey = neighbor.asLong();

                        if (visited.contains(neighborKey)) continue;

                        BlockState neighborState = worm.level().getBlockState(neighbor);
                        // Blocks that fail this test, air among them, are never entered, so paths
                        // run only through stone-like blocks and ores.
                        if (canMoveThrough(neighborState)) {
                            // Step cost is the squared offset: 1 straight, 2 for an edge diagonal
                            // and 3 for a corner diagonal.
                            double tentativeG = current.gCost + current.pos.distSqr(neighbor);

                            PathNode neighborNode = allNodes.get(neighborKey);
                            if (neighborNode == null) {
                                neighborNode = new PathNode(neighbor, tentativeG, neighbor.distSqr(target));
                                neighborNode.parent = current;
                                allNodes.put(neighborKey, neighborNode);
                                openSet.add(neighborNode);
                            } else if (tentativeG < neighborNode.gCost) {
                                neighborNode.gCost = tentativeG;
                                neighborNode.fCost = tentativeG + neighborNode.hCost;
                                neighborNode.parent = current;
                            }
                        }
                    }
                }
            }
        }

        return path;
    }

    /**
     * Besides stone, deepslate and the listed ores, any block whose registry path contains "stone"
     * passes, for example "cobblestone" or "glowstone".
     */
    private boolean canMoveThrough(BlockState blockState) {
        Block block = blockState.getBlock();
        // Always allow moving through stone, deepslate and the known ores
        if (block == Blocks.STONE || block == Blocks.DEEPSLATE || VALID_ORE_BLOCKS.contains(block)) return true;
        // Non-vanilla stone-like blocks by path keyword
        return nameSaysStone(block);
    }

    /**
     * Each block's answer is computed from its registry path on first lookup and then served from
     * the static cache.
     */
    private static boolean nameSaysStone(Block block) {
        if (NAME_SAYS_STONE.containsKey(block)) return NAME_SAYS_STONE.getBoolean(block);
        ResourceLocation id = BuiltInRegistries.BLOCK.getKey(block);
        boolean out = id.getPath().contains("stone");
        NAME_SAYS_STONE.put(block, out);
        return out;
    }

    /**
     * Cached per block like nameSaysStone.
     */
    private static boolean nameSaysOre(Block block) {
        if (NAME_SAYS_ORE.containsKey(block)) return NAME_SAYS_ORE.getBoolean(block);
        ResourceLocation id = BuiltInRegistries.BLOCK.getKey(block);
        // Matches "ore" only as a whole underscore-separated word of the path, e.g. "ruby_ore",
        // not "core" or "store".
        boolean out = id.getPath().matches("(.*_)?ore(_.*)?");
        NAME_SAYS_ORE.put(block, out);
        return out;
    }

    /**
     * Teleports only onto a passable block; otherwise the worm stays put, and stuckCounter rises
     * in tick.
     */
    private void moveToPosition(BlockPos pos) {
        BlockState blockState = worm.level().getBlockState(pos);
        if (canMoveThrough(blockState)) {
            worm.setPos(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5);
        }
    }

    /**
     * On every 16th tick of the worm's tickCount, steps one block toward the ore on each axis by
     * the sign of the offset. For a worm at (0,0,0) and ore at (3,-1,0) the next block is
     * (1,-1,0). If that block is not passable, the move is handed to navigation.
     */
    private void directMoveWithPhasing() {
        if (worm.tickCount % 16 != 0) return;

        BlockPos wormPos = worm.blockPosition();
        double deltaX = targetOre.getX() - wormPos.getX();
        double deltaY = targetOre.getY() - wormPos.getY();
        double deltaZ = targetOre.getZ() - wormPos.getZ();

        int stepX = deltaX > 0 ? 1 : deltaX < 0 ? -1 : 0;
        int stepY = deltaY > 0 ? 1 : deltaY < 0 ? -1 : 0;
        int stepZ = deltaZ > 0 ? 1 : deltaZ < 0 ? -1 : 0;

        BlockPos nextPos = wormPos.offset(stepX, stepY, stepZ);
        BlockState nextBlockState = worm.level().getBlockState(nextPos);

        if (canMoveThrough(nextBlockState)) {
            worm.setPos(nextPos.getX() + 0.5, nextPos.getY() + 0.5, nextPos.getZ() + 0.5);
        } else {
            worm.getNavigation().moveTo(targetOre.getX() + 0.5, targetOre.getY() + 0.5, targetOre.getZ() + 0.5, 1.2);
        }
    }

    private void excludePosition(BlockPos pos) {
        excludedPositions.put(pos.asLong(), worm.level().getGameTime() + EXCLUSION_DURATION);
    }

    /**
     * Sweeps on the first call, once 200 ticks have passed, or when game time has gone below the
     * last sweep time; entries whose expiry is already past are removed.
     */
    private void cleanExpiredExclusions() {
        long currentTime = worm.level().getGameTime();
        if (lastExclusionSweep != Long.MIN_VALUE
                && currentTime - lastExclusionSweep < EXCLUSION_SWEEP_INTERVAL && currentTime >= lastExclusionSweep) return;
        lastExclusionSweep = currentTime;
        excludedPositions.values().removeIf(expiry -> expiry < currentTime);
    }

    private boolean isPositionExcluded(BlockPos pos) {
        // A missing entry reads as expiry 0, so the position is not excluded once game time is
        // positive.
        long expiry = excludedPositions.getOrDefault(pos.asLong(), 0L);
        return expiry > worm.level().getGameTime();
    }

    /**
     * Accepts a block if it is listed, if its path has "ore" as a whole word, or if it has any of
     * the eight vanilla ore tags.
     */
    private boolean isValidOre(BlockState blockState, BlockPos pos) {
        Block block = blockState.getBlock();
        if (VALID_ORE_BLOCKS.contains(block)) return true;
        // Non-vanilla ores by path keyword
        if (nameSaysOre(block)) return true;
        return blockState.is(BlockTags.COAL_ORES) || blockState.is(BlockTags.IRON_ORES) ||
                blockState.is(BlockTags.COPPER_ORES) || blockState.is(BlockTags.GOLD_ORES) ||
                blockState.is(BlockTags.REDSTONE_ORES) || blockState.is(BlockTags.LAPIS_ORES) ||
                blockState.is(BlockTags.DIAMOND_ORES) || blockState.is(BlockTags.EMERALD_ORES);
    }

    /**
     * Scans cube shells of growing radius r, from 0 to SEARCH_RANGE, and returns the closest hit
     * of the first shell that has one. That is not always the closest overall: in shell 2 a corner
     * at squared distance 12 beats a face block of shell 3 at 9. Excluded, air, non-ore and
     * out-of-range-hardness blocks are skipped.
     */
    private BlockPos findNearestOre() {
        BlockPos wormPos = worm.blockPosition();
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();

        for (int r = 0; r <= SEARCH_RANGE; r++) {
            BlockPos bestPos = null;
            double bestDistance = Double.MAX_VALUE;

            for (int x = -r; x <= r; x++) {
                for (int y = -r; y <= r; y++) {
                    boolean edge = Math.abs(x) == r || Math.abs(y) == r;
                    // Columns inside the shell (|x| and |y| below r) only need z=-r and z=r, and a
                    // step of 2r jumps from one to the other; at r=0 the step must be 1, since 0
                    // would never advance.
                    int zStep = (edge || r == 0) ? 1 : (r * 2);
                    for (int z = -r; z <= r; z += zStep) {
                        cursor.set(wormPos.getX() + x, wormPos.getY() + y, wormPos.getZ() + z);
                        if (isPositionExcluded(cursor)) continue;
                        BlockState blockState = worm.level().getBlockState(cursor);
                        if (blockState.isAir() || !isValidOre(blockState, cursor)) continue;
                        float hardness = blockState.getDestroySpeed(worm.level(), cursor);
                        // Negative hardness marks an unbreakable block.
                        if (hardness < 0 || hardness > 51.0F) continue;
                        double distance = wormPos.distSqr(cursor);
                        if (distance < bestDistance) {
                            bestDistance = distance;
                            // The cursor is mutated on every iteration, so the stored best needs
                            // an immutable copy.
                            bestPos = cursor.immutable();
                        }
                    }
                }
            }

            if (bestPos != null) return bestPos;
        }

        return null;
    }

    /**
     * Hardness times 20, clamped to 40..120 ticks: 3.0 gives 60, 1.5 gives 30 and is raised to 40,
     * and 10 gives 200 and is capped at 120.
     */
    private int getDevourTimeForOre(BlockState blockState, BlockPos pos) {
        float hardness = blockState.getDestroySpeed(worm.level(), pos);
        return Math.min(Math.max(40, (int)(hardness * 20)), 120);
    }

    /**
     * Scans the full cube, which is 343 blocks for radius 3; on equal distances the first one
     * found is kept, and null means no air was found.
     */
    private BlockPos findNearestAirBlock(BlockPos center, int radius) {
        BlockPos bestPos = null;
        double bestDistance = Double.MAX_VALUE;

        for (int x = -radius; x <= radius; x++) {
            for (int y = -radius; y <= radius; y++) {
                for (int z = -radius; z <= radius; z++) {
                    BlockPos pos = center.offset(x, y, z);
                    if (worm.level().getBlockState(pos).isAir()) {
                        double distance = center.distSqr(pos);
                        if (distance < bestDistance) {
                            bestDistance = distance;
                            bestPos = pos;
                        }
                    }
                }
            }
        }

        return bestPos;
    }

    private void devourOre() {
        if (targetOre == null) return;

        BlockState blockState = worm.level().getBlockState(targetOre);
        // Rechecked because the block may have changed since canContinueToUse last looked.
        if (!isValidOre(blockState, targetOre)) return;

        worm.addEatenOre(blockState.getBlock());

        // The replacement depends on whether the block's toString contains "deepslate".
        BlockState stoneState = blockState.getBlock().toString().contains("deepslate")
                ? Blocks.DEEPSLATE.defaultBlockState()
                : Blocks.STONE.defaultBlockState();

        // Flag 3 notifies neighbours and sends the change to clients.
        worm.level().setBlock(targetOre, stoneState, 3);
        worm.level().playSound(null, targetOre, SoundEvents.GENERIC_EAT, SoundSource.HOSTILE, 1.0F, 0.8F);
        worm.onOreDevoured();

        BlockPos nearestAirBlock = findNearestAirBlock(targetOre, 3);
        BlockPos landingPos = nearestAirBlock != null ? nearestAirBlock : targetOre.above();

        // The loop variable shadows the field, so each nearby worm returned within 2 blocks is
        // moved, not just this one. It is placed 0.5 up inside an air block, or 1.2 above the
        // block over the ore when no air was found.
        for (GemDevouringWormEntity worm : BeyonderUtil.getEntitiesNearby(this.worm, GemDevouringWormEntity.class, 2)) {
            worm.setPos(landingPos.getX() + 0.5, nearestAirBlock != null ? landingPos.getY() + 0.5 : landingPos.getY() + 1.2, landingPos.getZ() + 0.5);
            worm.setNoGravity(false);
        }

        // Loop scope has ended, so worm here is this goal's own worm again; this runs on the
        // server side only.
        if (!worm.level().isClientSide()) {
            worm.getPersistentData().putInt("wormCancelFallDistance", 20);
            worm.fallDistance = 0;
        }

        // Reset goal state; with no target the goal ends
        targetOre = null;
        devourTimer = 0;
        isDevouring = false;
        pathfindingTimer = 0;
        pathfindCooldown = 0;
        pathQueue.clear();
    }

    /**
     * Mutable so that a cheaper route can update costs and parent in place; fCost is the open-set
     * ordering key.
     */
    private static class PathNode {
        BlockPos pos;
        PathNode parent;
        double gCost;
        double hCost;
        double fCost;

        PathNode(BlockPos pos, double gCost, double hCost) {
            this.pos = pos;
            this.gCost = gCost;
            this.hCost = hCost;
            this.fCost = gCost + hCost;
        }
    }
}
