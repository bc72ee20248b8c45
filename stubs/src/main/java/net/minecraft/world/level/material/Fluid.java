// Stand-in for the host's net.minecraft.world.level.material.Fluid: a fluid type (empty, water, lava, or a mod's) with its state definition and default state.
package net.minecraft.world.level.material;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;

public abstract class Fluid {
    protected final StateDefinition<Fluid, FluidState> stateDefinition;
    private FluidState defaultFluidState;

    protected Fluid() {
        StateDefinition.Builder<Fluid, FluidState> builder = new StateDefinition.Builder<>(this);
        createFluidStateDefinition(builder);
        this.stateDefinition = builder.create(Fluid::defaultFluidState, FluidState::new);
        registerDefaultState(stateDefinition.any());
    }

    protected void createFluidStateDefinition(StateDefinition.Builder<Fluid, FluidState> builder) {
    }

    public StateDefinition<Fluid, FluidState> getStateDefinition() {
        return stateDefinition;
    }

    protected final void registerDefaultState(FluidState state) {
        this.defaultFluidState = state;
    }

    public final FluidState defaultFluidState() {
        return defaultFluidState;
    }

    public abstract boolean isSource(FluidState state);

    public abstract int getAmount(FluidState state);

    /**
     * Minecraft's Fluid leaves this abstract, but here every fluid gets amount / 9 by default, so
     * a source with amount 8 is about 0.89 high.
     */
    public float getOwnHeight(FluidState state) {
        return getAmount(state) / 9.0F;
    }

    /** Runs when the fluid's scheduled update comes; a plain fluid does not spread. */
    public void tick(Level level, BlockPos pos, FluidState state) {
    }

    protected void animateTick(Level level, BlockPos pos, FluidState state, RandomSource random) {
    }

    protected ParticleOptions getDripParticle() {
        return null;
    }

    public boolean isEmpty() {
        return false;
    }

    public boolean isSame(Fluid other) {
        return other == this;
    }

    public boolean is(TagKey<Fluid> tag) {
        return builtInRegistryHolder().is(tag);
    }

    public Holder<Fluid> builtInRegistryHolder() {
        return BuiltInRegistries.FLUID.wrapAsHolder(this);
    }

    /** The block that holds this fluid state in the world. */
    protected abstract BlockState createLegacyBlock(FluidState state);

    BlockState legacyBlock(FluidState state) {
        return createLegacyBlock(state);
    }

    @Override
    public String toString() {
        net.minecraft.resources.ResourceLocation id = BuiltInRegistries.FLUID.getKey(this);
        return id != null ? id.toString() : getClass().getSimpleName();
    }
}
