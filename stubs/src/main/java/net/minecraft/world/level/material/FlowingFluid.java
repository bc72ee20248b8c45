// Stand-in for the host's net.minecraft.world.level.material.FlowingFluid: a fluid with a source form and a flowing form (LEVEL 1-8, FALLING).
package net.minecraft.world.level.material;

import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

public abstract class FlowingFluid extends Fluid {
    public static final BooleanProperty FALLING = BlockStateProperties.FALLING;
    public static final IntegerProperty LEVEL = BlockStateProperties.LEVEL_FLOWING;

    /**
     * Nothing spreads here because tick stays empty; in the game flowing fluids spread on tick.
     */
    public abstract Fluid getFlowing();

    public abstract Fluid getSource();

    @Override
    protected void createFluidStateDefinition(StateDefinition.Builder<Fluid, FluidState> builder) {
        builder.add(FALLING);
    }

    public FluidState getSource(boolean falling) {
        return getSource().defaultFluidState().setValue(FALLING, falling);
    }

    public FluidState getFlowing(int amount, boolean falling) {
        return getFlowing().defaultFluidState().setValue(LEVEL, amount).setValue(FALLING, falling);
    }

    @Override
    public boolean isSame(Fluid other) {
        return other == getSource() || other == getFlowing();
    }

    /** The liquid block LEVEL for a fluid state: 0 for a source, 8 - amount for flowing, +8 when falling. */
    protected static int getLegacyLevel(FluidState state) {
        if (state.isSource()) return 0;
        return 8 - Math.min(state.getAmount(), 8) + (state.hasProperty(FALLING) && state.getValue(FALLING) ? 8 : 0);
    }
}
