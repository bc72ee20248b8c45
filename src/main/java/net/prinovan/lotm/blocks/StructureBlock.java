package net.prinovan.lotm.blocks;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DirectionProperty;

import org.jetbrains.annotations.Nullable;

/**
 * A block that stands as several blocks at once. The pattern gives the layout: 1 marks the master
 * (the block the player places, which holds the station's state), 2 marks the other parts and 0
 * leaves a cell empty. Every part is this block; MASTER tells the master from the parts and FACING
 * turns the whole layout with the player who placed it.
 *
 * <p>Layouts by axis, all seen from the front of the structure (the side facing the player):
 * <ul>
 *   <li>XY: a wall; the pattern's rows go up from the last row, columns go to the right.</li>
 *   <li>XZ: a floor; rows go back from the first row, columns go to the right.</li>
 *   <li>XYZ: the three-dimensional pattern, indexed [layer up][row back][column right].</li>
 * </ul>
 * Placing the master places the parts; breaking any part breaks the whole structure.
 */
public abstract class StructureBlock extends BaseEntityBlock {
    /**
     * The way the master faces, away from the player who placed it; every part carries the same
     * value.
     */
    public static final DirectionProperty FACING = BlockStateProperties.HORIZONTAL_FACING;
    public static final BooleanProperty MASTER = BooleanProperty.create("master");

    /**
     * Any pattern value other than these two leaves the cell empty.
     */
    private static final int MASTER_CELL = 1;
    private static final int PART_CELL = 2;

    public enum structureAxis {
        XY, XZ, XYZ
    }

    /** Each part as {right, up, back} steps from the master, the master itself left out. */
    private final List<int[]> partOffsets = new ArrayList<>();

    /**
     * Only pattern is read for XY and XZ, and only pattern3d for XYZ; the other one can be null.
     */
    protected StructureBlock(Properties properties, int[][] pattern, int[][][] pattern3d, structureAxis axis) {
        super(properties);
        List<int[]> cells = new ArrayList<>();
        int[] master = null;
        if (axis == structureAxis.XYZ) {
            for (int layer = 0; layer < pattern3d.length; layer++) {
                for (int row = 0; row < pattern3d[layer].length; row++) {
                    for (int col = 0; col < pattern3d[layer][row].length; col++) {
                        // The 3D pattern is indexed [layer][row][column], which gives the offsets
                        // as right = column, up = layer and back = row.
                        master = addCell(cells, master, pattern3d[layer][row][col], col, layer, row);
                    }
                }
            }
        } else {
            for (int row = 0; row < pattern.length; row++) {
                for (int col = 0; col < pattern[row].length; col++) {
                    // In a wall the first row is the top one.
                    int up = axis == structureAxis.XY ? pattern.length - 1 - row : 0;
                    int back = axis == structureAxis.XZ ? row : 0;
                    master = addCell(cells, master, pattern[row][col], col, up, back);
                }
            }
        }
        // If the pattern holds more than one 1, the last one scanned is the master and the earlier
        // ones are left as empty cells.
        if (master == null) {
            throw new IllegalArgumentException("A structure pattern needs one master cell (1)");
        }
        for (int[] cell : cells) {
            // For example, a master at column 1, row 0 of a floor and a part at column 0, row 1
            // give the offset {-1, 0, 1}.
            partOffsets.add(new int[]{cell[0] - master[0], cell[1] - master[1], cell[2] - master[2]});
        }
    }

    /** Adds a part cell to cells, and returns the master cell (this one when it is the master). */
    private static int[] addCell(List<int[]> cells, int[] master, int value, int right, int up, int back) {
        // The master's own cell is never added to cells, so partOffsets never holds {0, 0, 0}.
        if (value == MASTER_CELL) {
            return new int[]{right, up, back};
        }
        if (value == PART_CELL) {
            cells.add(new int[]{right, up, back});
        }
        return master;
    }

    public static boolean isMaster(BlockState state) {
        // Checking hasProperty first makes the states of other blocks read as false instead of
        // throwing.
        return state.hasProperty(MASTER) && state.getValue(MASTER);
    }

