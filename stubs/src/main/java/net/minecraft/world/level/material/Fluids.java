// Stand-in for the host's net.minecraft.world.level.material.Fluids: the game's fluids, registered in BuiltInRegistries.FLUID.
package net.minecraft.world.level.material;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;

public class Fluids {
    public static final Fluid EMPTY = register("empty", new EmptyFluid());
    public static final FlowingFluid FLOWING_WATER = register("flowing_water", new PlainFlowing(true));
    public static final FlowingFluid WATER = register("water", new PlainSource(true));
    public static final FlowingFluid FLOWING_LAVA = register("flowing_lava", new PlainFlowing(false));
    public static final FlowingFluid LAVA = register("lava", new PlainSource(false));

    private static <T extends Fluid> T register(String id, T fluid) {
        return Registry.register(BuiltInRegistries.FLUID, ResourceLocation.withDefaultNamespace(id), fluid);
    }

    static final class EmptyFluid extends Fluid {
        @Override
        public boolean isEmpty() {
            return true;
        }

        @Override
        public boolean isSource(FluidState state) {
            return false;
        }

        @Override
        public int getAmount(FluidState state) {
            return 0;
        }

        @Override
        protected BlockState createLegacyBlock(FluidState state) {
            return Blocks.AIR.defaultBlockState();
        }
    }

    /** Water and lava: the source (amount 8) and flowing (LEVEL) forms of one liquid. */
    abstract static class Plain extends FlowingFluid {
        private final boolean water;

        Plain(boolean water) {
            this.water = water;
        }

        @Override
        public Fluid getFlowing() {
            return water ? FLOWING_WATER : FLOWING_LAVA;
        }

        @Override
        public Fluid getSource() {
            return water ? WATER : LAVA;
        }

        @Override
        protected BlockState createLegacyBlock(FluidState state) {
            BlockState block = (water ? Blocks.WATER : Blocks.LAVA).defaultBlockState();
            return block.setValue(LiquidBlock.LEVEL, getLegacyLevel(state));
        }
    }

    static final class PlainSource extends Plain {
        PlainSource(boolean water) {
            super(water);
        }

        @Override
        public boolean isSource(FluidState state) {
            return true;
        }

        @Override
        public int getAmount(FluidState state) {
            return 8;
        }
    }

    /**
     * Neither form here overrides tick, so water and lava never spread or drain in this stub,
     * unlike Minecraft's flowing fluids, which spread on their scheduled ticks.
     */
    static final class PlainFlowing extends Plain {
        PlainFlowing(boolean water) {
            super(water);
            registerDefaultState(getStateDefinition().any().setValue(LEVEL, 7));
        }

        @Override
        protected void createFluidStateDefinition(StateDefinition.Builder<Fluid, FluidState> builder) {
            super.createFluidStateDefinition(builder);
            builder.add(LEVEL);
        }

        @Override
        public boolean isSource(FluidState state) {
            return false;
        }

        @Override
        public int getAmount(FluidState state) {
            return state.getValue(LEVEL);
        }
    }
}
