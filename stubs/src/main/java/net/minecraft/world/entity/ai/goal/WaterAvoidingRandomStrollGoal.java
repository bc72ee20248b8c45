// Stand-in for the host's net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal: a random stroll that, in water, heads out of it.
package net.minecraft.world.entity.ai.goal;

import javax.annotation.Nullable;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.phys.Vec3;

public class WaterAvoidingRandomStrollGoal extends RandomStrollGoal {
    public static final float PROBABILITY = 0.001F;
    protected final float probability;

    public WaterAvoidingRandomStrollGoal(PathfinderMob mob, double speedModifier) {
        this(mob, speedModifier, PROBABILITY);
    }

    public WaterAvoidingRandomStrollGoal(PathfinderMob mob, double speedModifier, float probability) {
        super(mob, speedModifier);
        this.probability = probability;
    }

    @Override
    @Nullable
    protected Vec3 getPosition() {
        // This stub ignores probability, which the real goal reads when on land.
        Vec3 pos = super.getPosition();
        if (pos != null && mob.isInWaterOrBubble()) {
            // Out of water: keep the spot only if it is dry.
            return mob.level().getFluidState(net.minecraft.core.BlockPos.containing(pos)).isEmpty() ? pos : null;
        }
        return pos;
    }
}
