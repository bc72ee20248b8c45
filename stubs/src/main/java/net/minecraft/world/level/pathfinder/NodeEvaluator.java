// Stand-in for the host's net.minecraft.world.level.pathfinder.NodeEvaluator: judges block cells for a mob's pathfinding, sized to the mob.
package net.minecraft.world.level.pathfinder;

import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.PathNavigationRegion;
import net.minecraft.world.level.block.state.BlockState;

public abstract class NodeEvaluator {
    protected PathNavigationRegion currentContext;
    protected Mob mob;
    protected int entityWidth;
    protected int entityHeight;
    protected int entityDepth;

    /** Takes the region and the mob's size (rounded up to whole blocks) for the search to come. */
    public void prepare(PathNavigationRegion level, Mob mob) {
        this.currentContext = level;
        this.mob = mob;
        this.entityWidth = Mth.floor(mob.getBbWidth() + 1.0F);
        this.entityHeight = Mth.floor(mob.getBbHeight() + 1.0F);
        this.entityDepth = Mth.floor(mob.getBbWidth() + 1.0F);
    }

    /** How the cell at x, y, z counts: blocked by a solid block, water, lava, fire, or open. */
    public PathType getPathType(PathNavigationRegion level, int x, int y, int z) {
        // The game's NodeEvaluator leaves this abstract for each evaluator; this stub judges the
        // cell by air, fluid, fire and collision.
        BlockState state = level.getBlockState(new BlockPos(x, y, z));
        if (state.isAir()) return PathType.OPEN;
        if (!state.getFluidState().isEmpty()) {
            return state.getFluidState().getType() == net.minecraft.world.level.material.Fluids.LAVA
                    || state.getFluidState().getType() == net.minecraft.world.level.material.Fluids.FLOWING_LAVA ? PathType.LAVA : PathType.WATER;
        }
        if (state.getBlock() instanceof net.minecraft.world.level.block.BaseFireBlock) return PathType.DAMAGE_FIRE;
        return state.getCollisionShape(level, new BlockPos(x, y, z)).isEmpty() ? PathType.OPEN : PathType.BLOCKED;
    }
}
