/*
 * Implements a Prisoner-pathway ability item that lets the caster temporarily take up the part of
 * a weaker sequence. The state lives in the entity's persistent NBT. The chosen sequence sits
 * under puppetPerformanceChoice and is changed by the left-click cycle packet. Using the item
 * writes the chosen sequence and a 600-tick timer. While the item is in the inventory, the server
 * tick counts that timer down, ends the part when it expires or the ability becomes unusable, and
 * resyncs the client once a second. The static helpers read and clear this shared state.
 */
package net.prinovan.lotm.item.BeyonderAbilities.Prisoner;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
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
import net.prinovan.lotm.beyonder.PrisonerClass;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.ItemInit;
import net.prinovan.lotm.item.BeyonderAbilities.SimpleAbilityItem;
import net.prinovan.lotm.networking.LOTMNetworkHandler;
import net.prinovan.lotm.networking.packet.PerformanceCycleC2S;
import net.prinovan.lotm.networking.packet.SyncPerformanceS2C;
import net.prinovan.lotm.util.BeyonderUtil;
import net.prinovan.lotm.util.LeftClickHandler.LeftClickHandlerSkill;
import net.prinovan.lotm.util.LeftClickHandler.LeftClickType;

import org.jetbrains.annotations.NotNull;

public class Performance extends LeftClickHandlerSkill {

    public Performance(Properties properties) {
        // The 50 and 1200 match the tooltip's 50 spirituality and 60-second cooldown, which is
        // 1200 ticks.
        super(properties, BeyonderClassInit.PRISONER, 4, 50, 1200);
    }

    /**
     * Lowest sequence number at which anything can be performed -- never your own (or worse).
     */
    public static int lowestPerformable(LivingEntity caster) {
        // Lower numbers are stronger, so only numbers above your own can be performed: sequence 5
        // gives 6. A negative sequence is clamped to 0, so it gives 1.
        return Math.max(0, BeyonderUtil.getSequence(caster)) + 1;
    }

    public static boolean canPerformAnything(LivingEntity caster) {
        // A sequence-9 caster gets 10, which is past the weakest sequence, so there is nothing to
        // perform.
        return lowestPerformable(caster) <= 9;
    }

    /** Whatever is currently highlighted for the next performance; never below your own part. */
    public static int highlighted(LivingEntity caster) {
        // Any missing choice falls back to 9.
        if (!caster.getPersistentData().contains("puppetPerformanceChoice")) return 9;
        int s = caster.getPersistentData().getInt("puppetPerformanceChoice");
        // A stale choice also falls back to 9, for example 6 stored before the caster advanced to
        // sequence 6.
        if (s < lowestPerformable(caster) || s > 9) return 9;
        return s;
    }

    /** -1 when not performing. */
    public static int performing(LivingEntity caster) {
        // The key's presence, not its value, decides whether a part is active.
        return caster.getPersistentData().contains("puppetPerformanceSequence")
                ? caster.getPersistentData().getInt("puppetPerformanceSequence") : -1;
    }

    public static int remaining(LivingEntity caster) {
        // Returns 0 when no timer is stored.
        return caster.getPersistentData().getInt("puppetPerformanceTimer");
    }

    /** Drop the current part, if any. */
    public static void stopPerforming(LivingEntity caster) {
        CompoundTag data = caster.getPersistentData();
        // Returning early keeps repeated calls from resending the sync or the message.
        if (!data.contains("puppetPerformanceSequence")) {
            return;
        }
        data.remove("puppetPerformanceSequence");
        data.remove("puppetPerformanceTimer");
        // Runs after the removal, so the client receives timer 0 and sequence -1.
        syncToClient(caster);
        if (caster instanceof Player p) {
            p.displayClientMessage(Component.literal("The part slips away from you.")
                    .withStyle(ChatFormatting.GRAY), true);
        }
    }

    public static void syncToClient(LivingEntity caster) {
        if (caster instanceof ServerPlayer sp) {
            LOTMNetworkHandler.sendToPlayer(new SyncPerformanceS2C(remaining(sp), performing(sp)), sp);
        }
    }

    @Override
    public InteractionResult useAbility(Level level, LivingEntity entity, InteractionHand hand) {
        // This fails on both sides. Past it, the client only passes and the server alone writes
        // the state.
        if (!checkAll(entity)) {
            return InteractionResult.FAIL;
        }
        if (level.isClientSide) {
            return InteractionResult.PASS;
        }
        if (!canPerformAnything(entity)) {
            if (entity instanceof Player p) {
                p.displayClientMessage(Component.literal("There is nothing behind you to play.")
                        .withStyle(ChatFormatting.RED), true);
            }
            return InteractionResult.FAIL;
        }

        int s = highlighted(entity);
        CompoundTag data = entity.getPersistentData();
        // Overwrites any active part, which is what keeps it to one part at a time.
        data.putInt("puppetPerformanceSequence", s);
        // 600 ticks is the 30 seconds announced below.
        data.putInt("puppetPerformanceTimer", 600);
        syncToClient(entity);
        if (entity instanceof Player p) {
            p.displayClientMessage(Component.literal("You take up the part of ")
                    .withStyle(ChatFormatting.DARK_PURPLE)
                    .append(sequenceDisplay(s))
                    .append(Component.literal(" for 30 seconds.").withStyle(ChatFormatting.DARK_PURPLE)), true);
        }
        // Spirituality and cooldown are charged only once the part has actually started.
        useSpirituality(entity);
        addCooldown(entity);
        return InteractionResult.SUCCESS;
    }

