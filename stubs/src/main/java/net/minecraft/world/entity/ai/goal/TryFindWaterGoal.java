// Stand-in for the host's net.minecraft.world.entity.ai.goal.TryFindWaterGoal: a mob on dry ground walks to water within a few blocks.
package net.minecraft.world.entity.ai.goal;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.material.Fluids;

public class TryFindWaterGoal extends Goal {
    private final PathfinderMob mob;

    public TryFindWaterGoal(PathfinderMob mob) {
        this.mob = mob;
    }

    @Override
    public boolean canUse() {
        return mob.onGround() && !mob.isInWater();
    }

    @Override
    public void start() {
        BlockPos origin = mob.blockPosition();
        for (int dx = -2; dx <= 2; dx++) {
            for (int dy = -1; dy <= 1; dy++) {
                for (int dz = -2; dz <= 2; dz++) {
                    BlockPos pos = origin.offset(dx, dy, dz);
                    net.minecraft.world.level.material.FluidState fluid = mob.level().getFluidState(pos);
                    if (fluid.is(FluidTags.WATER) || fluid.is(Fluids.WATER) || fluid.is(Fluids.FLOWING_WATER)) {
                        // This sets the move control directly; the game's goal asks the navigation
                        // to move there instead.
                        mob.getMoveControl().setWantedPosition(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, 1.0);
                        return;
                    }
                }
            }
        }
    }
}
