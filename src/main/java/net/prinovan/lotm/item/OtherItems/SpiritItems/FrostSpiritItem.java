/*
 * Makes a spirit item that polices who may hold it and, when used, freezes the area around the
 * user. On each server-side inventory tick it empties the stack if its stored owner UUID differs
 * from the holder's. It then takes the stack out of the holder's hands unless a stored spirit's
 * name contains "frostspirit" after lowercasing and removing spaces. Using it checks a cooldown
 * and charges 16 snowballs unless the user is on the CORPSECOLLECTOR pathway at sequence 5 or
 * lower. It then paralyses nearby entities not on that pathway and freezes surface blocks in a
 * cube around the user.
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
import net.prinovan.lotm.item.BeyonderAbilities.Apprentice.TrickFreezing;
import net.prinovan.lotm.util.BeyonderUtil;
import net.prinovan.lotm.util.ClientData.ClientSequenceData;
import net.prinovan.lotm.util.ItemNbt;

import org.jetbrains.annotations.NotNull;

public class FrostSpiritItem  extends Item {
    public FrostSpiritItem(Properties pProperties) {
        super(pProperties);
    }
    @Override
    public void inventoryTick(ItemStack stack, Level level, Entity entity, int itemSlot, boolean isSelected) {
        if (entity instanceof LivingEntity player && !level.isClientSide()) {
            // A stack lacking the OwnerUUID key is left alone here; on a mismatch the whole count
            // is removed and, for players, an action-bar message is shown.
            if (ItemNbt.hasTag(stack) && ItemNbt.getTag(stack).contains("OwnerUUID")) {
                UUID ownerUUID = ItemNbt.getTag(stack).getUUID("OwnerUUID");
                if (!ownerUUID.equals(player.getUUID())) {
                    stack.shrink(stack.getCount());
                    if (player instanceof Player pPlayer) {
                        pPlayer.displayClientMessage(Component.literal("The Frost Spirit Item rejected you!").withStyle(ChatFormatting.RED), true);
                    }
                }
            }
            List<SpiritDataHolder> storedSpirits = OwnershipUtils.getStoredSpirits(player);
            String requiredSpirit = "Frost Spirit";
            boolean hasSpirit = false;
            for (SpiritDataHolder spirit : storedSpirits) {
                // Matching ignores case and spaces and accepts any name containing the required
                // one, e.g. "Frost Spirit" becomes "frostspirit".
                String storedSpiritName = spirit.getDisplayName().toLowerCase().replace(" ", "");
                if (storedSpiritName.contains(requiredSpirit.toLowerCase().replace(" ", ""))) {
                    hasSpirit = true;
                    break;
                }
            }
            if (!hasSpirit) {
                // Only a hand-held copy is cleared; the stack stays if it sits in any other
                // inventory slot.
                removeItemFromSlot(player, stack);
            }
        }
        super.inventoryTick(stack, level, entity, itemSlot, isSelected);
    }

    /**
     * Reference comparison means only the stack instance being ticked is cleared from the main
     * hand or offhand, checked in that order.
     */
    private void removeItemFromSlot(LivingEntity entity, ItemStack stack) {
        if (entity.getItemBySlot(EquipmentSlot.MAINHAND) == stack) {
            entity.setItemSlot(EquipmentSlot.MAINHAND, ItemStack.EMPTY);
        } else if (entity.getItemBySlot(EquipmentSlot.OFFHAND) == stack) {
            entity.setItemSlot(EquipmentSlot.OFFHAND, ItemStack.EMPTY);
        }
    }
    @Override
    public InteractionResultHolder<ItemStack> use(Level pLevel, Player living, InteractionHand pUsedHand) {
        // Client-side calls and calls while on cooldown skip every effect and return the default
        // result.
        if (!living.level().isClientSide()  && !living.getCooldowns().isOnCooldown(this)) {
            if (BeyonderUtil.getActualSequence(living) > 5 || !BeyonderUtil.currentPathwayMatchesNoException(living, BeyonderClassInit.CORPSECOLLECTOR.get())) {
                int snowballCount = 0;
                // Scans only the main inventory list, so snowballs in the offhand are ignored for
                // both counting and consuming.
                for (ItemStack stack : living.getInventory().items) {
                    if (stack.is(Items.SNOWBALL)) {
                        snowballCount += stack.getCount();
                    }
                }

                if (snowballCount < 16) {
                    living.displayClientMessage(Component.literal("You need 16 snowballs to channel this spirit's powers!").withStyle(ChatFormatting.RED), true);
                    // Returns a failed result before anything is consumed or the cooldown starts.
                    return InteractionResultHolder.fail(living.getItemInHand(pUsedHand));
                }

                // Drains stacks in inventory order until 16 are gone: stacks of 10 and 16 lose 10
                // and 6, leaving 10.
                int toConsume = 16;
                for (ItemStack stack : living.getInventory().items) {
                    if (stack.is(Items.SNOWBALL) && toConsume > 0) {
                        int consumed = Math.min(stack.getCount(), toConsume);
                        stack.shrink(consumed);
                        toConsume -= consumed;
                    }
                }
            }
            // The 200-tick cooldown starts even for users exempt from the snowball cost, and no
            // health is taken from the user.
            living.getCooldowns().addCooldown(this, 200);
            for (LivingEntity livingEntity : BeyonderUtil.getEntitiesNearby(living, LivingEntity.class, 7)) {
                if (livingEntity == living) {continue;}
                // Other CORPSECOLLECTOR entities within range 7 are spared the paralysis of 20.
                if (!BeyonderUtil.currentPathwayMatchesNoException(livingEntity, BeyonderClassInit.CORPSECOLLECTOR.get())) {
                    BeyonderUtil.applyParalysis(livingEntity, 20);
                }
            }
            Level level = living.level();
            BlockPos centerPos = living.blockPosition();
            // Walks a 15 by 15 by 15 cube, 7 blocks each way plus the centre, so 3375 positions
            // around the user's block.
            int radius = 7;
            for (int x = -radius; x <= radius; x++) {
                for (int z = -radius; z <= radius; z++) {
                    for (int y = -radius; y <= radius; y++) {
                        BlockPos pos = centerPos.offset(x, y, z);
                        // Freezes a block only where TrickFreezing.isOnSurface agrees and its
                        // hardness is from 0 to 51 inclusive; negative hardness, which the game
                        // gives unbreakable blocks, is never frozen.
                        if (TrickFreezing.isOnSurface(level, pos) && level.getBlockState(pos).getDestroySpeed(level, pos) >= 0.0F && level.getBlockState(pos).getDestroySpeed(level, pos) <= 51.0F) {
                            TrickFreezing.freezeBlock(living, level, pos);
                        }
                    }
                }
            }
        }
        return super.use(pLevel, living, pUsedHand);
    }
    @Override
    public void appendHoverText(@NotNull ItemStack stack, TooltipContext level, List<Component> tooltipComponents, TooltipFlag tooltipFlag) {
        // A null client pathway hides the cost line; otherwise it shows when the cached sequence
        // is above 5 or the id at index 9 lacks "corpse".
        if (ClientSequenceData.getPathway() != null && (ClientSequenceData.getCurrentSequence() > 5 || !ClientSequenceData.getPathway().sequenceIds().get(9).toLowerCase().contains("corpse"))) {
            tooltipComponents.add(Component.literal("You need 16 snowballs to channel this spirit's powers.").withStyle(ChatFormatting.RED));
        }
        tooltipComponents.add(Component.literal("Upon use, channel the frost spirit's aura to, for a short time, freeze all entities around you" +
                " as well as freeze the blocks around you.").withStyle(ChatFormatting.YELLOW));
    }
    @Override
    public @NotNull Component getName(@NotNull ItemStack pStack) {
        // Styles a copy of the base name in aqua, leaving the component from the superclass
        // unchanged.
        return super.getName(pStack).copy().withStyle(ChatFormatting.AQUA);
    }
}
