// Stand-in for the host's net.minecraft.world.level.block.BedBlock: a two-block bed (head and foot) facing a horizontal way.
package net.minecraft.world.level.block;

import net.minecraft.world.item.DyeColor;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;

public class BedBlock extends HorizontalDirectionalBlock {
    public static final EnumProperty<BedPart> PART = BlockStateProperties.BED_PART;
    public static final BooleanProperty OCCUPIED = BlockStateProperties.OCCUPIED;
    private final DyeColor color;

    public BedBlock(DyeColor color, Properties properties) {
        super(properties);
        this.color = color;
        registerDefaultState(stateDefinition.any().setValue(PART, BedPart.FOOT).setValue(OCCUPIED, false));
    }

    /**
     * Where an entity getting out of a bed can stand: first the cells beside the bed on the side the
     * given way faces, then all around it, then on top; a cell fits when it stands on a sturdy block
     * and it and the one above hold no collision.
     */
    public static java.util.Optional<net.minecraft.world.phys.Vec3> findStandUpPosition(net.minecraft.world.entity.EntityType<?> type,
            net.minecraft.world.level.CollisionGetter level, net.minecraft.core.BlockPos pos, net.minecraft.core.Direction facing, float yRot) {
        // The type and yRot are ignored and only full-block clearance is tested; vanilla sizes the
        // check to the entity and uses yRot to pick which side comes first.
        java.util.List<net.minecraft.core.BlockPos> candidates = new java.util.ArrayList<>();
        net.minecraft.core.Direction side = facing.getClockWise();
        candidates.add(pos.relative(side));
        candidates.add(pos.relative(side.getOpposite()));
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                if (dx != 0 || dz != 0) candidates.add(pos.offset(dx, 0, dz));
            }
        }
        candidates.add(pos.above());
        for (net.minecraft.core.BlockPos c : candidates) {
            net.minecraft.core.BlockPos below = c.below();
            if (!level.getBlockState(below).isFaceSturdy(level, below, net.minecraft.core.Direction.UP)) continue;
            if (!level.getBlockState(c).getCollisionShape(level, c).isEmpty()) continue;
            if (!level.getBlockState(c.above()).getCollisionShape(level, c.above()).isEmpty()) continue;
            return java.util.Optional.of(net.minecraft.world.phys.Vec3.atBottomCenterOf(c));
        }
        return java.util.Optional.empty();
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, PART, OCCUPIED);
    }
}
