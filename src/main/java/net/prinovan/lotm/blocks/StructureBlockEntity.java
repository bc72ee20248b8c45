package net.prinovan.lotm.blocks;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The block entity every cell of a StructureBlock carries. The station's inventory and progress
 * live on the master's; the parts hand their work to it through getMasterPos.
 */
public abstract class StructureBlockEntity extends BlockEntity {

    protected StructureBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    /**
     * The master of the structure this cell belongs to, found from the block states around it;
     * the given position itself when this is the master or when no master is found.
     */
    public BlockPos getMasterPos(BlockPos pos) {
        if (level == null || !(getBlockState().getBlock() instanceof StructureBlock block)) {
            return pos;
        }
        BlockPos master = block.findMaster(level, pos, level.getBlockState(pos));
        return master == null ? pos : master;
    }

    /** A part left without its master (set by hand, or half broken) takes itself away. */
    public void tick(Level level, BlockPos pos, BlockState state) {
        if (level.isClientSide() || !(state.getBlock() instanceof StructureBlock block)) {
            return;
        }
        if (block.findMaster(level, pos, state) == null) {
            level.setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
        }
    }
}
