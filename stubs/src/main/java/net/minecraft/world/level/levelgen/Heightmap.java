// Stand-in for the host's net.minecraft.world.level.levelgen.Heightmap: heightmap kinds; a height is one above the top block that counts for the kind.
package net.minecraft.world.level.levelgen;

import java.util.function.Predicate;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.block.state.BlockState;

public class Heightmap {
    public enum Types {
        WORLD_SURFACE_WG(s -> !s.isAir()),
        WORLD_SURFACE(s -> !s.isAir()),
        OCEAN_FLOOR_WG(Heightmap::blocksMotion),
        OCEAN_FLOOR(Heightmap::blocksMotion),
        MOTION_BLOCKING(s -> blocksMotion(s) || !s.getFluidState().isEmpty()),
        MOTION_BLOCKING_NO_LEAVES(s -> (blocksMotion(s) || !s.getFluidState().isEmpty()) && !s.is(BlockTags.LEAVES));

        private final Predicate<BlockState> isOpaque;

        Types(Predicate<BlockState> isOpaque) {
            this.isOpaque = isOpaque;
        }

        /** Whether the state counts as the top for this kind. */
        public Predicate<BlockState> isOpaque() {
            return isOpaque;
        }
    }

    static boolean blocksMotion(BlockState state) {
        return state.blocksMotion();
    }
}
