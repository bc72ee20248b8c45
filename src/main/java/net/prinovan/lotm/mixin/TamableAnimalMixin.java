/*
 * Replaces the death of a tamed animal that has an owner and is flagged black in
 * ClientBlackTextureData. Such an animal is removed as killed after an entity event is broadcast,
 * instead of running the vanilla die logic.
 */
package net.prinovan.lotm.mixin;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.TamableAnimal;
import net.prinovan.lotm.util.ClientData.ClientBlackTextureData;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(TamableAnimal.class)
public class TamableAnimalMixin {

    @Inject(method = "die", at = @At("HEAD"), cancellable = true)
    private void suppressTamedDeathMessage(DamageSource pDamageSource, CallbackInfo ci) {
        TamableAnimal tamable = (TamableAnimal)(Object) this;
        // All three conditions are needed. Untamed or ownerless animals, and any without the flag,
        // die normally.
        if (ClientBlackTextureData.getBlack(tamable.getUUID()) && tamable.isTame() && tamable.getOwner() != null) {
            // Broadcasting event 3 to clients keeps the client side informed, because the vanilla
            // die call that would do so is skipped.
            tamable.level().broadcastEntityEvent(tamable, (byte) 3);
            tamable.remove(Entity.RemovalReason.KILLED);
            // Skipping die also skips everything vanilla does there, such as the death message
            // sent to the owner.
            ci.cancel();
        }
    }
}
