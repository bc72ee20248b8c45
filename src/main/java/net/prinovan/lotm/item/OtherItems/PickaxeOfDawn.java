/*
 * This is a netherite-tier tool whose mining speed ignores the block: every block breaks at twice
 * netherite speed. Any block outside the tier's incorrect-for-drops tag counts as correctly mined.
 * Its attack stats come from the sword attribute builder.
 */
package net.prinovan.lotm.item.OtherItems;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.TieredItem;
import net.minecraft.world.item.Tiers;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.block.state.BlockState;

/**
 * A pickaxe of dawn light: it breaks any breakable block at twice the speed of netherite.
 */
public class PickaxeOfDawn extends TieredItem {

    public PickaxeOfDawn(Properties properties) {
        // Netherite's bonus of 4, plus 2, plus the base 1 gives 7 damage per hit. An attack speed
        // of 4 - 2.8 gives 1.2 swings per second.
        super(Tiers.NETHERITE, properties.attributes(SwordItem.createAttributes(Tiers.NETHERITE, 2, -2.8f)));
    }

    @Override
    public float getDestroySpeed(ItemStack stack, BlockState state) {
        // The block state is ignored, so with netherite speed 9 this returns 18 for every block.
        return getTier().getSpeed() * 2.0f;
    }

    @Override
    public boolean isCorrectToolForDrops(ItemStack stack, BlockState state) {
        // Drops are refused only for blocks tagged as incorrect for netherite tools. Every other
        // block drops as if mined with the right tool.
        return !state.is(getTier().getIncorrectBlocksForDrops());
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltipComponents, TooltipFlag tooltipFlag) {
        tooltipComponents.add(Component.literal("A pickaxe of dawn light that breaks any block swiftly.").withStyle(ChatFormatting.GOLD));
        super.appendHoverText(stack, context, tooltipComponents, tooltipFlag);
    }
}
