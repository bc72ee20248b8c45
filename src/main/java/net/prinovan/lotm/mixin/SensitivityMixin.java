/*
 * Scales the player's mouse-turn value by a client-side sensitivity multiplier, or zeroes it while
 * the stolen-thoughts state is locked.
 */
package net.prinovan.lotm.mixin;

import net.minecraft.client.MouseHandler;
import net.prinovan.lotm.util.ClientData.ClientSensitivityData;
import net.prinovan.lotm.util.MarauderClientData.ClientThoughtsStolenData;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

@Mixin(MouseHandler.class)
public class SensitivityMixin {
    @ModifyVariable(method = "turnPlayer", at = @At("STORE"), ordinal = 0)
    private double modifySensitivity(double original) {
        // The lock is checked first, so it overrides any multiplier.
        if (ClientThoughtsStolenData.isLocked()) {
            return 0.0;
        }
        // For example, 0.8 with a multiplier of 0.5 becomes 0.4.
        return original *  ClientSensitivityData.getSensitivityMultiplier();
    }
}
