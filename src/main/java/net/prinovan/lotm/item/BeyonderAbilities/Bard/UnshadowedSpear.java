/*
 * Produces a light spear when the ability is used: a player gets an UNSHADOWED_SPEAR_THROWN stack
 * in the lowest-index empty slot among the first 36 inventory slots, and any other entity throws
 * one at once through UnshadowedSpearItem.throwSpear. useAbility checks the requirements, does the
 * summon on the server only, then adds the cooldown and uses spirituality. useAbilityOnEntity
 * ignores its target and takes the same path.
 */
package net.prinovan.lotm.item.BeyonderAbilities.Bard;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.ItemInit;
import net.prinovan.lotm.item.BeyonderAbilities.SimpleAbilityItem;
import net.prinovan.lotm.item.OtherItems.UnshadowedSpearItem;

import org.jetbrains.annotations.NotNull;

/**
 * Unshadowed Spear — condenses light into a spear. Players receive the spear item in the first
 * empty inventory slot; other entities throw it straight away via {@link UnshadowedSpearItem}.
 */
public class UnshadowedSpear extends SimpleAbilityItem {
    public UnshadowedSpear(Properties properties) {
        super(properties, BeyonderClassInit.BARD, 4, 200, 400);
    }

    @Override
    public InteractionResult useAbility(Level level, LivingEntity entity, InteractionHand hand) {
        if (!checkAll(entity)) return InteractionResult.FAIL;
        if (level.isClientSide()) return InteractionResult.SUCCESS;
        // The cooldown and cost are applied after the summon whether or not a slot was found, so a
        // player with a full inventory still pays.
        summonSpear(entity);
        addCooldown(entity);
        useSpirituality(entity);
        return InteractionResult.SUCCESS;
    }

    private void summonSpear(LivingEntity entity) {
        if (entity instanceof Player player) {
        Inventory inventory = player.getInventory();
        int slot = findClosestEmptySlot(player);
        // With no empty slot the player receives nothing.
        if (slot != -1) {
            inventory.setItem(slot, ItemInit.UNSHADOWED_SPEAR_THROWN.get().getDefaultInstance());
        }
        } else {
            // Non-player users skip the inventory and throw the spear straight away.
            UnshadowedSpearItem.throwSpear(entity.level(), entity);
    }
    }

    /**
     * Scans slots 0 to 35 in order and returns the first empty one, or -1 when all are filled.
     */
    private static int findClosestEmptySlot(Player player) {
        Inventory inventory = player.getInventory();
        for (int j = 0; j < 36; j++) {
            if (inventory.getItem(j).isEmpty()) {
                return j;
            }
        }
        return -1;
    }

    @Override
    public InteractionResult useAbilityOnEntity(ItemStack stack, LivingEntity provider, LivingEntity target, InteractionHand hand) {
        // The target is not used; the spear comes out exactly as with a plain use.
        return useAbility(provider.level(), provider, hand);
    }

    @Override
    public void appendHoverText(@NotNull ItemStack stack, TooltipContext level, List<Component> tooltipComponents, TooltipFlag tooltipFlag) {
        tooltipComponents.add(Component.literal("Summon a spear of pure light into your hand, which can be hurled to deal purification damage and ignite a flaring sun where it strikes"));
        tooltipComponents.add(Component.translatable("itemdescription.sprituality").append(Component.literal("200").withStyle(ChatFormatting.YELLOW)));
        tooltipComponents.add(Component.translatable("itemdescription.cooldown").append(Component.literal("20").withStyle(ChatFormatting.YELLOW).append(Component.translatable("itemdescription.seconds")).withStyle(ChatFormatting.YELLOW)));
        tooltipComponents.add(getPathwayText(requiredClass.get()));
        tooltipComponents.add(getClassText(requiredSequence, requiredClass.get()));
        super.baseHoverText(stack, level, tooltipComponents, tooltipFlag);
    }

    @Override
    public @NotNull Component getName(@NotNull ItemStack pStack) {
        return super.getName(pStack).copy().withStyle(ChatFormatting.YELLOW);
    }

    @Override
    public int getPriority(LivingEntity provider, LivingEntity target) {
        // Asks for use whenever there is a target, and otherwise returns 0.
        if (target != null) {
            return 60;
        }
        return 0;
    }
}
