/*
 * Lets a caster keep a gaze-based channel on one nearby creature and, once it completes, marks
 * that creature as friendly toward the caster for a limited time. All state lives in entity
 * persistent NBT. Toggling on sets the caster's "alteration" flag and registers
 * ALTERATION_PROGRESS with EventManager's regular loop. alterationChannelTick then runs once per
 * second to drain spirituality, lock onto the nearest watched target and count a tick budget down.
 * On completion completeAlteration tags the target and registers ALTERED_ALLY, whose
 * alteredAllyTick counts the friendship down and clears its own tags; alterationHurtEvent ends it
 * early after repeated hits from the alterer.
 */
package net.prinovan.lotm.item.BeyonderAbilities.Spectator;

import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.prinovan.lotm.events.LivingHurtEvent;
import net.prinovan.lotm.events.LivingTickEvent;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EFunctions;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EventManager;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.ItemInit;
import net.prinovan.lotm.item.BeyonderAbilities.SimpleAbilityItem;
import net.prinovan.lotm.util.BeyonderUtil;

import org.jetbrains.annotations.NotNull;

public class Alteration extends SimpleAbilityItem {

    /**
     * Used twice each second: as the spirituality upkeep while the flag is on, and as the ticks
     * added back to the remaining budget while the caster looks away.
     */
    private static final int ALTERATION_DECAY_PER_SECOND = 10;

    public Alteration(Properties properties) {
        super(properties, BeyonderClassInit.SPECTATOR, 5, 0, 20);
    }

    @Override
    public InteractionResult useAbility(Level level, LivingEntity player, InteractionHand hand) {
        // A failed checkAll returns before any cost, cooldown or toggle is applied.
        if (!checkAll(player)) {
            return InteractionResult.FAIL;
        }

        // Only blocks turning the ability on while in combat; when the flag is already true the
        // toggle goes through, so the caster can still switch it off mid-fight.
        if (!level.isClientSide() && !player.getPersistentData().getBoolean("alteration")
                && BeyonderUtil.inCombat(player)) {
            if (player instanceof Player pPlayer) {
                pPlayer.displayClientMessage(Component.literal("You can't begin an alteration while in combat!")
                        .withStyle(ChatFormatting.RED)
                        .withStyle(ChatFormatting.BOLD),
                        true);
            }
            return InteractionResult.FAIL;
        }

        useSpirituality(player);
        addCooldown(player);
        enableDisableAlteration(player);
        return InteractionResult.SUCCESS;
    }

    /**
     * Flips the persisted flag; a missing key reads as false, so the first call enables. Disabling
     * only clears the channel here, and the still-registered progress loop sees the false flag on
     * its next run and unregisters itself.
     */
    public static void enableDisableAlteration(LivingEntity livingEntity) {
        if (livingEntity.level().isClientSide()) {
            return;
        }

        CompoundTag tag = livingEntity.getPersistentData();
        boolean enabled = !tag.getBoolean("alteration");
        tag.putBoolean("alteration", enabled);

        if (enabled) {
            EventManager.addToRegularLoop(livingEntity, EFunctions.ALTERATION_PROGRESS.get());
        } else {
            clearChannel(livingEntity);
        }

        if (livingEntity instanceof Player pPlayer) {
            pPlayer.displayClientMessage(Component
                    .literal(enabled ? "Alteration enabled, hold your gaze on a target to slowly alter their psyche"
                            : "Alteration disabled")
                    .withStyle(ChatFormatting.BLUE)
                    .withStyle(ChatFormatting.BOLD), true);
        }
    }

