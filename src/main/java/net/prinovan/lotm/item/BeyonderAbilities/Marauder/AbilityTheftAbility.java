/*
 * Lets a Marauder steal an ability it has observed on another living entity, by starting a theft
 * projectile toward that entity. Both entry points, using the item and right-clicking an entity,
 * go through the same gates in the same order: a merge check that removes this item at sequence 5,
 * a sneak-release of borrowed ability data, the borrow limit, checkAll, and then
 * stealObservedAbility. stealObservedAbility reads the observation record and borrow state kept by
 * MarauderPrometheusUtil. It checks that record against the live victim before launching anything.
 */
package net.prinovan.lotm.item.BeyonderAbilities.Marauder;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.ItemInit;
import net.prinovan.lotm.item.BeyonderAbilities.SimpleAbilityItem;
import net.prinovan.lotm.util.BeyonderUtil;
import net.prinovan.lotm.util.MarauderPrometheusUtil;

public class AbilityTheftAbility extends SimpleAbilityItem {

    public AbilityTheftAbility(Properties properties) {
        // The same 6 and 150 given here are passed again to checkAll in both entry points, so they
        // must be kept in step.
        super(properties, () -> BeyonderClassInit.MARAUDER.get(), 6, 150, 2400);
    }

    @Override
    public InteractionResult useAbility(Level level, LivingEntity entity, InteractionHand hand) {
        if (!(entity instanceof Player player)) return InteractionResult.PASS;
        if (level.isClientSide()) return InteractionResult.PASS;
        // The cast is safe only because the client-side case has returned, so the player here is a
        // server player.
        ServerPlayer serverPlayer = (ServerPlayer) player;
        if (redirectMergedAbility(serverPlayer)) return InteractionResult.FAIL;
        // Release is checked before the borrow limit, so a player who is at the limit can still
        // sneak-use to free borrowed data.
        if (player.isShiftKeyDown() && MarauderPrometheusUtil.hasBorrowedAbilityData(serverPlayer)) {
            MarauderPrometheusUtil.releaseBorrowedAbility(serverPlayer);
            return InteractionResult.SUCCESS;
        }
        if (MarauderPrometheusUtil.isBorrowLimitReached(serverPlayer)) {
            player.sendSystemMessage(Component.translatable("message.lotm.marauder.already_borrowed").withStyle(ChatFormatting.RED));
            return InteractionResult.SUCCESS;
        }
        if (!checkAll(player, BeyonderClassInit.MARAUDER.get(), 6, 150, true)) return InteractionResult.FAIL;
        // A null victim means no clicked entity has to match, so only the observation record picks
        // the target.
        return stealObservedAbility(serverPlayer, null);
    }

    /**
     * Scales a base of 25 by the damage multiplier for this item and truncates. For example, a
     * multiplier of 1.4 gives 35, and the range check then compares squared distance with 1225.
     */
    private static int getRange(LivingEntity entity) {
        return (int) (25 * BeyonderUtil.getDamage(entity, ItemInit.ABILITY_THEFT.get()));
    }

    /**
     * At Marauder sequence 5 this removes every ABILITY_THEFT stack, with -1 meaning no count
     * limit, including the crafting slots. It returns true so callers stop with FAIL.
     */
    private static boolean redirectMergedAbility(ServerPlayer player) {
        if (!BeyonderUtil.currentPathwayAndSequenceMatchesNoException(player, BeyonderClassInit.MARAUDER.get(), 5)) {
            return false;
        }
        player.getInventory().clearOrCountMatchingItems(
            stack -> stack.is(ItemInit.ABILITY_THEFT.get()),
            -1,
            player.inventoryMenu.getCraftSlots()
        );
        player.sendSystemMessage(Component.translatable("message.lotm.marauder.ability_theft_merged").withStyle(ChatFormatting.RED));
        return true;
    }

    @Override
    public InteractionResult interactLivingEntity(ItemStack stack, Player user, LivingEntity target, InteractionHand hand) {
        if (user.level().isClientSide()) return InteractionResult.PASS;
        ServerPlayer serverPlayer = (ServerPlayer) user;
        if (redirectMergedAbility(serverPlayer)) return InteractionResult.FAIL;
        if (user.isShiftKeyDown() && MarauderPrometheusUtil.hasBorrowedAbilityData(serverPlayer)) {
            MarauderPrometheusUtil.releaseBorrowedAbility(serverPlayer);
            return InteractionResult.SUCCESS;
        }
        // Unlike useAbility, reaching the limit here returns SUCCESS without a message.
        if (MarauderPrometheusUtil.isBorrowLimitReached(serverPlayer)) return InteractionResult.SUCCESS;
        if (!checkAll(user, BeyonderClassInit.MARAUDER.get(), 6, 150, true)) return InteractionResult.FAIL;
        // Passing the clicked target makes stealObservedAbility reject a click on any entity other
        // than the observed victim.
        return stealObservedAbility(serverPlayer, target);
    }

