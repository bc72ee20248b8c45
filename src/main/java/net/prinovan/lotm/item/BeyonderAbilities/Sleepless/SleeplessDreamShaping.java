/*
 * Lets a Sleepless user act on a sleeping entity's dream. It does so either through a nightmare
 * that drains sanity, deals magic damage and sets sleep to half, or through an interrogation that
 * stores question state on the target and adds it to the regular event loop. The chosen mode lives
 * in the user's persistent data under SleeplessShapeDreamMode, is flipped by shift-use, and is
 * read by shapeDream to pick a branch. Used on air, the ability takes the nearest sleeping entity
 * from findTarget; used on an entity, it first checks that entity is asleep. Only a completed
 * shaping costs cooldown and spirituality.
 */
package net.prinovan.lotm.item.BeyonderAbilities.Sleepless;

import java.util.List;
import java.util.function.Predicate;

import javax.annotation.Nullable;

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
import net.minecraft.world.phys.AABB;
import net.prinovan.lotm.capabilities.sanity_data.SanityUtil;
import net.prinovan.lotm.capabilities.sleep_data.SleepUtils;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EFunctions;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EventManager;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.item.BeyonderAbilities.SimpleAbilityItem;
import net.prinovan.lotm.util.BeyonderUtil;

import org.jetbrains.annotations.NotNull;

public class SleeplessDreamShaping extends SimpleAbilityItem {

    public SleeplessDreamShaping(Properties properties) {
        super(properties, BeyonderClassInit.SLEEPLESS, 7, 200, 300);
    }

    @Override
    public InteractionResult useAbility(Level level, LivingEntity player, InteractionHand hand) {
        // findTarget runs before checkAll and the shift check, so the area search happens even
        // when the use ends in a toggle or a failure.
        LivingEntity target = findTarget(player);
        if (!checkAll(player)) {
            return InteractionResult.FAIL;
        }
        // Shift-use toggles the mode before any target is needed, and adds no cooldown and uses no
        // spirituality.
        if (player.isShiftKeyDown()) {
            toggleMode(player);
            return InteractionResult.SUCCESS;
        }
        if (target == null) {
            return InteractionResult.FAIL;
        }
        shapeDream(player, target);
        addCooldown(player);
        useSpirituality(player);
        return InteractionResult.SUCCESS;
    }

    @Override
    public InteractionResult useAbilityOnEntity(ItemStack stack, LivingEntity player, LivingEntity target, InteractionHand hand) {
        if (!checkAll(player)) {
            return InteractionResult.FAIL;
        }
        if (player.isShiftKeyDown()) {
            toggleMode(player);
            return InteractionResult.SUCCESS;
        }
        // A clicked target that is awake is rejected here, and isSleeping tells a player user why.
        if (!isSleeping(player, target)) {
            return InteractionResult.FAIL;
        }
        shapeDream(player, target);
        addCooldown(player);
        useSpirituality(player);
        return InteractionResult.SUCCESS;
    }

    public static void toggleMode(LivingEntity player) {
        Level level = player.level();
        if (level.isClientSide) {
            return;
        }
        CompoundTag tag = player.getPersistentData();
        // With no stored mode the tag is seeded as nightmare and then flipped below, so a first
        // toggle leaves the mode at interrogation.
        if (!tag.contains("SleeplessShapeDreamMode")) {
            tag.putString("SleeplessShapeDreamMode", "nightmare");
        }
        String mode = tag.getString("SleeplessShapeDreamMode");
        // Only the two known values flip; any other stored string is left as it is and shown
        // unchanged in the message.
        if (mode.equals("nightmare")) {
            tag.putString("SleeplessShapeDreamMode", "interrogation");
        } else if (mode.equals("interrogation")) {
            tag.putString("SleeplessShapeDreamMode", "nightmare");
        }
        mode = tag.getString("SleeplessShapeDreamMode");
        if (player instanceof Player p) {
            p.displayClientMessage(Component.literal("Dream Shaping mode: " + mode).withStyle(ChatFormatting.WHITE), false);
        }
    }

    public static void shapeDream(LivingEntity player, LivingEntity target) {
        Level level = player.level();
        if (level.isClientSide) {
            return;
        }
        CompoundTag tag = player.getPersistentData();
        // A missing mode is saved as nightmare, so shaping before any toggle runs the nightmare
        // branch.
        if (!tag.contains("SleeplessShapeDreamMode")) {
            tag.putString("SleeplessShapeDreamMode", "nightmare");
        }
        String mode = tag.getString("SleeplessShapeDreamMode");
        if (mode.equals("nightmare")) {
            nightmare(player, target);
        } else if (mode.equals("interrogation")) {
            interrogation(player, target);
        }
    }