    /**
     * Work happens only on the server and only when tickCount is a multiple of 20, so each step
     * below covers one second and tick budgets drop by 20 per run.
     */
    public static void alterationChannelTick(LivingTickEvent event) {
        LivingEntity caster = event.getEntity();
        if (caster.level().isClientSide() || caster.tickCount % 20 != 0) {
            return;
        }

        CompoundTag tag = caster.getPersistentData();

        // if the alteration has been turned off then clear the channel
        if (!tag.getBoolean("alteration")) {
            clearChannel(caster);
            EventManager.removeFromRegularLoop(caster, EFunctions.ALTERATION_PROGRESS.get());
            return;
        }

        // if the caster can no longer use the ability we disable
        if (!BeyonderUtil.canUseAbility(caster, ItemInit.ALTERATION.get())) {
            // A null message disables silently.
            disableAlteration(caster, null);
            return;
        }

        // entering combat breaks the alteration
        if (BeyonderUtil.inCombat(caster)) {
            disableAlteration(caster, Component.literal("Your alteration was broken by combat!")
                    .withStyle(ChatFormatting.RED)
                    .withStyle(ChatFormatting.BOLD));
            return;
        }

        // Creative casters skip both the spirituality check and the upkeep. Others need at least
        // 10 left before paying, otherwise the whole ability is switched off.
        if (!BeyonderUtil.isCreative(caster)) {
            if (BeyonderUtil.getSpirituality(caster) < ALTERATION_DECAY_PER_SECOND) {
                disableAlteration(caster, Component.literal("You don't have enough spirituality to keep your alteration going!")
                        .withStyle(ChatFormatting.RED)
                        .withStyle(ChatFormatting.BOLD));
                return;
            }
            BeyonderUtil.useSpirituality(caster, ALTERATION_DECAY_PER_SECOND);
        }

        LivingEntity lookedAt = findLookedAtTarget(caster);
        UUID storedUUID = tag.hasUUID("alterationTargetUUID") ? tag.getUUID("alterationTargetUUID") : null;

        // With no stored UUID the caster is still searching; the run that locks onto a target only
        // stores it and does not count down.
        if (storedUUID == null) {
            if (lookedAt == null) {
                return;
            }

            // Rejects a creature that any caster has already altered, since isAltered only checks
            // the ally timer.
            if (isAltered(lookedAt)) {
                if (caster instanceof Player player) {
                    player.displayClientMessage(Component
                            .literal(lookedAt.getName().getString() + "'s psyche has already been altered!")
                            .withStyle(ChatFormatting.RED), true);
                }
                return;
            }

            // duration scales with the target's mental strength relative to the caster's
            int total = getAlterationDuration(caster, lookedAt);
            tag.putUUID("alterationTargetUUID", lookedAt.getUUID());
            tag.putInt("alterationTimeLeft", total);
            tag.putInt("alterationTimeTotal", total);

            if (caster instanceof Player player) {
                player.displayClientMessage(Component
                        .literal("You begin to alter " + lookedAt.getName().getString() + "'s psyche...")
                        .withStyle(ChatFormatting.AQUA), true);
            }
            return;
        }

        LivingEntity target = BeyonderUtil.getLivingEntityFromUUID(caster.level(), storedUUID);
        // A target that has unloaded, cannot be resolved or has died ends the channel but leaves
        // the ability enabled, so the next run can lock onto someone new.
        if (target == null || !target.isAlive()) {
            clearChannel(caster);
            if (caster instanceof Player player) {
                player.displayClientMessage(Component
                        .literal("You lost your target, and your unfinished alteration fades away")
                        .withStyle(ChatFormatting.GRAY), true);
            }
            return;
        }

        // A missing total reads as 0; raising it to 1 keeps the percentage divisions below from
        // dividing by zero.
        int total = Math.max(1, tag.getInt("alterationTimeTotal"));
        // looking away slowly undoes progress until the channel is lost
        if (lookedAt != target) {
            // Example: total 400 and 100 left give 110 while looking away and show 72% (29000 /
            // 400, truncated). Budget comes back at 10 ticks per second but drains at 20, so
            // regaining focus outpaces losing it; once the budget reaches the total the channel is
            // dropped.
            int refilled = Math.min(total, tag.getInt("alterationTimeLeft") + ALTERATION_DECAY_PER_SECOND);
            if (refilled >= total) {
                clearChannel(caster);
                if (caster instanceof Player player) {
                    player.displayClientMessage(Component
                            .literal(target.getName().getString() + " slipped from your focus, and your alteration fades away")
                            .withStyle(ChatFormatting.GRAY), true);
                }
            } else {
                tag.putInt("alterationTimeLeft", refilled);
                if (caster instanceof Player player) {
                    int percent = Math.min(99, (100 * (total - refilled)) / total);
                    player.displayClientMessage(Component
                            .literal("Hold your gaze on " + target.getName().getString() + "... " + percent + "%")
                            .withStyle(ChatFormatting.GOLD), true);
                }
            }
            return;
        }

        // Only a mob not already hunting the caster may notice. When the target's mental strength
        // is at least 0.6 of the caster's, each second carries a 1% chance that it turns on the
        // caster, and that second earns no progress.
        if (target instanceof Mob mob && mob.getTarget() != caster) {

            if (BeyonderUtil.getMentalStrength(target) >= 0.6f * BeyonderUtil.getMentalStrength(caster)
                    && caster.getRandom().nextDouble() < 0.01) {
                mob.setTarget(caster);
                if (caster instanceof Player player) {
                    player.displayClientMessage(Component
                            .literal(target.getName().getString() + " has noticed your intrusion!")
                            .withStyle(ChatFormatting.RED)
                            .withStyle(ChatFormatting.BOLD), true);
                }
                return;
            }
        }

        // Example: 400 left becomes 380 and shows 5% of a 400 total. The cap at 99 means 100% is
        // never shown; reaching zero or below falls through to completion instead.
        int timeLeft = tag.getInt("alterationTimeLeft") - 20;
        if (timeLeft > 0) {
            tag.putInt("alterationTimeLeft", timeLeft);
            if (caster instanceof Player player) {
                int percent = Math.min(99, (100 * (total - timeLeft)) / total);
                player.displayClientMessage(Component
                        .literal("Altering " + target.getName().getString() + "'s psyche: " + percent + "%")
                        .withStyle(ChatFormatting.AQUA), true);
            }
            return;
        }

        // The channel is cleared but the flag stays true, so the caster keeps searching and can
        // start on another target.
        clearChannel(caster);
        completeAlteration(caster, target);
    }

