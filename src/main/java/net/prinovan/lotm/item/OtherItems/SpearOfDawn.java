/*
 * This is a netherite sword-type weapon that hits harder and swings slower than SwordOfDawn. Every
 * hit knocks the target away from the attacker. Undead or spirit targets also burn for four
 * seconds before the normal sword hit handling runs.
 */
package net.prinovan.lotm.item.OtherItems;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.Tiers;
import net.minecraft.world.item.TooltipFlag;
import net.prinovan.lotm.util.BeyonderUtil;

/**
 * A spear of dawn light: slower than the sword, heavier, and it drives its target back.
 */
public class SpearOfDawn extends SwordItem {

    public SpearOfDawn(Properties properties) {
        // Netherite's bonus of 4, plus 7, plus the base 1 gives 12 damage per hit. An attack speed
        // of 4 - 2.9 gives 1.1 swings per second.
        super(Tiers.NETHERITE, properties.attributes(SwordItem.createAttributes(Tiers.NETHERITE, 7, -2.9f)));
    }

    @Override
    public boolean hurtEnemy(ItemStack stack, LivingEntity target, LivingEntity attacker) {
        // knockback pushes against the vector it is given. Attacker minus target points toward the
        // attacker, so the target is driven away from them with strength 0.8.
        target.knockback(0.8, attacker.getX() - target.getX(), attacker.getZ() - target.getZ());
        if (BeyonderUtil.isUndeadOrSpirit(target)) {
            target.igniteForSeconds(4);
        }
        // The knockback and fire are applied first, and the parent's result is returned unchanged.
        return super.hurtEnemy(stack, target, attacker);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltipComponents, TooltipFlag tooltipFlag) {
        tooltipComponents.add(Component.literal("A spear of dawn light. It drives its target back and burns the undead.").withStyle(ChatFormatting.GOLD));
        super.appendHoverText(stack, context, tooltipComponents, tooltipFlag);
    }
}
