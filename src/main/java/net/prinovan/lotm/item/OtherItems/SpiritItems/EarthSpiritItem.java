/*
 * Makes a spirit item that polices who may hold it and, when used, spends resources to strike
 * nearby creatures through the earth. On each server-side inventory tick it empties the stack if
 * its stored owner UUID differs from the holder's. It then takes the stack out of the holder's
 * hands unless one of their stored spirits is an Earth Spirit. Using it checks a cooldown, charges
 * 32 dirt unless the user is on the CORPSECOLLECTOR pathway at sequence 5 or lower, and takes 5
 * health from the user. It then sinks nearby players or paralyses and damages other grounded
 * entities.
 */
package net.prinovan.lotm.item.OtherItems.SpiritItems;

import java.util.List;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.prinovan.lotm.capabilities.spirit_data.OwnershipUtils;
import net.prinovan.lotm.capabilities.spirit_data.SpiritDataHolder;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.util.BeyonderUtil;
import net.prinovan.lotm.util.ClientData.ClientSequenceData;
import net.prinovan.lotm.util.ItemNbt;

import org.jetbrains.annotations.NotNull;

public class EarthSpiritItem extends Item {
    public EarthSpiritItem(Properties pProperties) {
        super(pProperties);
    }

    @Override
    public void inventoryTick(ItemStack stack, Level level, Entity entity, int itemSlot, boolean isSelected) {
        // Runs for any living holder, not only players, and only on the server; client-side ticks
        // skip every check.
        if (entity instanceof LivingEntity player && !level.isClientSide()) {
            // Stacks without an OwnerUUID tag skip the ownership check; on a mismatch the shrink
            // removes the whole count, leaving an empty stack.
            if (ItemNbt.hasTag(stack) && ItemNbt.getOrCreateTag(stack).contains("OwnerUUID")) {
                UUID ownerUUID = ItemNbt.getOrCreateTag(stack).getUUID("OwnerUUID");
                if (!ownerUUID.equals(player.getUUID())) {
                    stack.shrink(stack.getCount());
                    if (player instanceof Player pPlayer) {
                        pPlayer.displayClientMessage(Component.literal("The Earth Spirit Item rejected you!").withStyle(ChatFormatting.RED), true);
                    }
                }
            }
            List<SpiritDataHolder> storedSpirits = OwnershipUtils.getStoredSpirits(player);
            String requiredSpirit = "Earth Spirit";
            boolean hasSpirit = false;
            for (SpiritDataHolder spirit : storedSpirits) {
                // Names are compared lowercased with spaces stripped, as a substring: a spirit
                // shown as "Greater Earth Spirit" becomes "greaterearthspirit", which contains
                // "earthspirit", so it matches.
                String storedSpiritName = spirit.getDisplayName().toLowerCase().replace(" ", "");
                if (storedSpiritName.contains(requiredSpirit.toLowerCase().replace(" ", ""))) {
                    hasSpirit = true;
                    break;
                }
            }
            // Without a matching spirit the stack is only cleared from a hand slot; in any other
            // inventory slot it stays in place.
            if (!hasSpirit) {
                removeItemFromSlot(player, stack);
            }
        }
        super.inventoryTick(stack, level, entity, itemSlot, isSelected);
    }

    /**
     * Compares by reference, so only the exact stack being ticked is cleared, and at most one hand
     * slot is emptied per call.
     */
    private void removeItemFromSlot(LivingEntity entity, ItemStack stack) {
        if (entity.getItemBySlot(EquipmentSlot.MAINHAND) == stack) {
            entity.setItemSlot(EquipmentSlot.MAINHAND, ItemStack.EMPTY);
        } else if (entity.getItemBySlot(EquipmentSlot.OFFHAND) == stack) {
            entity.setItemSlot(EquipmentSlot.OFFHAND, ItemStack.EMPTY);
        }
    }

