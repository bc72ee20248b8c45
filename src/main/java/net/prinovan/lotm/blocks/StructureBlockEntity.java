package net.prinovan.lotm.blocks;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The block entity every cell of a StructureBlock carries. The station's inventory and progress
 * live on the master's; the parts hand their work to it through getMasterPos. A part remembers
 * its master (told when the structure is built, saved with it), so it still knows it is a part
 * while the structure is being taken down.
 */
public abstract class StructureBlockEntity extends BlockEntity {
    /**
     * Set by setMaster when the structure is built and saved with it, so a part still knows its
     * master after its neighbours are gone.
     */
    @Nullable
    private BlockPos master;

    protected StructureBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    void setMaster(BlockPos master) {
        // Stored as an immutable copy, so a mutable position handed in cannot later move the
        // remembered master.
        this.master = master.immutable();
        setChanged();
    }

    /**
     * The master of the structure the cell at pos belongs to: pos itself for the master; for this
     * part, the master it remembers; else the master found from the block states around it, or pos
     * when none is found.
     */
    public BlockPos getMasterPos(BlockPos pos) {
        boolean self = pos.equals(worldPosition);
        // A position other than this cell is read from the level. Without a level there is no
        // state, and the position counts as its own master.
        BlockState state = self ? getBlockState() : level == null ? null : level.getBlockState(pos);
        if (state == null || StructureBlock.isMaster(state)) {
            return pos;
        }
        // The remembered master answers only for this cell's own position; other positions are
        // always looked up.
        if (self && master != null) {
            return master;
        }
        BlockPos found = state.getBlock() instanceof StructureBlock block ? block.findMaster(level, pos, state) : null;
        // Only a lookup for this cell's own position is kept, so the next call returns it without
        // searching.
        if (self && found != null) {
            master = found;
        }
        return found == null ? pos : found;
    }

    /** A part left without its master (set by hand, or half broken) takes itself away. */
    public void tick(Level level, BlockPos pos, BlockState state) {
        // Runs on the server only. A part whose block is no longer a StructureBlock is left alone.
        if (level.isClientSide() || !(state.getBlock() instanceof StructureBlock block)) {
            return;
        }
        if (block.findMaster(level, pos, state) == null) {
            level.setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
        }
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        if (master != null) {
            // Written as the position's packed long. When the key is absent, loadAdditional reads
            // the master back as null.
            tag.putLong("structureMaster", master.asLong());
        }
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        master = tag.contains("structureMaster") ? BlockPos.of(tag.getLong("structureMaster")) : null;
    }
}
