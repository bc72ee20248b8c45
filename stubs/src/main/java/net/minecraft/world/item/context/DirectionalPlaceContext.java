// Stand-in for the host's net.minecraft.world.item.context.DirectionalPlaceContext: a placement at a position facing a
// given direction, with no player.
package net.minecraft.world.item.context;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

public class DirectionalPlaceContext extends BlockPlaceContext {
    private final Direction direction;

    public DirectionalPlaceContext(Level level, BlockPos pos, Direction direction, ItemStack stack, Direction face) {
        super(level, null, InteractionHand.MAIN_HAND, stack, new BlockHitResult(Vec3.atBottomCenterOf(pos), face, pos, false));
        this.direction = direction;
    }

    @Override
    public BlockPos getClickedPos() {
        return getHitResult().getBlockPos();
    }

    @Override
    public boolean canPlace() {
        // Uses the plain replaceable check; the game passes this context, so blocks such as slabs
        // can judge by the held item.
        return getLevel().getBlockState(getHitResult().getBlockPos()).canBeReplaced();
    }

    @Override
    public Direction getHorizontalDirection() {
        return direction == Direction.UP || direction == Direction.DOWN ? Direction.NORTH : direction;
    }
}