    /**
     * Runs on the altered creature, not the caster. The timer starts at 6000 and drops by 20 per
     * second, reaching 0 after 300 runs; cleanup happens on the following run, when the timer is
     * below 1.
     */
    public static void alteredAllyTick(LivingTickEvent event) {
        LivingEntity living = event.getEntity();
        if (living.level().isClientSide() || living.tickCount % 20 != 0) {
            return;
        }

        CompoundTag tag = living.getPersistentData();
        int timer = tag.getInt("alterationAllyTimer");
        if (timer >= 1) {
            tag.putInt("alterationAllyTimer", Math.max(0, timer - 20));

            // We make sure to clear any aggro towards the alterer.
            if (living instanceof Mob mob && mob.getTarget() != null && isAlteredBy(living, mob.getTarget())) {
                mob.setTarget(null);
            }
            return;
        }

        // Also handles alterations ended by removeAlteration, which clears the tags without
        // unregistering, so this branch is what removes ALTERED_ALLY from the loop.
        tag.remove("alteredByUUID");
        tag.remove("alterationAllyTimer");
        tag.remove("alterationHitsLeft");
        EventManager.removeFromRegularLoop(living, EFunctions.ALTERED_ALLY.get());
    }

    /**
     * Overwrites any earlier alterer UUID, timer and hit count on the target. It sets 6000 ticks
     * (five minutes at 20 per second) and 10 hits, then drops the target's current aggro and
     * last-hurt link to the caster.
     */
    public static void completeAlteration(LivingEntity caster, LivingEntity target) {
        CompoundTag targetTag = target.getPersistentData();
        targetTag.putUUID("alteredByUUID", caster.getUUID());
        targetTag.putInt("alterationAllyTimer", 120 * 50);
        targetTag.putInt("alterationHitsLeft", 10);
        EventManager.addToRegularLoop(target, EFunctions.ALTERED_ALLY.get());

        if (target instanceof Mob mob && mob.getTarget() == caster) {
            mob.setTarget(null);
        }

        if (target.getLastHurtByMob() == caster) {
            target.setLastHurtByMob(null);
        }

        if (caster instanceof Player player) {
            player.displayClientMessage(Component
                    .literal("You have altered " + target.getName().getString() + "'s psyche, and they now consider you a friend")
                    .withStyle(ChatFormatting.AQUA)
                    .withStyle(ChatFormatting.BOLD), false);
        }
    }

    /**
     * True for any alterer while the timer is positive; stale tags with a timer of 0 count as not
     * altered.
     */
    public static boolean isAltered(LivingEntity living) {
        return living.getPersistentData().getInt("alterationAllyTimer") >= 1;
    }

    /**
     * Needs a positive timer and a stored UUID that matches the given entity's UUID, so attacks or
     * aggro from anyone else are ignored.
     */
    public static boolean isAlteredBy(LivingEntity living, LivingEntity possibleAlterer) {
        CompoundTag tag = living.getPersistentData();
        return tag.getInt("alterationAllyTimer") >= 1
                && tag.hasUUID("alteredByUUID")
                && tag.getUUID("alteredByUUID").equals(possibleAlterer.getUUID());
    }

    /**
     * Removes the three target-side tags but leaves the ALTERED_ALLY loop registered for
     * alteredAllyTick to clean up.
     */
    public static void removeAlteration(LivingEntity living) {
        if (living.level().isClientSide()) {
            return;
        }

        CompoundTag tag = living.getPersistentData();
        tag.remove("alteredByUUID");
        tag.remove("alterationAllyTimer");
        tag.remove("alterationHitsLeft");
    }