    /** "Sequence N - name", or "nothing" when the sequence is out of range. */
    public static Component sequenceDisplay(int sequence) {
        // The names list is indexed directly by sequence number, so the range check below guards
        // the get.
        List<Component> names = ((PrisonerClass) BeyonderClassInit.PRISONER.get()).sequenceNames();
        if (sequence < 0 || sequence >= names.size()) {
            return Component.literal("nothing").withStyle(ChatFormatting.GRAY);
        }
        return Component.literal("Sequence " + sequence + " - ").withStyle(ChatFormatting.WHITE)
                .append(names.get(sequence).copy().withStyle(ChatFormatting.DARK_PURPLE));
    }

    @Override
    public void inventoryTick(ItemStack stack, Level level, Entity entity, int slotId, boolean selected) {
        if (entity instanceof Player player && !level.isClientSide) {
            int timer = player.getPersistentData().getInt("puppetPerformanceTimer");
            // findSlotMatchingItem returns the first matching slot. Only that copy decrements, so
            // carrying two copies does not halve the duration.
            if (timer >= 1 && player.getInventory().findSlotMatchingItem(stack) == slotId) {
                player.getPersistentData().putInt("puppetPerformanceTimer", timer - 1);
                // A timer of 1 reaches 0 here and ends the part on this tick rather than one tick
                // later.
                if (timer - 1 <= 0 || !BeyonderUtil.canUseAbility(player, ItemInit.PERFORMANCE.get())) {
                    stopPerforming(player);
                } else if (player.tickCount % 20 == 0) {
                    syncToClient(player);
                }
            }
        }
        // Runs on the server once a second, only while the item is in the main hand, and pushes
        // the status to the action bar.
        if (entity instanceof Player clientPlayer && !level.isClientSide && clientPlayer.tickCount % 20 == 0
                && clientPlayer.getMainHandItem().getItem() == ItemInit.PERFORMANCE.get()) {
            int performing = performing(clientPlayer);
            MutableComponent beyonderStatus = Component.literal("Performing: ")
                    .withStyle(ChatFormatting.WHITE)
                    .append(performing < 0
                            ? Component.literal("nothing").withStyle(ChatFormatting.GRAY)
                            : sequenceDisplay(performing));
            if (performing >= 0) {
                // Integer division plus one: 600 ticks shows 31s, 599 shows 30s and 19 shows 1s,
                // so the display never reads 0 while active.
                beyonderStatus.append(Component.literal(" (" + (remaining(clientPlayer) / 20 + 1) + "s)")
                        .withStyle(ChatFormatting.DARK_PURPLE));
            }
            int highlighted = highlighted(clientPlayer);
            // The chosen sequence is shown only when it differs from the active part. When nothing
            // is performing, -1 always differs, so the choice is shown.
            if (highlighted != performing) {
                beyonderStatus.append(Component.literal("  |  Chosen: ").withStyle(ChatFormatting.GRAY))
                        .append(sequenceDisplay(highlighted));
            }
            clientPlayer.displayClientMessage(beyonderStatus, true);
        }
        super.inventoryTick(stack, level, entity, slotId, selected);
    }

    @Override
    public void appendHoverText(@NotNull ItemStack itemStack, TooltipContext level,
                                List<Component> components, TooltipFlag flag) {
        components.add(Component.literal("Left click to cycle through the sequences you have already left behind, then use to take up that part."));
        components.add(Component.literal("For 30 seconds that sequence's abilities come out twice as hard. Only one part at a time, and never your own sequence.")
                .withStyle(ChatFormatting.GRAY));
        components.add(Component.translatable("itemdescription.sprituality")
                .append(Component.literal("50").withStyle(ChatFormatting.DARK_PURPLE)));
        components.add(Component.translatable("itemdescription.cooldown").append(
                Component.literal("60").withStyle(ChatFormatting.DARK_PURPLE)
                        .append(Component.translatable("itemdescription.seconds")).withStyle(ChatFormatting.DARK_PURPLE)));
        components.add(SimpleAbilityItem.getPathwayText(requiredClass.get()));
        components.add(SimpleAbilityItem.getClassText(requiredSequence, requiredClass.get()));
        super.baseHoverText(itemStack, level, components, flag);
    }

    @Override
    @NotNull
    public Component getName(@NotNull ItemStack pStack) {
        return super.getName(pStack).copy().withStyle(ChatFormatting.DARK_PURPLE);
    }

    @Override
    public LeftClickType getleftClickEmpty() {
        // A fresh cycle packet is returned for each empty left click.
        return new PerformanceCycleC2S();
    }

    @Override
    public int getPriority(LivingEntity caster, LivingEntity target) {
        // Worth 45 only against a target, when something is performable and no part is active. A
        // running timer drops the priority to 0.
        if (target != null && canPerformAnything(caster) && caster.getPersistentData().getInt("puppetPerformanceTimer") <= 0) {
            return 45;
        }
        return 0;
    }
}
