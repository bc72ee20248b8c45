/*
 * This is a netherite-tier sword. Its hits set a target burning for four seconds when
 * BeyonderUtil.isUndeadOrSpirit says it is undead or a spirit, and then the ordinary sword hit
 * handling runs.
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
 * A sword of dawn light. Its blows set the undead and spirits alight.
 */
public class SwordOfDawn extends SwordItem {

    public SwordOfDawn(Properties properties) {
        // Netherite's bonus of 4, plus 5, plus the base 1 gives 10 damage per hit. An attack speed
        // of 4 - 2.4 gives 1.6 swings per second.
        super(Tiers.NETHERITE, properties.attributes(SwordItem.createAttributes(Tiers.NETHERITE, 5, -2.4f)));
    }

    @Override
    public boolean hurtEnemy(ItemStack stack, LivingEntity target, LivingEntity attacker) {
        // Only such targets burn. Every other target takes just the normal sword hit.
        if (BeyonderUtil.isUndeadOrSpirit(target)) {
            target.igniteForSeconds(4);
        }
        return super.hurtEnemy(stack, target, attacker);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltipComponents, TooltipFlag tooltipFlag) {
        tooltipComponents.add(Component.literal("A sword of dawn light. Its blows set the undead and spirits alight.").withStyle(ChatFormatting.GOLD));
        super.appendHoverText(stack, context, tooltipComponents, tooltipFlag);
    }
}
