/*
 * Clears the target that NearestAttackableTargetGoal has just found whenever that entity carries
 * the "psychologicalinvisibility" tag, so mobs using this goal never pick it.
 */
package net.prinovan.lotm.mixin;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(NearestAttackableTargetGoal.class)
public class NearestAttackableTargetGoalMixin {

    @Shadow protected LivingEntity target;

    @Inject(method = "findTarget", at = @At("RETURN"))
    private void onFindTarget(CallbackInfo ci) {
        // Runs after findTarget has set the shadowed field. Nulling it leaves the goal with no
        // target this search.
        if (target != null && target.getTags().contains("psychologicalinvisibility")) {
            target = null;
        }
    }
}
