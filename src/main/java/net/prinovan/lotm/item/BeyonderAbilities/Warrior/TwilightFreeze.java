/*
 * Stamps each non-ally within RADIUS of the user with the game time at which its freeze ends, and
 * passes the same duration to BeyonderUtil's stop-moving and paralysis calls. isFrozenInTime
 * compares that stamp with the current game time of the entity's level. Other code can therefore
 * ask whether an entity is still frozen without any per-tick state here. The stamp is never
 * removed, only outlived.
 */
package net.prinovan.lotm.item.BeyonderAbilities.Warrior;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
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
 * Twilight stops time around the Warrior: for ten seconds every non-ally within range is frozen
 * in time, unable to move or act (a frozen mob uses no abilities).
 */
public class TwilightFreeze extends SimpleAbilityItem {

    /** Game time the freeze ends. */
    private static final String UNTIL = "twilightFrozenUntil";
    /**
     * 200 ticks is ten seconds at twenty ticks per second.
     */
    private static final int DURATION = 200;
    private static final double RADIUS = 30.0;

    public TwilightFreeze(Properties properties) {
        super(properties, BeyonderClassInit.WARRIOR, 0, 4000, 2400);
    }

    @Override
    public InteractionResult useAbility(Level level, LivingEntity entity, InteractionHand hand) {
        if (!checkAll(entity)) return InteractionResult.FAIL;
        if (level.isClientSide()) return InteractionResult.SUCCESS;
        // Computed once, so every target caught by one use thaws on the same tick; a later use
        // overwrites the stamp with its own end time.
        long until = level.getGameTime() + DURATION;
        for (LivingEntity target : BeyonderUtil.getNonAlliesNearby(entity, RADIUS)) {
            target.getPersistentData().putLong(UNTIL, until);
            BeyonderUtil.forceStopMoving(target, DURATION);
            BeyonderUtil.applyParalysis(target, DURATION);
        }
        if (entity instanceof Player player) {
            player.displayClientMessage(Component.literal("Time stops in the twilight around you.").withStyle(ChatFormatting.GOLD), true);
        }
        addCooldown(entity);
        useSpirituality(entity);
        return InteractionResult.SUCCESS;
    }

    public static boolean isFrozenInTime(LivingEntity entity) {
        // A missing key reads as 0, so an entity that was never frozen is not frozen. Example: a
        // use at game time 1000 stamps 1200; at 1199 this returns true, and from 1200 on it
        // returns false.
        return entity.level().getGameTime() < entity.getPersistentData().getLong(UNTIL);
    }

    @Override
    public void appendHoverText(@NotNull ItemStack stack, TooltipContext context, List<Component> tooltipComponents, @NotNull TooltipFlag tooltipFlag) {
        tooltipComponents.add(Component.literal("Upon use, stop time in the twilight around you, freezing every enemy within 30 blocks for 10 seconds."));
        tooltipComponents.add(Component.translatable("itemdescription.sprituality").append(Component.literal("4000").withStyle(ChatFormatting.YELLOW)));
        tooltipComponents.add(Component.translatable("itemdescription.cooldown").append(Component.literal("120").withStyle(ChatFormatting.YELLOW).append(Component.translatable("itemdescription.seconds")).withStyle(ChatFormatting.YELLOW)));
        tooltipComponents.add(getPathwayText(requiredClass.get()));
        tooltipComponents.add(getClassText(requiredSequence, requiredClass.get()));
        super.baseHoverText(stack, context, tooltipComponents, tooltipFlag);
    }

    @Override
    public @NotNull Component getName(@NotNull ItemStack stack) {
        return super.getName(stack).copy().withStyle(ChatFormatting.YELLOW);
    }

    @Override
    public int getPriority(LivingEntity livingEntity, LivingEntity target) {
        // Returns 50 whenever there is a target, otherwise 0.
        return target != null ? 50 : 0;
    }
}
