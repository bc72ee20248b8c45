/*
 * Discern is a Spectator ability item that, on the server, removes all seals from the user,
 * reverts the two Prisoner curses, moves a storm seal value to 2 and clears cooldowns on the
 * user's other abilities. useAbility checks requirements, then adds Discern's own cooldown, spends
 * spirituality and calls discern, in that order. Players have item cooldowns removed directly,
 * while other living entities have their persistent "abilityCooldownFor" entries zeroed.
 * getPriority rates the ability by the total seconds of cooldown left on the user's abilities,
 * capped at 100.
 */
package net.prinovan.lotm.item.BeyonderAbilities.Spectator;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.prinovan.lotm.capabilities.sealed_data.SealedUtils;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.ItemInit;
import net.prinovan.lotm.item.BeyonderAbilities.Prisoner.Deviants;
import net.prinovan.lotm.item.BeyonderAbilities.Prisoner.TransfigurationCurse;
import net.prinovan.lotm.item.BeyonderAbilities.SimpleAbilityItem;
import net.prinovan.lotm.util.BeyonderUtil;

import org.jetbrains.annotations.NotNull;

public class Discern extends SimpleAbilityItem {
    public Discern(Item.Properties properties) {
        // The 900 is also the base that useAbility divides by the dream-into-reality factor; at 20
        // ticks per second it equals the 45 seconds shown in the tooltip.
        super(properties, BeyonderClassInit.SPECTATOR, 2, 0, 900);

    }

    @Override
    public InteractionResult useAbility(Level level, LivingEntity player, InteractionHand hand) {
        // Costs use integer division by this factor, so a factor of 2 gives 900 / 2 = 450 in the
        // check and 1000 / 2 = 500 spirituality spent.
        int abilitydreamintoreality = BeyonderUtil.getDreamIntoReality(player);
        if (!checkAll(player, BeyonderClassInit.SPECTATOR.get(), 2, 900 / abilitydreamintoreality, true)) return InteractionResult.FAIL;
        // The cooldown is added before discern runs, and discern skips Discern itself, so this
        // cooldown survives the reset.
        addCooldown(player);
        useSpirituality(player, 1000 / abilitydreamintoreality);
        discern(player);
        return InteractionResult.SUCCESS;
    }
    private void discern(LivingEntity player) {
        // State is changed only on the server side, so a client-side call does nothing here.
        if (!player.level().isClientSide()) {
            SealedUtils.removeAllSeals(player);
            TransfigurationCurse.revert(player);
            Deviants.revert(player);
            // Any value of 1 or more becomes 2, and a missing or zero entry is left alone.
            if (player.getPersistentData().getInt("inStormSeal") >= 1) {
                player.getPersistentData().putInt("inStormSeal", 2);
            }
            if (player instanceof Player pPlayer) {
                List<Item> abilities = BeyonderUtil.getAbilities(player);
                for (Item item : abilities) {
                    if (item != ItemInit.DISCERN.get()) {
                        pPlayer.getCooldowns().removeCooldown(item);
                    }
                }
            } else {
                CompoundTag playerData = player.getPersistentData();
                // Matching keys are gathered into a separate list first, so the tag is not written
                // to while its key set is being iterated.
                List<String> keysToRemove = new ArrayList<>();

                for (String key : playerData.getAllKeys()) {
                    if (key.startsWith("abilityCooldownFor")) {
                        keysToRemove.add(key);
                    }
                }
                for (String key : keysToRemove) {
                    // Entries are set to 0 rather than removed, and Discern's own entry, named
                    // from its description text, keeps its value.
                    if (!key.equals("abilityCooldownFor" + ItemInit.DISCERN.get().getDescription().getString())) {
                        playerData.putInt(key, 0);
                    }
                }
            }
        }
    }

    @Override
    public void appendHoverText(@NotNull ItemStack stack, TooltipContext level, List<Component> tooltipComponents, TooltipFlag tooltipFlag) {
        tooltipComponents.add(Component.literal("Upon use, Discern between your reality and dream self, resetting all your ability cooldowns and removing all seals."));
        tooltipComponents.add(Component.translatable("itemdescription.sprituality").append(Component.literal("1000").withStyle(ChatFormatting.YELLOW)));
        tooltipComponents.add(Component.translatable("itemdescription.cooldown").append(Component.literal("45").withStyle(ChatFormatting.YELLOW)
                .append(Component.translatable("itemdescription.seconds")).withStyle(ChatFormatting.YELLOW)));
        tooltipComponents.add(SimpleAbilityItem.getPathwayText(requiredClass.get()));
        tooltipComponents.add(SimpleAbilityItem.getClassText(requiredSequence, requiredClass.get()));
        super.baseHoverText(stack, level, tooltipComponents, tooltipFlag);
    }

    @Override
    public @NotNull Component getName(@NotNull ItemStack pStack) {
        // The copy is styled, so the component returned by the parent is left unchanged.
        return super.getName(pStack).copy().withStyle(ChatFormatting.AQUA);
    }

    @Override
    public int getPriority(LivingEntity livingEntity, LivingEntity target) {
        // Each ability adds its remaining cooldown in whole seconds: cooldowns of 400 and 1000
        // ticks give 20 + 50 = 70, and 19 ticks adds 0.
        int priority = 0;
        for (Item item : BeyonderUtil.getAbilities(livingEntity)) {
            int cooldown = BeyonderUtil.getCooldownsForAbility(livingEntity, item);
            if (cooldown != 0) {
                priority += cooldown / 20;
            }
            // Once the sum reaches 100, it is clamped to 100 and the remaining abilities are not
            // read.
            if (priority >= 100) {
                priority = 100;
                break;
            }
        }
        return priority;
    }
}