    /** Where the part at the given offset stands, for a master at masterPos facing the given way. */
    private static BlockPos partPos(BlockPos masterPos, Direction facing, int[] offset) {
        // Seen from the front, where the player stood, right is the facing turned counter-clockwise.
        Direction right = facing.getCounterClockWise();
        // For example, facing north, right is west and back is south, away from the player.
        return masterPos.relative(right, offset[0]).above(offset[1]).relative(facing.getOpposite(), offset[2]);
    }

    /** The positions of the parts of a structure whose master stands at masterPos. */
    public List<BlockPos> partPositions(BlockPos masterPos, Direction facing) {
        // A new list is made on every call, so callers may add to it, as onRemove does.
        List<BlockPos> positions = new ArrayList<>(partOffsets.size());
        for (int[] offset : partOffsets) {
            positions.add(partPos(masterPos, facing, offset));
        }
        return positions;
    }

    /**
     * The master of the structure the block at pos belongs to: pos itself for a master, else the
     * master whose layout holds pos, or null when the part has lost its master.
     */
    @Nullable
    public BlockPos findMaster(Level level, BlockPos pos, BlockState state) {
        if (isMaster(state)) {
            return pos;
        }
        if (!state.hasProperty(FACING)) {
            return null;
        }
        Direction facing = state.getValue(FACING);
        for (int[] offset : partOffsets) {
            // Walks back from this part to where the master would stand if pos were that part.
            BlockPos candidate = pos.relative(facing.getCounterClockWise(), -offset[0]).below(offset[1]).relative(facing.getOpposite(), -offset[2]);
            BlockState there = level.getBlockState(candidate);
            // The facing has to match too, so the master of a neighbouring structure that is
            // turned another way is not taken for this one.
            if (there.is(this) && isMaster(there) && there.getValue(FACING) == facing) {
                return candidate;
            }
        }
        return null;
    }

    /** The structure goes down only where every one of its cells can be replaced. */
    @Nullable
    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // The block faces the player, the opposite of the direction the player looks.
        Direction facing = context.getHorizontalDirection().getOpposite();
        Level level = context.getLevel();
        for (BlockPos pos : partPositions(context.getClickedPos(), facing)) {
            // The clicked cell is checked by the placement itself; a single part that is blocked
            // or outside the build height cancels the whole structure.
            if (level.isOutsideBuildHeight(pos) || !level.getBlockState(pos).canBeReplaced()) {
                return null;
            }
        }
        return defaultBlockState().setValue(FACING, facing).setValue(MASTER, true);
    }

    @Override
    public void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
        super.onPlace(state, level, pos, oldState, movedByPiston);
        // Only a newly placed master builds its parts; a state change of a standing block (lit,
        // candles) runs onPlace too and must not.
        if (level.isClientSide() || !isMaster(state) || oldState.is(this)) {
            return;
        }
        // The parts copy every property of the master, FACING included, with only MASTER turned
        // off.
        BlockState part = state.setValue(MASTER, false);
        for (BlockPos partPos : partPositions(pos, state.getValue(FACING))) {
            // A part's own onPlace sees MASTER false and returns early, so placing parts does not
            // build further parts.
            level.setBlock(partPos, part, Block.UPDATE_ALL);
            // Only a StructureBlockEntity is linked to its master; any other entity at that spot
            // is left alone.
            if (level.getBlockEntity(partPos) instanceof StructureBlockEntity partEntity) {
                partEntity.setMaster(pos);
            }
        }
    }

    @Override
    public void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        // The master is looked up before the block entity goes, then the rest of the structure is
        // cleared; parts already gone (or replaced) are skipped, which ends the chain.
        BlockPos master = !newState.is(this) && !level.isClientSide() ? findMaster(level, pos, state) : null;
        super.onRemove(state, level, pos, newState, movedByPiston);
        if (master == null) {
            return;
        }
        // The level already holds newState at pos, so a master being removed is read from the old
        // state.
        BlockState masterState = master.equals(pos) ? state : level.getBlockState(master);
        List<BlockPos> structure = partPositions(master, masterState.getValue(FACING));
        // Adding the master here means breaking any part also clears the master.
        structure.add(master);
        for (BlockPos other : structure) {
            // Each block set to air runs its own onRemove; the nested calls skip cells that are
            // already air, so the clearing stops.
            if (!other.equals(pos) && level.getBlockState(other).is(this)) {
                level.setBlock(other, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
            }
        }
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, MASTER);
    }
}
