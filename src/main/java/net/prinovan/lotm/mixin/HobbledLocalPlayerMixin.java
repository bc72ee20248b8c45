/*
 * Keeps the local player from sprinting while it has the Hobbled effect. One hook refuses new
 * sprints, and the other ends a sprint already under way at each AI step.
 */
package net.prinovan.lotm.mixin;

import net.minecraft.client.player.LocalPlayer;
import net.prinovan.lotm.util.effect.ModEffects;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Client-side Hobbled handling: the local player can't start sprinting and stops sprinting while
 * the effect is active.
 */
@Mixin(LocalPlayer.class)
public abstract class HobbledLocalPlayerMixin {
    /**
     * Cancelling with false stops any sprint from starting, whatever the original check would have
     * decided.
     */
    @Inject(method = "canStartSprinting", at = @At("HEAD"), cancellable = true)
    private void lotm$hobbledCannotStartSprinting(CallbackInfoReturnable<Boolean> cir) {
        if (((LocalPlayer) (Object) this).hasEffect(ModEffects.HOBBLED)) {
            cir.setReturnValue(false);
        }
    }

    @Inject(method = "aiStep", at = @At("HEAD"))
    private void lotm$hobbledStopsSprinting(CallbackInfo ci) {
        LocalPlayer self = (LocalPlayer) (Object) this;
        // Checked at the head of every aiStep, so a sprint begun before the effect landed ends on
        // the next step.
        if (self.isSprinting() && self.hasEffect(ModEffects.HOBBLED)) {
            self.setSprinting(false);
        }
    }
}
