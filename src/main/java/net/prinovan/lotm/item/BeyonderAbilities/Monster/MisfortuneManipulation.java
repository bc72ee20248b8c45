/*
 * Runs a timed aura for its user. useAbility writes a 200-tick countdown into the user's
 * persistent data under TIMER and adds a MisfortuneManipulationTickLayer to the regular loop.
 * livingTickMisfortuneManipulation takes a tick event, lowers that countdown by one and, once
 * every 20 ticks, hands each non-ally within RADIUS to MisfortuneBestowal. When the countdown is
 * gone it removes the key and the layer. The TIMER key is the only state the two methods share.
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
import net.prinovan.lotm.events.NewEventLoop.LayerClasses.MisfortuneManipulationTickLayer;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.item.BeyonderAbilities.SimpleAbilityItem;
import net.prinovan.lotm.util.BeyonderUtil;

import org.jetbrains.annotations.NotNull;

/**
 * For a while the Monster bends the luck around them: once a second every non-ally within 12
 * blocks has misfortune bestowed on it.
 */
public class MisfortuneManipulation extends SimpleAbilityItem {

    /**
     * Remaining ticks of the aura. It is written by useAbility and lowered and removed by the tick
     * handler.
     */
    private static final String TIMER = "misfortuneManipulationTimer";
    /**
     * 200 ticks at 20 per second is the 10 seconds the tooltip promises.
     */
    private static final int DURATION = 200;
    private static final double RADIUS = 12.0;

    public MisfortuneManipulation(Properties properties) {
        // The tooltip hard-codes 150 and 30 seconds (600 / 20), so change those strings along with
        // these arguments.
        super(properties, BeyonderClassInit.MONSTER, 7, 150, 600);
    }

    @Override
    public InteractionResult useAbility(Level level, LivingEntity entity, InteractionHand hand) {
        if (!checkAll(entity)) return InteractionResult.FAIL;
        // The client reports success without changing anything; the timer, the layer and the costs
        // are all handled on the server.
        if (level.isClientSide()) return InteractionResult.SUCCESS;
        // Using the ability again while it is active resets the countdown to 200 instead of adding
        // to it.
        entity.getPersistentData().putInt(TIMER, DURATION);
        EventManager.addToRegularLoop(entity, new MisfortuneManipulationTickLayer());
        if (entity instanceof Player player) {
            player.displayClientMessage(Component.literal("The luck around you begins to sour.").withStyle(ChatFormatting.GRAY), true);
        }
        // Cooldown and spirituality are charged only after a successful server-side start.
        addCooldown(entity);
        useSpirituality(entity);
        return InteractionResult.SUCCESS;
    }

    public static void livingTickMisfortuneManipulation(LivingTickEvent event) {
        LivingEntity entity = event.getEntity();
        if (entity.level().isClientSide()) return;
        CompoundTag tag = entity.getPersistentData();
        // getInt yields 0 for a missing key, so an entity with no timer counts as expired and is
        // taken off the loop.
        int timer = tag.getInt(TIMER);
        if (timer <= 0) {
            tag.remove(TIMER);
            EventManager.removeFromRegularLoop(entity, new MisfortuneManipulationTickLayer());
            return;
        }
        tag.putInt(TIMER, timer - 1);
        // The test uses the value before the decrement, so pulses fall at 200, 180, … 20. That is
        // 10 pulses, and none at 0 because that tick returns earlier.
        if (timer % 20 == 0) {
            for (LivingEntity target : BeyonderUtil.getNonAlliesNearby(entity, RADIUS)) {
                MisfortuneBestowal.misfortuneBestowal(target, entity, false);
            }
        }
    }

    @Override
    public void appendHoverText(@NotNull ItemStack stack, TooltipContext context, List<Component> tooltipComponents, @NotNull TooltipFlag tooltipFlag) {
        tooltipComponents.add(Component.literal("Upon use, sour the luck around you for 10 seconds: every second, each enemy within 12 blocks is bestowed with misfortune."));
        tooltipComponents.add(Component.translatable("itemdescription.sprituality").append(Component.literal("150").withStyle(ChatFormatting.YELLOW)));
        tooltipComponents.add(Component.translatable("itemdescription.cooldown").append(Component.literal("30").withStyle(ChatFormatting.YELLOW).append(Component.translatable("itemdescription.seconds")).withStyle(ChatFormatting.YELLOW)));
        tooltipComponents.add(getPathwayText(requiredClass.get()));
        tooltipComponents.add(getClassText(requiredSequence, requiredClass.get()));
        super.baseHoverText(stack, context, tooltipComponents, tooltipFlag);
    }

    @Override
    public @NotNull Component getName(@NotNull ItemStack stack) {
        // copy() gives a new mutable component, so the gray style does not touch the one super
        // returned.
        return super.getName(stack).copy().withStyle(ChatFormatting.GRAY);
    }

    @Override
    public int getPriority(LivingEntity livingEntity, LivingEntity target) {
        // Scores 40 only when a target is within the 12-block pulse radius; a null or farther
        // target gets 0.
        return target != null && target.distanceTo(livingEntity) <= RADIUS ? 40 : 0;
    }
}
