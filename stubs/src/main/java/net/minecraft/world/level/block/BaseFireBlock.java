// Stand-in for the host's net.minecraft.world.level.block.BaseFireBlock: fire; places on air and picks soul fire over soul blocks.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.Shapes;

public class BaseFireBlock extends Block {
    protected final float fireDamage;

    public BaseFireBlock(Properties properties, float fireDamage) {
        super(properties);
        this.fireDamage = fireDamage;
    }

    /** Soul fire above soul sand or soul soil, plain fire elsewhere. */
    public static BlockState getState(BlockGetter level, BlockPos pos) {
        BlockState below = level.getBlockState(pos.below());
        // Vanilla tests the soul fire base block tag and shapes plain fire to its burnable sides.
        if (below.is(Blocks.SOUL_SAND) || below.is(Blocks.SOUL_SOIL)) return Blocks.SOUL_FIRE.defaultBlockState();
        return Blocks.FIRE.defaultBlockState();
    }

    /** Fire can go where there is air and a solid block to burn on below. */
    public static boolean canBePlacedAt(Level level, BlockPos pos, Direction direction) {
        if (!level.getBlockState(pos).isAir()) return false;
        BlockPos below = pos.below();
        return level.getBlockState(below).isFaceSturdy(level, below, Direction.UP);
    }

    @Override
    public net.minecraft.world.phys.shapes.VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, net.minecraft.world.phys.shapes.CollisionContext context) {
        return Shapes.empty();
    }
}