    public static InteractionResult stealObservedAbility(ServerPlayer thief, @Nullable LivingEntity clickedVictim) {
        // An active projectile blocks a new theft before any other check runs.
        if (MarauderPrometheusUtil.isProjectileActive(thief)) {
            thief.sendSystemMessage(Component.translatable("message.lotm.marauder.projectile_already_active").withStyle(ChatFormatting.RED));
            return InteractionResult.FAIL;
        }
        MarauderPrometheusUtil.ObservedAbility observed = MarauderPrometheusUtil.getObservedAbility(thief);
        if (observed == null) {
            thief.sendSystemMessage(Component.translatable("message.lotm.marauder.no_observed_ability").withStyle(ChatFormatting.RED));
            return InteractionResult.FAIL;
        }

        Entity victimEntity = thief.serverLevel().getEntity(observed.victimUUID());
        if (!(victimEntity instanceof LivingEntity victim) || !victim.isAlive()) {
            // The observation is cleared only when the victim is gone or the item cannot be
            // resolved. Range and line-of-sight failures keep it, so the player can move and try
            // again.
            MarauderPrometheusUtil.clearObservedAbility(thief);
            thief.sendSystemMessage(Component.translatable("message.lotm.marauder.observed_target_gone").withStyle(ChatFormatting.RED));
            return InteractionResult.FAIL;
        }
        if (clickedVictim != null && clickedVictim != victim) {
            thief.sendSystemMessage(Component.translatable("message.lotm.marauder.not_observed_target", clickedVictim.getName().copy().withStyle(ChatFormatting.YELLOW)).withStyle(ChatFormatting.RED));
            return InteractionResult.FAIL;
        }
        // abilityId is parsed as a registry id, and the item it names must still be in the
        // victim's pool further down.
        Item abilityItem = BuiltInRegistries.ITEM.get(ResourceLocation.parse(observed.abilityId()));
        if (abilityItem == null) {
            MarauderPrometheusUtil.clearObservedAbility(thief);
            return InteractionResult.FAIL;
        }
        int range = getRange(thief);
        // Squared distances avoid a square root, and the double cast keeps range*range from int
        // overflow.
        if (thief.distanceToSqr(victim) > (double)range * range) {
            thief.sendSystemMessage(Component.translatable("message.lotm.marauder.target_too_far_ability").withStyle(ChatFormatting.RED));
            return InteractionResult.FAIL;
        }
        if (!thief.hasLineOfSight(victim)) {
            thief.sendSystemMessage(Component.translatable("message.lotm.marauder.theft_no_los").withStyle(ChatFormatting.RED));
            return InteractionResult.FAIL;
        }
        // Stealing an ability id that is already borrowed is refused, even though the borrow limit
        // was not reached.
        if (MarauderPrometheusUtil.isBorrowedAbilityId(thief, observed.abilityId())) {
            thief.sendSystemMessage(Component.translatable("message.lotm.marauder.already_borrowed").withStyle(ChatFormatting.RED));
            return InteractionResult.FAIL;
        }
        if (!MarauderPrometheusUtil.getVictimAbilityPool(victim).contains(abilityItem)) {
            thief.sendSystemMessage(Component.translatable("message.lotm.marauder.target_no_longer_has").withStyle(ChatFormatting.RED));
            return InteractionResult.FAIL;
        }

        thief.displayClientMessage(Component.translatable("message.lotm.marauder.stealing_observed",
                abilityItem.getName(new ItemStack(abilityItem)).copy().withStyle(ChatFormatting.YELLOW),
                victim.getName().copy().withStyle(ChatFormatting.YELLOW)
        ).withStyle(ChatFormatting.GREEN), true);
        // The projectile is given the id string, not the resolved item.
        MarauderPrometheusUtil.startTheftProjectile(thief, victim, observed.abilityId());
        return InteractionResult.SUCCESS;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext level, List<Component> tooltip, TooltipFlag flag) {
        super.appendHoverText(stack, level, tooltip, flag);
        tooltip.add(Component.translatable("tooltip.lotm.marauder.ability_theft.desc").withStyle(ChatFormatting.GRAY));
        tooltip.add(Component.translatable("tooltip.lotm.marauder.ability_theft.desc2").withStyle(ChatFormatting.GRAY));
        // The range argument is the constant 25, not the value getRange works out.
        tooltip.add(Component.translatable("tooltip.lotm.marauder.ability_theft.range", 25).withStyle(ChatFormatting.GRAY));
    }

    @Override
    public int getPriority(LivingEntity livingEntity, LivingEntity target) {
        // Scores 60 only while an observation exists and the borrow limit is not reached.
        // Otherwise it scores 0.
        if (livingEntity instanceof Player player
                && MarauderPrometheusUtil.getObservedAbility(player) != null
                && !MarauderPrometheusUtil.isBorrowLimitReached(player)) {
            return 60;
        }
        return 0;
    }
}
