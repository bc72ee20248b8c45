// Stand-in for the host's net.minecraft.world.level.material.FluidState: one state of a fluid (its property values); asks its fluid for amount and behaviour.
package net.minecraft.world.level.material;

import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateHolder;
import net.minecraft.world.level.block.state.properties.Property;

public final class FluidState extends StateHolder<Fluid, FluidState> {
    public FluidState(Fluid owner, Map<Property<?>, Comparable<?>> values) {
        super(owner, values);
    }

    public Fluid getType() {
        return owner;
    }

    public boolean isSource() {
        return owner.isSource(this);
    }

    public boolean isEmpty() {
        return owner.isEmpty();
    }

    public int getAmount() {
        return owner.getAmount(this);
    }

    public float getOwnHeight() {
        return owner.getOwnHeight(this);
    }

    public float getHeight(net.minecraft.world.level.BlockGetter level, BlockPos pos) {
        return owner.getHeight(this, level, pos);
    }

    public boolean isSourceOfType(Fluid fluid) {
        return owner == fluid && owner.isSource(this);
    }

    public boolean is(Fluid other) {
        return owner == other;
    }

    public boolean is(TagKey<Fluid> tag) {
        return owner.is(tag);
    }

    public Holder<Fluid> holder() {
        return owner.builtInRegistryHolder();
    }

    public BlockState createLegacyBlock() {
        return owner.legacyBlock(this);
    }

    public void tick(Level level, BlockPos pos) {
        owner.tick(level, pos, this);
    }

    public void animateTick(Level level, BlockPos pos, RandomSource random) {
        owner.runAnimateTick(level, pos, this, random);
    }
}
