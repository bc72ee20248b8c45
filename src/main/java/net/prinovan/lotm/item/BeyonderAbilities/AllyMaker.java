/*
 * Adds or removes one entity on the user's ally list, which is kept in the world's PlayerAllyData.
 * A plain use picks the nearest living entity the user is looking at, and a use on an entity takes
 * that entity. Both paths go into toggleAlly, which checks possession, target and spirituality in
 * that order before touching the list. The list change and the feedback happen only on the server,
 * but the spirituality cost and the cooldown are applied on whichever side reaches the end.
 * NotaryContractEvents is told of every toggle and whether it was an addition.
 */
package net.prinovan.lotm.item.BeyonderAbilities;

import java.util.Comparator;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.prinovan.lotm.util.AllyInformation.PlayerAllyData;
import net.prinovan.lotm.util.BeyonderUtil;
import net.prinovan.lotm.util.Contract.NotaryContractEvents;

import org.jetbrains.annotations.NotNull;

/**
 * The ally maker every pathway class but the Lawyer's gives at sequence 9: used on an entity (the
 * one right-clicked, or the nearest one looked at) it puts it on the user's ally list, or takes it
 * off again. Two players are allies once each has listed the other; a creature that cannot answer
 * is listed both ways at once.
 */
public class AllyMaker extends SimpleAbilityItem {

    /**
     * The pathway supplier yields null, so access is decided by possession in toggleAlly instead;
     * the cooldown of 10 ticks matches the 0.5 seconds shown in the tooltip.
     */
    public AllyMaker(Properties properties) {
        super(properties, () -> null, 9, 10, 10);
    }

    @Override
    public InteractionResult useAbility(Level level, LivingEntity entity, InteractionHand hand) {
        // Candidates come from a 20-block search around the user. Each must be alive, must not be
        // the user and must be looked at within 15; the closest one wins. With no candidate the
        // result is null, which toggleAlly turns into a prompt to look at someone.
        LivingEntity target = BeyonderUtil.<LivingEntity, LivingEntity>getEntitiesNearby(entity, LivingEntity.class, 20,
                        other -> other != entity && other.isAlive() && BeyonderUtil.isLookingAt(entity, other, 15)).stream()
                .min(Comparator.comparingDouble(entity::distanceTo)).orElse(null);
        return toggleAlly(entity, target);
    }

    @Override
    public InteractionResult useAbilityOnEntity(ItemStack stack, LivingEntity user, LivingEntity target, InteractionHand hand) {
        return toggleAlly(user, target);
    }

    /**
     * The checks run in a fixed order, so a failure costs nothing: possession first (creative
     * users pass), then a target, then enough spirituality. Only after all three pass is anything
     * spent.
     */
    private InteractionResult toggleAlly(LivingEntity user, LivingEntity target) {
        // Held by whoever's pathway gives it, so the only check is that the user holds it.
        if (!BeyonderUtil.getAbilitiesInPossession(user).contains(this) && !BeyonderUtil.isCreative(user)) {
            tellUser(user, "Your pathway cannot make allies.", ChatFormatting.RED);
            return InteractionResult.FAIL;
        }
        if (target == null) {
            tellUser(user, "Look at the one you want as an ally.", ChatFormatting.RED);
            return InteractionResult.FAIL;
        }
        if (!checkSpirituality(user, getRequiredSpirituality(), true)) {
            return InteractionResult.FAIL;
        }
        // On the client the list is left alone and no message is sent, yet the cost and cooldown
        // below still apply there.
        if (user.level() instanceof ServerLevel level) {
            PlayerAllyData data = PlayerAllyData.get(level);
            // Whether this is an add or a remove depends only on the user's own listing of the
            // target, not on whether the target lists the user back.
            boolean added = !data.isListedAlly(user.getUUID(), target.getUUID());
            if (added) {
                data.addAlly(user.getUUID(), target.getUUID());
                // A non-player cannot add the user back, so it is listed in both directions at
                // once. A player target gets only the user's one-way entry until they use the item
                // themselves.
                if (!(target instanceof Player)) data.addAlly(target.getUUID(), user.getUUID());
            } else {
                data.removeAlly(user.getUUID(), target.getUUID());
                // Removal mirrors the add, so a non-player loses both entries and a player keeps
                // any listing of their own.
                if (!(target instanceof Player)) data.removeAlly(target.getUUID(), user.getUUID());
            }
            NotaryContractEvents.onManualAllyToggled(user, target, added);
            String name = target.getName().getString();
            // There are three outcomes: removed; added and now mutual, which is always the case
            // for a non-player just listed both ways; or added but waiting for a player to return
            // the listing.
            tellUser(user, !added ? name + " is no longer your ally."
                    : BeyonderUtil.areAllies(user, target) ? name + " is now your ally."
                    : name + " will be your ally once they add you back.", ChatFormatting.GREEN);
        }
        useSpirituality(user);
        addCooldown(user);
        return InteractionResult.SUCCESS;
    }

    /**
     * Messages go to the action bar of players only, and only from the server; a non-player user
     * gets no feedback.
     */
    private static void tellUser(LivingEntity user, String message, ChatFormatting color) {
        if (user instanceof Player player && !player.level().isClientSide()) {
            player.displayClientMessage(Component.literal(message).withStyle(color), true);
        }
    }

    @Override
    public void appendHoverText(@NotNull ItemStack stack, TooltipContext context, List<Component> tooltipComponents, TooltipFlag tooltipFlag) {
        tooltipComponents.add(Component.literal("Use on someone to make them your ally, or to end the alliance. A player becomes your ally once they add you back."));
        tooltipComponents.add(Component.translatable("itemdescription.cooldown").append(Component.literal("0.5").withStyle(ChatFormatting.YELLOW).append(Component.translatable("itemdescription.seconds")).withStyle(ChatFormatting.YELLOW)));
        super.baseHoverText(stack, context, tooltipComponents, tooltipFlag);
    }
}