    public static void nightmare(LivingEntity player, LivingEntity target) {
        int userSequence = BeyonderUtil.getSequence(player);
        int targetSequence = BeyonderUtil.getSequence(target);
        // Entities without a pathway count as sequence 10
        int effectiveUserSeq = (BeyonderUtil.getPathway(player) == null) ? 10 : userSequence;
        int effectiveTargetSeq = (BeyonderUtil.getPathway(target) == null) ? 10 : targetSequence;
        // Power is 9 minus the effective sequence, so a no-pathway entity has power -1 and a
        // sequence 7 user has 2.
        int userPower = 9 - effectiveUserSeq;
        int targetPower = 9 - effectiveTargetSeq;
        int baseDrain = 10 + (userPower * userPower * 2);
        // Squaring makes a negative power count like a positive one, and the cast truncates.
        // Example: user sequence 7 gives baseDrain 10 + 2*2*2 = 18; a no-pathway target gives
        // resistance (int)1.75 = 1 and drain 17; a sequence 7 target gives 7 and drain 11.
        int resistance = (int)Math.max(0, targetPower * targetPower * 1.75);
        // The floor of 1 keeps some drain even when resistance exceeds baseDrain, as with a
        // sequence 4 target (resistance 43) against that user.
        int drain = Math.max(1, baseDrain - resistance);
        SanityUtil.decreaseSanity(target, drain);
        target.hurt(target.level().damageSources().magic(), 2f);
        SleepUtils.setSleepPercentage(target, .5f);
    }

    public static void interrogation(LivingEntity player, LivingEntity target) {
        // 20 * 60 is 1200 ticks, one minute at 20 ticks per second. The timer, the flag, three
        // remaining questions and the user's UUID are all written on the target before it joins
        // the loop with the interrogation tick.
        target.getPersistentData().putInt("SleeplessShapeDreamInterrogationTimer", 20 * 60);
        target.getPersistentData().putBoolean("SleeplessShapeDreamInterrogation", true);
        target.getPersistentData().putInt("SleeplessShapeDreamInterrogationRemainingQuestions", 3);
        target.getPersistentData().putUUID("SleeplessShapeDreamInterrogationUser", player.getUUID());
        if (player instanceof Player p) {
            p.displayClientMessage(Component.literal("You entered " + target.getDisplayName().getString() + "`s dream, and can influence him for answers. "), true);
        }
        EventManager.addToRegularLoop(target, EFunctions.INTERROGATION_TICK.get());
    }

    public static @Nullable LivingEntity findTarget(LivingEntity player) {
        Level level = player.level();
        if (level.isClientSide) {
            return null;
        }
        int sequenceLevel = BeyonderUtil.getSequence(player);
        // The radius grows as the sequence number falls: sequence 7 gives 10 * 3 = 30 blocks added
        // on each side of the user's box.
        float radius = 10 * (10 - sequenceLevel);
        AABB area = player.getBoundingBox().inflate(radius);

        List<LivingEntity> sleepingEntities = BeyonderUtil.getEntitiesInArea(player, LivingEntity.class, area,
            (Predicate<LivingEntity>) e -> e != player && SleepUtils.isSleeping(e));
        if (sleepingEntities.isEmpty()) {
            return null;
        }

        LivingEntity target = null;
        double closestDistance = Double.MAX_VALUE;
        // The entity with the smallest squared distance is kept; on a tie, the strict comparison
        // keeps the one listed first.
        for (LivingEntity entity : sleepingEntities) {
            double distance = player.distanceToSqr(entity);
            if (distance < closestDistance) {
                closestDistance = distance;
                target = entity;
            }
        }
        return target;
    }

    public static boolean isSleeping(LivingEntity user, LivingEntity target) {
        boolean isSleeping = SleepUtils.isSleeping(target);
        // The message goes only to player users and only when the target is awake; the result is
        // returned either way.
        if (!isSleeping && user instanceof Player p) {
            p.displayClientMessage(Component.literal("Target isnt sleeping.").withStyle(ChatFormatting.DARK_GRAY).withStyle(ChatFormatting.BOLD), true);
        }
        return isSleeping;
    }

    @Override
    public void appendHoverText(@NotNull ItemStack stack, TooltipContext level, List<Component> tooltipComponents, TooltipFlag isAdvanced) {
        tooltipComponents.add(Component.literal("Upon use on a sleeping target, will place it on a dream where you can extract information out of them, or on a nightmare that decreases the targets sanity."));
        tooltipComponents.add(Component.literal("If used without a target, it will look for the closest sleeping entity."));
        tooltipComponents.add(Component.literal("Shift click to change the mode."));
        tooltipComponents.add(Component.translatable("itemdescription.sprituality").append(Component.translatable("itemdescription.none").withStyle(ChatFormatting.YELLOW)));
        Component cooldownComponent = Component.translatable("itemdescription.cooldown").append(Component.translatable("itemdescription.none").withStyle(ChatFormatting.YELLOW));
        tooltipComponents.add(getPathwayText(requiredClass.get()));
        tooltipComponents.add(getClassText(requiredSequence, requiredClass.get()));
        super.baseHoverText(stack, level, tooltipComponents, isAdvanced);
    }

    @Override
    public @NotNull Component getName(@NotNull ItemStack pStack) {
        // Copied before styling so the parent's component is not changed.
        return super.getName(pStack).copy().withStyle(ChatFormatting.DARK_GRAY);
    }

    @Override
    public int getPriority(LivingEntity livingEntity, LivingEntity target) {
        // findTarget runs a full area search on each call. The ability ranks 100 only if a
        // sleeping entity is nearby or the given target sleeps, and the stored mode is nightmare;
        // an unset mode or interrogation gives 0.
        if (findTarget(livingEntity) != null || SleepUtils.isSleeping(target)) {
            if (livingEntity.getPersistentData().getString("SleeplessShapeDreamMode").equals("nightmare")) {
                return 100;
            }
        }
        return 0;
    }
}
