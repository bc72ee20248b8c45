/*
 * Hooks the start of Player.actuallyHurt to fire the mod's LivingHurtEvent. It passes the top
 * DamageContainer, read through LivingEntityHurtEventAccessor, and the callback info, so the event
 * can cancel the hurt.
 */
package net.prinovan.lotm.mixin;

import java.util.Stack;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.common.damagesource.DamageContainer;
import net.prinovan.lotm.events.LivingHurtEvent;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Player.class)
public abstract class PlayerHurtEventMixin {

    @Inject(method = "actuallyHurt", at = @At("HEAD"), cancellable = true)
    private void lotm$livingHurtEvent(DamageSource source, float amount, CallbackInfo ci) {
        Stack<DamageContainer> containers = ((LivingEntityHurtEventAccessor) this).lotm$getDamageContainers();
        // Uses the most recently pushed container. If the stack is missing or empty, it falls back
        // to null, which the event receives as-is.
        DamageContainer container = containers != null && !containers.isEmpty() ? containers.peek() : null;
        LivingHurtEvent.fire((LivingEntity) (Object) this, source, container, ci);
    }
}
