/*
 * Clears mental ailments from either the user or a clicked entity. Use with nothing in view calms
 * the user; use on an entity calms that entity, while the user pays the cooldown and spirituality.
 * placateFully is static and strips frenzy, awe, stun, mental plague, battle hypnotism and vanilla
 * nausea in turn. Both paths tell the calmed entity, if it is a player.
 */
package net.prinovan.lotm.item.BeyonderAbilities.Spectator;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.item.BeyonderAbilities.SimpleAbilityItem;
import net.prinovan.lotm.util.BeyonderUtil;

import org.jetbrains.annotations.NotNull;

/**
 * Calms a mind: frenzy, awe, stun, mental plague, battle hypnotism and the reeling of confusion
 * all leave it. Used on nothing, the Spectator calms their own.
 */
public class Placate extends SimpleAbilityItem {

    public Placate(Properties properties) {
        // 50 and 200 agree with the tooltip's cost of 50 and 10-second cooldown (200 ticks).
        super(properties, BeyonderClassInit.SPECTATOR, 7, 50, 200);
    }

    @Override
    public double getEntityReach() {
        // Reach of 10 blocks for using the ability on an entity.
        return 10;
    }

    @Override
    public InteractionResult useAbility(Level level, LivingEntity entity, InteractionHand hand) {
        if (!checkAll(entity)) return InteractionResult.FAIL;
        if (level.isClientSide()) return InteractionResult.SUCCESS;
        placateFully(entity);
        tell(entity, "Your mind grows calm.");
        addCooldown(entity);
        useSpirituality(entity);
        return InteractionResult.SUCCESS;
    }

    @Override
    public InteractionResult useAbilityOnEntity(ItemStack stack, LivingEntity user, LivingEntity target, InteractionHand hand) {
        if (!checkAll(user)) return InteractionResult.FAIL;
        if (user.level().isClientSide()) return InteractionResult.SUCCESS;
        // The target is calmed and told, but the user pays.
        placateFully(target);
        tell(target, "Your mind grows calm.");
        addCooldown(user);
        useSpirituality(user);
        return InteractionResult.SUCCESS;
    }

    /** Removes every disturbance of the mind the entity suffers. */
    public static void placateFully(LivingEntity living) {
        BeyonderUtil.removeFrenzy(living);
        BeyonderUtil.removeAwe(living);
        BeyonderUtil.removeStun(living);
        BeyonderUtil.removeMentalPlague(living);
        BeyonderUtil.removeBattleHypnotism(living);
        // CONFUSION is the vanilla nausea effect, removed alongside the mod's own ailments.
        living.removeEffect(MobEffects.CONFUSION);
    }

    /**
     * Non-players get no message.
     */
    private static void tell(LivingEntity entity, String message) {
        if (entity instanceof Player player) {
            player.displayClientMessage(Component.literal(message).withStyle(ChatFormatting.AQUA), true);
        }
    }

    @Override
    public void appendHoverText(@NotNull ItemStack stack, TooltipContext context, List<Component> tooltipComponents, @NotNull TooltipFlag tooltipFlag) {
        tooltipComponents.add(Component.literal("Upon use, calm your mind, freeing it of frenzy, awe, stuns and hypnotism. Use on a creature to calm its mind instead."));
        tooltipComponents.add(Component.translatable("itemdescription.sprituality").append(Component.literal("50").withStyle(ChatFormatting.YELLOW)));
        tooltipComponents.add(Component.translatable("itemdescription.cooldown").append(Component.literal("10").withStyle(ChatFormatting.YELLOW).append(Component.translatable("itemdescription.seconds")).withStyle(ChatFormatting.YELLOW)));
        tooltipComponents.add(getPathwayText(requiredClass.get()));
        tooltipComponents.add(getClassText(requiredSequence, requiredClass.get()));
        super.baseHoverText(stack, context, tooltipComponents, tooltipFlag);
    }

    @Override
    public @NotNull Component getName(@NotNull ItemStack stack) {
        return super.getName(stack).copy().withStyle(ChatFormatting.AQUA);
    }

    @Override
    public int getPriority(LivingEntity livingEntity, LivingEntity target) {
        // Looks only at the user's own state: 60 when the user itself is in frenzy or awe,
        // whatever the target. This matches useAbility calming the user.
        return BeyonderUtil.hasFrenzy(livingEntity) || BeyonderUtil.hasAwe(livingEntity) ? 60 : 0;
    }
}
