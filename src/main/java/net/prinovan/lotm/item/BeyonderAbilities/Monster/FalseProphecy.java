/*
 * Marks a target for one doubled blow and lets the mark lapse after a countdown. prophesy adds one
 * to the target's pending double-damage count, stores the countdown under TIMER in the target's
 * persistent data and registers a FalseProphecyDoubleDamageLayer in the regular event loop.
 * doubleProphecyDamageHelper takes a LivingTickEvent and lowers the countdown on each call while a
 * doubled blow is pending. Once the count is spent or the countdown ends, it clears TIMER and
 * unregisters the layer. Both entry points check the user, then return SUCCESS on the client
 * without acting, so every effect and charge happens on the server.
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
import net.prinovan.lotm.events.LivingTickEvent;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EventManager;
import net.prinovan.lotm.events.NewEventLoop.LayerClasses.FalseProphecyDoubleDamageLayer;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.item.BeyonderAbilities.SimpleAbilityItem;
import net.prinovan.lotm.util.CorruptionAndLuckHandler;

import org.jetbrains.annotations.NotNull;

/**
 * The Monster speaks a false prophecy over a target: "the next blow will wound you twice over".
 * For the next 15 seconds the target's next hit lands doubled; if no blow comes, the prophecy
 * fades and the doubled hit is taken back.
 */
public class FalseProphecy extends SimpleAbilityItem {

    /**
     * The key is shared by the cast and the countdown, so a second cast resets the countdown
     * instead of adding a second one.
     */
    private static final String TIMER = "falseProphecyTimer";
    /**
     * 300 ticks, the 15 seconds in the tooltip at 20 ticks per second.
     */
    private static final int DURATION = 300;

    public FalseProphecy(Properties properties) {
        super(properties, BeyonderClassInit.MONSTER, 4, 400, 600);
    }

    @Override
    public double getEntityReach() {
        return 20;
    }

    @Override
    public InteractionResult useAbility(Level level, LivingEntity entity, InteractionHand hand) {
        if (!checkAll(entity)) return InteractionResult.FAIL;
        // The client gets SUCCESS with no target lookup, so cooldown and spirituality are charged
        // only in the server call.
        if (level.isClientSide()) return InteractionResult.SUCCESS;
        LivingEntity target = lookTarget(entity, getEntityReach());
        if (target == null) {
            if (entity instanceof Player player) {
                player.displayClientMessage(Component.literal("There is no one to prophesy about.").withStyle(ChatFormatting.RED), true);
            }
            return InteractionResult.FAIL;
        }
        return prophesy(entity, target);
    }

    @Override
    public InteractionResult useAbilityOnEntity(ItemStack stack, LivingEntity user, LivingEntity target, InteractionHand hand) {
        if (!checkAll(user)) return InteractionResult.FAIL;
        if (user.level().isClientSide()) return InteractionResult.SUCCESS;
        return prophesy(user, target);
    }

    private InteractionResult prophesy(LivingEntity user, LivingEntity target) {
        CompoundTag tag = target.getPersistentData();
        // Adds to whatever count is already there, so a second cast raises it to 2 while TIMER is
        // simply set back to DURATION.
        CorruptionAndLuckHandler.setLuckDoubleDamage(target, tag, CorruptionAndLuckHandler.getLuckDoubleDamage(tag) + 1);
        tag.putInt(TIMER, DURATION);
        EventManager.addToRegularLoop(target, new FalseProphecyDoubleDamageLayer());
        if (user instanceof Player player) {
            player.displayClientMessage(Component.literal("The next blow against " + target.getName().getString() + " will land twice over.").withStyle(ChatFormatting.GRAY), true);
        }
        addCooldown(user);
        useSpirituality(user);
        return InteractionResult.SUCCESS;
    }

    /** Counts the prophecy down; an unfulfilled one is taken back when it runs out. */
    public static void doubleProphecyDamageHelper(LivingTickEvent event) {
        LivingEntity entity = event.getEntity();
        if (entity.level().isClientSide()) return;
        CompoundTag tag = entity.getPersistentData();
        int timer = tag.getInt(TIMER);
        // While a doubled blow is pending and more than one tick remains, the countdown drops and
        // the layer stays. Starting from 300, calls 1 to 299 bring TIMER to 1, and the 300th call
        // takes the blow back.
        if (timer > 1 && CorruptionAndLuckHandler.getLuckDoubleDamage(tag) > 0) {
            tag.putInt(TIMER, timer - 1);
            return;
        }
        // The count can still be above zero here only when TIMER is 1 or less; a missing TIMER
        // reads as 0 and counts as expired. Only one pending blow is taken back, even when several
        // were stacked.
        if (timer <= 1 && CorruptionAndLuckHandler.getLuckDoubleDamage(tag) > 0) {
            CorruptionAndLuckHandler.setLuckDoubleDamage(entity, tag, CorruptionAndLuckHandler.getLuckDoubleDamage(tag) - 1);
        }
        // Also reached when the count is already 0, meaning the blow was used up or removed
        // elsewhere; cleanup is the same either way.
        tag.remove(TIMER);
        EventManager.removeFromRegularLoop(entity, new FalseProphecyDoubleDamageLayer());
    }

    @Override
    public void appendHoverText(@NotNull ItemStack stack, TooltipContext context, List<Component> tooltipComponents, @NotNull TooltipFlag tooltipFlag) {
        tooltipComponents.add(Component.literal("Upon use on or toward a creature, prophesy that the next blow against it will land twice over. The prophecy fades after 15 seconds."));
        tooltipComponents.add(Component.translatable("itemdescription.sprituality").append(Component.literal("400").withStyle(ChatFormatting.YELLOW)));
        tooltipComponents.add(Component.translatable("itemdescription.cooldown").append(Component.literal("30").withStyle(ChatFormatting.YELLOW).append(Component.translatable("itemdescription.seconds")).withStyle(ChatFormatting.YELLOW)));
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
        // Ranks with MisfortuneBestowal's 40 and above LuckManipulation's 30 when a target is
        // present.
        return target != null ? 40 : 0;
    }
}
