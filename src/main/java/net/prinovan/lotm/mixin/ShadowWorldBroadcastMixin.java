/*
 * Makes an entity's broadcastToPlayer check report false when ShadowWorld.separated says the
 * entity and the viewing player are apart, so that viewer is not sent the entity.
 */
package net.prinovan.lotm.mixin;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.prinovan.lotm.util.ShadowWorld;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(Entity.class)
public abstract class ShadowWorldBroadcastMixin {

    @Inject(method = "broadcastToPlayer", at = @At("HEAD"), cancellable = true)
    private void lotm$hiddenAcrossTheShadow(ServerPlayer viewer, CallbackInfoReturnable<Boolean> cir) {
        // Setting a return value at HEAD skips the vanilla visibility logic entirely for separated
        // pairs.
        if (ShadowWorld.separated((Entity) (Object) this, viewer)) {
            cir.setReturnValue(false);
        }
    }
}
