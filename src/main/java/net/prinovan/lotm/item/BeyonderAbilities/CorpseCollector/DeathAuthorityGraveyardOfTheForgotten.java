/*
 * Ability item for a sequence 0 Corpse Collector that charges 15000 spirituality and a 2400-tick
 * cooldown on use. On the server, useAbility checks the requirements, then spends spirituality,
 * then adds the cooldown, and only after those steps hands the user to graveyardOfTheForgotten.
 * The tooltip repeats the constructor's cost and cooldown, so the two must change together.
 */
package net.prinovan.lotm.item.BeyonderAbilities.CorpseCollector;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.item.BeyonderAbilities.SimpleAbilityItem;

import org.jetbrains.annotations.NotNull;

public class DeathAuthorityGraveyardOfTheForgotten extends SimpleAbilityItem {

    public DeathAuthorityGraveyardOfTheForgotten(Properties properties) {
        // The arguments are pathway, sequence 0, a spirituality cost of 15000 and a cooldown of
        // 2400 ticks. At 20 ticks per second that is the 120 seconds the tooltip states.
        super(properties, BeyonderClassInit.CORPSECOLLECTOR, 0, 15000, 2400);
    }

    @Override
    public InteractionResult useAbility(Level level, LivingEntity player, InteractionHand hand) {
        // Returning SUCCESS on the client skips the checks and costs there, so spirituality and
        // cooldown are only applied once, by the server.
        if (player.level().isClientSide()) return InteractionResult.SUCCESS;
        // The check comes before useSpirituality and addCooldown, so a refused use spends nothing.
        if (!checkAll(player)) return InteractionResult.FAIL;
        useSpirituality(player);
        addCooldown(player);
        graveyardOfTheForgotten(player);
        return InteractionResult.SUCCESS;
    }

    public static void graveyardOfTheForgotten(LivingEntity player) {
        if (player.level().isClientSide()) return;
    }

    @Override public void appendHoverText(@NotNull ItemStack stack, Item.TooltipContext level, List<Component> tooltipComponents, TooltipFlag tooltipFlag) {
        tooltipComponents.add(Component.literal("Upon use, summon the Graveyard of the Forgotten."));
        // These literals are written by hand and do not read the constructor values. If the cost
        // or cooldown changes, they must be updated too.
        tooltipComponents.add(Component.translatable("itemdescription.sprituality").append(Component.literal("15000").withStyle(ChatFormatting.YELLOW)));
        tooltipComponents.add(Component.translatable("itemdescription.cooldown").append(Component.literal("120").withStyle(ChatFormatting.YELLOW).append(Component.translatable("itemdescription.seconds")).withStyle(ChatFormatting.YELLOW)));
        tooltipComponents.add(SimpleAbilityItem.getPathwayText(requiredClass.get()));
        tooltipComponents.add(SimpleAbilityItem.getClassText(requiredSequence, requiredClass.get()));
        super.baseHoverText(stack, level, tooltipComponents, tooltipFlag);
    }

    @NotNull
    @Override
    public Component getName(@NotNull ItemStack stack) {
        return super.getName(stack).copy().withStyle(ChatFormatting.GREEN);
    }

    @Override
    public int getPriority(LivingEntity livingEntity, LivingEntity target) {
        // A fixed 0 gives this ability no priority for any user or target.
        return 0;
    }
}
