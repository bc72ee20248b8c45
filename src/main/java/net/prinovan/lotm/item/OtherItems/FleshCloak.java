/*
 * Armor item built on FleshCloakArmorItem that leaves inventory ticking to the parent and changes
 * only how the item looks: a gold bold description line placed above the parent's tooltip lines,
 * and a dark gray display name.
 */
package net.prinovan.lotm.item.OtherItems;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.prinovan.lotm.armor.FleshCloakArmorItem;

import org.jetbrains.annotations.NotNull;

public class FleshCloak extends FleshCloakArmorItem {
    public FleshCloak(Properties pProperties) {
        super(pProperties);
    }

    @Override
    public void inventoryTick(ItemStack stack, Level level, Entity entity, int itemSlot, boolean isSelected) {
        super.inventoryTick(stack, level, entity, itemSlot, isSelected);
    }


    @Override
    public void appendHoverText(@NotNull ItemStack stack, TooltipContext level, List<Component> tooltipComponents, TooltipFlag tooltipFlag) {
        // Added before the super call so this description sits above any lines the parent appends;
        // the text describes the cloak's effect, but nothing in this class applies it.
        tooltipComponents.add(Component.literal("A cloak made out of flesh and blood, any damage taken will be halved while wearing it, but your Flesh and Blood will be used.").withStyle(ChatFormatting.GOLD).withStyle(ChatFormatting.BOLD));
        super.appendHoverText(stack, level, tooltipComponents, tooltipFlag);
    }

    @Override
    public @NotNull Component getName(@NotNull ItemStack pStack) {
        // copy() yields a MutableComponent, which is what allows withStyle, and the style goes on
        // the copy rather than on the component the parent returned.
        return super.getName(pStack).copy().withStyle(ChatFormatting.DARK_GRAY);
    }
}
