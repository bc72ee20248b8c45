/*
 * Raises a target's misfortune and queues one random mishap on it. Both entry points check the
 * user and return SUCCESS on the client without effect. useAbility finds a creature within 15
 * blocks and refuses when there is none; useAbilityOnEntity uses the clicked one. bestow calls the
 * static misfortuneBestowal with cast set to true, then charges cooldown and spirituality. The
 * static method uses only its arguments and returns early on the client, so it can be called
 * without an item instance, with cast false giving a smaller, silent effect.
 */
package net.prinovan.lotm.item.BeyonderAbilities.Monster;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.item.BeyonderAbilities.SimpleAbilityItem;
import net.prinovan.lotm.util.BeyonderUtil;
import net.prinovan.lotm.util.CorruptionAndLuckHandler;

import org.jetbrains.annotations.NotNull;

/**
 * Bestows misfortune: the target's misfortune rises and one misfortune is set to strike it.
 */
public class MisfortuneBestowal extends SimpleAbilityItem {

    public MisfortuneBestowal(Properties properties) {
        // The tooltip's 60 spirituality and 15 seconds (300 ticks) are literal text and do not
        // follow these arguments.
        super(properties, BeyonderClassInit.MONSTER, 8, 60, 300);
    }

    @Override
    public double getEntityReach() {
        return 15;
    }

    @Override
    public InteractionResult useAbility(Level level, LivingEntity entity, InteractionHand hand) {
        if (!checkAll(entity)) return InteractionResult.FAIL;
        if (level.isClientSide()) return InteractionResult.SUCCESS;
        LivingEntity target = lookTarget(entity, getEntityReach());
        // A missing target fails before bestow runs, so nothing is charged.
        if (target == null) {
            if (entity instanceof Player player) {
                player.displayClientMessage(Component.literal("There is no one to bestow misfortune upon.").withStyle(ChatFormatting.RED), true);
            }
            return InteractionResult.FAIL;
        }
        return bestow(entity, target);
    }

    @Override
    public InteractionResult useAbilityOnEntity(ItemStack stack, LivingEntity user, LivingEntity target, InteractionHand hand) {
        if (!checkAll(user)) return InteractionResult.FAIL;
        if (user.level().isClientSide()) return InteractionResult.SUCCESS;
        return bestow(user, target);
    }

    private InteractionResult bestow(LivingEntity user, LivingEntity target) {
        // cast is true here, so the amount doubles and a player user gets a message.
        misfortuneBestowal(target, user, true);
        addCooldown(user);
        useSpirituality(user);
        return InteractionResult.SUCCESS;
    }

    /**
     * Raises the target's misfortune (by 10, more the stronger the source; doubled when cast on
     * purpose) and sets one random misfortune to strike it.
     */
    public static void misfortuneBestowal(LivingEntity target, LivingEntity source, boolean cast) {
        if (target.level().isClientSide()) return;
        CompoundTag tag = target.getPersistentData();
        // The source's sequence sets the size of the rise: a lower number means a larger amount.
        int sequence = BeyonderUtil.getSequence(source);
        // Sequence 8 gives 10 + 1 × 2 = 12, doubled to 24 when cast; sequence 9 or higher gives
        // 10, and sequence 0 gives 28.
        double amount = 10 + Math.max(0, 9 - sequence) * 2;
        if (cast) amount *= 2;
        CorruptionAndLuckHandler.setMisfortune(target, tag, CorruptionAndLuckHandler.getMisfortune(tag) + amount);
        // nextInt(4) picks 0 to 3 evenly, so each of the four mishaps has a one-in-four chance,
        // with 3 falling to default; each adds one to its pending count.
        switch (target.getRandom().nextInt(4)) {
            case 0 -> CorruptionAndLuckHandler.setLuckParalysis(target, tag, tag.getInt("luckParalysis") + 1);
            case 1 -> CorruptionAndLuckHandler.setLuckPoison(target, tag, tag.getInt("luckPoison") + 1);
            case 2 -> CorruptionAndLuckHandler.setLuckStone(target, tag, tag.getInt("luckStone") + 1);
            default -> CorruptionAndLuckHandler.setLuckLightningMC(target, tag, tag.getInt("luckLightningMC") + 1);
        }
        // Only a cast from a Player shows the overlay message; uncast calls stay silent.
        if (cast && source instanceof Player player) {
            player.displayClientMessage(Component.literal("Misfortune settles on " + target.getName().getString() + ".").withStyle(ChatFormatting.GRAY), true);
        }
    }

    @Override
    public void appendHoverText(@NotNull ItemStack stack, TooltipContext context, List<Component> tooltipComponents, @NotNull TooltipFlag tooltipFlag) {
        tooltipComponents.add(Component.literal("Upon use on or toward a creature, bestow misfortune on it: its misfortune rises and a mishap is set to befall it."));
        tooltipComponents.add(Component.translatable("itemdescription.sprituality").append(Component.literal("60").withStyle(ChatFormatting.YELLOW)));
        tooltipComponents.add(Component.translatable("itemdescription.cooldown").append(Component.literal("15").withStyle(ChatFormatting.YELLOW).append(Component.translatable("itemdescription.seconds")).withStyle(ChatFormatting.YELLOW)));
        tooltipComponents.add(getPathwayText(requiredClass.get()));
        tooltipComponents.add(getClassText(requiredSequence, requiredClass.get()));
        super.baseHoverText(stack, context, tooltipComponents, tooltipFlag);
    }

    @Override
    public @NotNull Component getName(@NotNull ItemStack stack) {
        return super.getName(stack).copy().withStyle(ChatFormatting.GRAY);
    }

    @Override
    public int getPriority(LivingEntity livingEntity, LivingEntity target) {
        // Matches FalseProphecy's 40 when a target is present.
        return target != null ? 40 : 0;
    }
}