    @Override
    public InteractionResultHolder<ItemStack> use(@NotNull Level pLevel, Player living, @NotNull InteractionHand pUsedHand) {
        // Client calls and calls during the cooldown fall through to the default item result with
        // no effect.
        if (!living.level().isClientSide() && !living.getCooldowns().isOnCooldown(this)) {
            // The dirt cost applies to everyone except CORPSECOLLECTOR users whose sequence is 5
            // or lower.
            if (BeyonderUtil.getActualSequence(living) > 5 || !BeyonderUtil.currentPathwayMatchesNoException(living, BeyonderClassInit.CORPSECOLLECTOR.get())) {
                int dirtCount = 0;
                // Only the main inventory list is scanned, so dirt in the offhand or armour slots
                // neither counts toward the cost nor gets taken.
                for (ItemStack stack : living.getInventory().items) {
                    if (stack.is(Items.DIRT)) {
                        dirtCount += stack.getCount();
                    }
                }
                if (dirtCount < 32) {
                    living.displayClientMessage(Component.literal("You need 32 dirt blocks to channel this spirit's powers!").withStyle(ChatFormatting.RED), true);
                    return InteractionResultHolder.fail(living.getItemInHand(pUsedHand));
                }
                // The total is checked first, so nothing is consumed on failure; stacks are then
                // drained in inventory order, e.g. stacks of 20 and 40 lose 20 and 12.
                int toConsume = 32;
                for (ItemStack stack : living.getInventory().items) {
                    if (stack.is(Items.DIRT) && toConsume > 0) {
                        int consumed = Math.min(stack.getCount(), toConsume);
                        stack.shrink(consumed);
                        toConsume -= consumed;
                    }
                }
            }
            // The 200-tick cooldown (10 seconds at the normal tick rate) is set for exempt users
            // too, before any effect runs.
            living.getCooldowns().addCooldown(this, 200);
            // Above 5 health the cost is subtracted directly, so armour and effects cannot reduce
            // it; at 5 or less it is dealt as magic damage instead, which may kill the user.
            if (living.getHealth() > 5f) {
                living.setHealth(living.getHealth() - 5f);
            } else {
                living.hurt(living.damageSources().magic(), 5f);
            }
            for (LivingEntity entity : BeyonderUtil.getEntitiesNearby(living, LivingEntity.class, 15)) {
                if (entity == living) continue;

                BlockPos entityPos = entity.blockPosition();
                BlockPos belowPos = entityPos.below();

                // An entity qualifies if it is on the ground or the block under its position is
                // not air; players drop 2 blocks straight down, while all other entities get
                // paralysis of 20 and 20 damage credited to the user.
                if (entity.onGround() || !living.level().getBlockState(belowPos).isAir()) {
                    double targetY = entity.getY() - 2;
                    if (entity instanceof Player) {
                        entity.teleportTo(entity.getX(), targetY, entity.getZ());
                    } else {
                        BeyonderUtil.applyParalysis(entity, 20);
                        entity.hurt(BeyonderUtil.genericSource(living, entity), 20f);
                    }
                }
            }
        }
        return super.use(pLevel, living, pUsedHand);
    }

    @Override
    public void appendHoverText(@NotNull ItemStack stack, TooltipContext level, @NotNull List<Component> tooltipComponents, @NotNull TooltipFlag tooltipFlag) {
        // Uses the client's cached sequence data: the cost line shows under the same sequence rule
        // as use, but the pathway test is whether the id at index 9 contains "corpse".
        if ((ClientSequenceData.getCurrentSequence() > 5 || !ClientSequenceData.getPathway().sequenceIds().get(9).toLowerCase().contains("corpse"))) {
            tooltipComponents.add(Component.literal("You need 32 dirt to channel this spirit's powers.").withStyle(ChatFormatting.RED));
        }
        tooltipComponents.add(Component.literal("Upon use, channel the earth spirit's ability to manipulate the earth." +
                " Players will be moved underground a couple blocks and all other entities will be hurt if they're on the ground as well as stunned.").withStyle(ChatFormatting.YELLOW));


    }
    @Override
    public @NotNull Component getName(@NotNull ItemStack pStack) {
        // Copies the base name before styling, so the name renders green without altering the
        // returned component.
        return super.getName(pStack).copy().withStyle(ChatFormatting.GREEN);
    }
}
