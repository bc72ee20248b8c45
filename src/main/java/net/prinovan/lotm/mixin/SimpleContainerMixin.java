/*
 * Replaces the per-stack size cap that SimpleContainer uses when setting an item and when merging
 * stacks. The vanilla limit and the stack are passed to LOTM.containerStackLimit, whose result is
 * used instead, so both paths share one rule.
 */
package net.prinovan.lotm.mixin;

import net.minecraft.world.SimpleContainer;
import net.minecraft.world.item.ItemStack;
import net.prinovan.lotm.LOTM;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Mixin(SimpleContainer.class)
public class SimpleContainerMixin {

    @Redirect(method = "setItem", at = @At(value = "INVOKE", target = "Lnet/minecraft/world/SimpleContainer;getMaxStackSize(Lnet/minecraft/world/item/ItemStack;)I"))
    private int lotm$oversizedSetItemLimit(SimpleContainer instance, ItemStack callStack) {
        // The vanilla getMaxStackSize result is still computed and handed over as the base value.
        return LOTM.containerStackLimit(instance.getMaxStackSize(callStack), callStack);
    }

    @Redirect(method = "moveItemsBetweenStacks", at = @At(value = "INVOKE", target = "Lnet/minecraft/world/SimpleContainer;getMaxStackSize(Lnet/minecraft/world/item/ItemStack;)I"))
    private int lotm$oversizedMergeLimit(SimpleContainer instance, ItemStack callStack) {
        // The same substitution is needed in the merge path, or merging would clamp stacks that
        // setItem allows.
        return LOTM.containerStackLimit(instance.getMaxStackSize(callStack), callStack);
    }
}
