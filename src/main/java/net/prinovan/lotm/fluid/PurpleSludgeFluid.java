package net.prinovan.lotm.fluid;

import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;
import net.neoforged.neoforge.fluids.BaseFlowingFluid;

/**
 * The sludge Decay Control raises: an ordinary flowing fluid, whose weight and light come from
 * its fluid type. Source blocks are full; flowing blocks carry their level in LEVEL.
 */
public abstract class PurpleSludgeFluid extends BaseFlowingFluid {

    protected PurpleSludgeFluid(Properties properties) {
        super(properties);
    }

    public static class Flowing extends PurpleSludgeFluid {
        public Flowing(Properties properties) {
            super(properties);
            // A fresh flowing block starts one step below a full block.
            registerDefaultState(getStateDefinition().any().setValue(LEVEL, 7));
        }

        @Override
        protected void createFluidStateDefinition(StateDefinition.Builder<Fluid, FluidState> builder) {
            // This runs inside the super constructor, before the registerDefaultState call, so
            // LEVEL already exists when the default is set.
            super.createFluidStateDefinition(builder);
            // Without LEVEL in the definition, the setValue and getValue calls on it would fail
            // with an unknown-property error.
            builder.add(LEVEL);
        }

        @Override
        public int getAmount(FluidState state) {
            // LEVEL runs 1 to 8, so a flowing block reports between one and eight eighths.
            return state.getValue(LEVEL);
        }

        @Override
        public boolean isSource(FluidState state) {
            return false;
        }
    }

    public static class Source extends PurpleSludgeFluid {
        public Source(Properties properties) {
            super(properties);
        }

        @Override
        public int getAmount(FluidState state) {
            // A source never carries LEVEL, since Source does not add it, and always counts as a
            // full 8.
            return 8;
        }

        @Override
        public boolean isSource(FluidState state) {
            return true;
        }
    }
}
