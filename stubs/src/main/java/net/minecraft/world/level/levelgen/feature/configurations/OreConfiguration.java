// Stand-in for the host's net.minecraft.world.level.levelgen.feature.configurations.OreConfiguration: what an ore vein replaces, with what, and how big.
package net.minecraft.world.level.levelgen.feature.configurations;

import java.util.List;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.templatesystem.RuleTest;

public class OreConfiguration implements FeatureConfiguration {
    public final List<TargetBlockState> targetStates;
    public final int size;
    public final float discardChanceOnAirExposure;

    /**
     * No range checks here; Minecraft's codec limits size to 0..64 and the discard chance to 0..1.
     */
    public OreConfiguration(List<TargetBlockState> targets, int size, float discardChance) {
        this.targetStates = List.copyOf(targets);
        this.size = size;
        this.discardChanceOnAirExposure = discardChance;
    }

    public OreConfiguration(List<TargetBlockState> targets, int size) {
        this(targets, size, 0.0F);
    }

    public static TargetBlockState target(RuleTest target, BlockState state) {
        return new TargetBlockState(target, state);
    }

    public static class TargetBlockState {
        public final RuleTest target;
        public final BlockState state;

        TargetBlockState(RuleTest target, BlockState state) {
            this.target = target;
            this.state = state;
        }
    }
}
