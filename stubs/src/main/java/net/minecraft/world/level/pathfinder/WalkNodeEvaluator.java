// Stand-in for the host's net.minecraft.world.level.pathfinder.WalkNodeEvaluator: judges cells for a walking mob: it needs open space above solid ground.
package net.minecraft.world.level.pathfinder;

import net.minecraft.world.level.PathNavigationRegion;

public class WalkNodeEvaluator extends NodeEvaluator {
    /** Open cells over a solid cell are walkable. */
    @Override
    public PathType getPathType(PathNavigationRegion level, int x, int y, int z) {
        PathType here = super.getPathType(level, x, y, z);
        // The game's walking rules check far more than this.
        if (here == PathType.OPEN && y > level.getMinBuildHeight() && super.getPathType(level, x, y - 1, z) == PathType.BLOCKED) {
            return PathType.WALKABLE;
        }
        return here;
    }
}