    /**
     * Counts only uncanceled hits from the entity that did the altering. A missing counter is
     * treated as 10, so the tenth such hit drops it to 0 and removes the alteration. This method
     * does not cancel the hurt event itself.
     */
    public static void alterationHurtEvent(LivingHurtEvent event, LivingEntity hurtEntity, LivingEntity attacker) {
        if (event.isCanceled() || !isAlteredBy(hurtEntity, attacker)) {
            return;
        }

        CompoundTag tag = hurtEntity.getPersistentData();
        int hitsLeft = tag.contains("alterationHitsLeft") ? tag.getInt("alterationHitsLeft") : 10;
        hitsLeft--;
        if (hitsLeft >= 1) {
            tag.putInt("alterationHitsLeft", hitsLeft);
            return;
        }

        removeAlteration(hurtEntity);
        if (attacker instanceof Player player) {
            player.displayClientMessage(Component
                    .literal("Your repeated attacks shattered your alteration of " + hurtEntity.getName().getString() + "!")
                    .withStyle(ChatFormatting.RED), false);
        }
    }

    /**
     * The target-to-caster mental strength ratio scales 60 seconds, a caster strength under 1
     * counts as 1, and ratios of 0.5 or less get a further 0.6 factor. The result in ticks is
     * clamped to 200 through 12000. Example: ratio 0.1 gives 3.6 s or 72 ticks and is raised to
     * 200; ratio 10 gives exactly 12000.
     */
    public static int getAlterationDuration(LivingEntity caster, LivingEntity target) {
        double ratio = BeyonderUtil.getMentalStrength(target) / Math.max(1.0f, BeyonderUtil.getMentalStrength(caster));
        double seconds = 60.0 * ratio;
        if (ratio <= 0.5) {
            seconds *= 0.6;
        }
        return Mth.clamp((int) (seconds * 20), 200, 120 * 100);
    }

    /**
     * Among non-allies within 80 blocks, skips dead entities and spectator players, keeps those
     * passing isLookingAt with 20.0 and an unobstructed line of sight, and returns the closest by
     * squared distance, or null when none qualify.
     */
    private static LivingEntity findLookedAtTarget(LivingEntity caster) {
        LivingEntity best = null;
        double bestDistance = Double.MAX_VALUE;

        for (LivingEntity living : BeyonderUtil.getNonAlliesNearby(caster, 80.0F)) {
            if (!living.isAlive() || (living instanceof Player player && player.isSpectator())) {
                continue;
            }

            if (!BeyonderUtil.isLookingAt(caster, living, 20.0) || !caster.hasLineOfSight(living)) {
                continue;
            }

            double distance = caster.distanceToSqr(living);
            if (distance < bestDistance) {
                bestDistance = distance;
                best = living;
            }
        }

        return best;
    }

    /**
     * Full shutdown used by the tick's failure branches: clears the flag and the channel and
     * unregisters the progress loop in the same call.
     */
    private static void disableAlteration(LivingEntity caster, @Nullable Component message) {
        CompoundTag tag = caster.getPersistentData();
        tag.putBoolean("alteration", false);
        clearChannel(caster);
        EventManager.removeFromRegularLoop(caster, EFunctions.ALTERATION_PROGRESS.get());

        if (message != null && caster instanceof Player player) {
            player.displayClientMessage(message, true);
        }
    }

    /**
     * Drops only the caster's channel keys; the "alteration" flag and any target-side ally tags
     * are left alone.
     */
    private static void clearChannel(LivingEntity caster) {
        CompoundTag tag = caster.getPersistentData();
        tag.remove("alterationTargetUUID");
        tag.remove("alterationTimeLeft");
        tag.remove("alterationTimeTotal");
    }

    @Override
    public void appendHoverText(@NotNull ItemStack stack, TooltipContext level, List<Component> tooltipComponents, TooltipFlag tooltipFlag) {
        // Ability description text, followed by upkeep and cooldown lines; the pathway, class and
        // base text come after it.
        tooltipComponents.add(Component.literal("Upon use, enable or disable your Alteration. While enabled, hold your gaze on a target to slowly alter their psyche. Once the alteration completes, they see you as an ally for 5 minutes and cannot attack or hurt you."));
        tooltipComponents.add(Component.translatable("itemdescription.sprituality")
                .append(Component.literal("10 per second.").withStyle(ChatFormatting.YELLOW)));
        tooltipComponents.add(Component.translatable("itemdescription.cooldown")
                .append(Component.literal("1")
                        .withStyle(ChatFormatting.YELLOW)
                        .append(Component.translatable("itemdescription.seconds"))
                        .withStyle(ChatFormatting.YELLOW)));

        tooltipComponents.add(getPathwayText(requiredClass.get()));
        tooltipComponents.add(getClassText(requiredSequence, requiredClass.get()));
        baseHoverText(stack, level, tooltipComponents, tooltipFlag);
    }

    @Override
    public @NotNull Component getName(@NotNull ItemStack pStack) {
        // Styles a copy of the parent's name rather than the component returned by super.
        return super.getName(pStack).copy().withStyle(ChatFormatting.AQUA);
    }

    @Override
    public int getPriority(LivingEntity livingEntity, LivingEntity target) {
        // Returns the same constant priority for every caster and target.
        return 0;
    }
}
