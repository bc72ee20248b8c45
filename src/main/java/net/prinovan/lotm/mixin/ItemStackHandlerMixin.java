/*
 * Hooks the stack limit of NeoForge item handlers so LOTM can change it per stack.
 */
package net.prinovan.lotm.mixin;

import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.ItemStackHandler;
import net.prinovan.lotm.LOTM;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Lets {@link ItemStackHandler#getStackLimit} return the limit computed by
 * {@link LOTM#containerStackLimit} whenever it differs from the slot limit.
 */
@Mixin(value = ItemStackHandler.class, remap = false)
public class ItemStackHandlerMixin {
    @Inject(method = "getStackLimit", at = @At("HEAD"), cancellable = true)
    private void lotm$oversizedHandlerLimit(int slot, ItemStack stack, CallbackInfoReturnable<Integer> cir) {
        int slotLimit = ((ItemStackHandler) (Object) this).getSlotLimit(slot);
        int lifted = LOTM.containerStackLimit(slotLimit, stack);
        // When the computed limit equals the slot limit, the call is not cancelled and the
        // original getStackLimit runs. For example, with a slot limit of 64, a result of 64
        // changes nothing.
        if (lifted != slotLimit) cir.setReturnValue(lifted);
    }
}
