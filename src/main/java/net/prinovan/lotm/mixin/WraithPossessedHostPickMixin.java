/*
 * On the client, makes living entities that are marked as possessed hosts in
 * ClientPossessedHostData report themselves as not pickable. Unless the local player is sneaking,
 * aiming passes through them.
 */
package net.prinovan.lotm.mixin;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.prinovan.lotm.util.ClientData.ClientPossessedHostData;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(LivingEntity.class)
public abstract class WraithPossessedHostPickMixin {

    @Inject(method = "isPickable", at = @At("HEAD"), cancellable = true)
    private void lotm$possessedHostIsAimedThrough(CallbackInfoReturnable<Boolean> cir) {
        LivingEntity self = (LivingEntity)(Object) this;
        // Limited to the client side, because ClientPossessedHostData is client-held state. The
        // server's picking is unchanged.
        if (self.level().isClientSide() && ClientPossessedHostData.isPossessedHost(self.getUUID())) {
            LocalPlayer player = Minecraft.getInstance().player;
            // Holding sneak restores normal picking. With no local player present, the vanilla
            // result stands.
            if (player != null && !player.isShiftKeyDown()) {
                cir.setReturnValue(false);
            }
        }
    }
}
