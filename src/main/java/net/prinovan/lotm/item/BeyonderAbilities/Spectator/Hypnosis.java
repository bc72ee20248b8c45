/*
 * Lets a Spectator hypnotize a living entity and then keep, protect, move or lose control of it.
 * useAbilityOnEntity checks range, claim and willpower, then either takes control at once or
 * stores a countdown and caster UUID in the target's persistent data and adds the target to the
 * event manager's regular loop under HYPNOSIS_TICK. hypnosisTick counts that timer down while the
 * caster stays within 8 blocks, and calls takeControl when it runs out. After that, takeControl's
 * claim and hypnotized flag drive the rest: friendly-fire cancelling, release on death or lost
 * ability, and a damage counter with its own timed window that can break the hold.
 */
package net.prinovan.lotm.item.BeyonderAbilities.Spectator;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.prinovan.lotm.capabilities.manipulated_player_data.IManipulatedEntityCapability;
import net.prinovan.lotm.capabilities.manipulated_player_data.ManipulatedEntityProvider;
import net.prinovan.lotm.capabilities.manipulated_player_data.PlayerControlUtil;
import net.prinovan.lotm.capabilities.spirit_data.HypnosisMenuOpener;
import net.prinovan.lotm.capabilities.spirit_data.OwnershipUtils;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EFunctions;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EventManager;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.ItemInit;
import net.prinovan.lotm.item.BeyonderAbilities.SimpleAbilityItem;
import net.prinovan.lotm.util.BeyonderUtil;

import org.jetbrains.annotations.NotNull;

public class Hypnosis extends SimpleAbilityItem {

    /**
     * Keys in the target's persistent data; the first two hold the channel in progress, the last
     * two hold the damage-break counter of a hypnotized entity.
     */
    private static final String TIMER_TAG = "hypnosisTimer";
    private static final String CASTER_TAG = "hypnosisCasterUUID";
    private static final String BREAK_WINDOW_TAG = "hypnosisBreakWindow";
    private static final String BREAK_DAMAGE_TAG = "hypnosisBreakDamage";

    /**
     * Sequence limits checked by hasSequenceFor, which passes when the owner's sequence is at or
     * below the value.
     */
    private static final int TRAVEL_TO_SEQUENCE = 3;
    private static final int PULL_TO_SELF_SEQUENCE = 0;

    /**
     * Target-to-caster mental strength ratio at or above which baseChannelTicks refuses the cast.
     */
    private static final float RESIST_RATIO = 1.5f;

    /**
     * Channel length when both strengths are equal: 400 ticks, or 20 seconds at 20 ticks per
     * second.
     */
    private static final int EQUAL_STRENGTH_TICKS = 20 * 20;

    public Hypnosis(Properties properties) {
        // The 200 and 20 * 20 match the spirituality cost of 200 and the 20-second cooldown shown
        // in appendHoverText.
        super(properties, BeyonderClassInit.SPECTATOR, 6, 200, 20 * 20);
    }

    public static boolean isHypnotized(LivingEntity living) {
        // Entities without the manipulated-entity capability count as not hypnotized.
        return ManipulatedEntityProvider.MANIPULATED_PLAYER.getFrom(living)
                .map(IManipulatedEntityCapability::isHypnotized)
                .orElse(false);
    }

    /**
     * Runs once per loop tick for a target in the middle of a channel; the channel ends either by
     * cancelling or by handing control to the caster.
     */
    public static void hypnosisTick(LivingEntity target) {
        CompoundTag tag = target.getPersistentData();
        int timer = tag.getInt(TIMER_TAG);
        // A missing timer tag reads as 0, so stale or half-cleared data also ends the channel.
        if (timer <= 0 || !tag.hasUUID(CASTER_TAG)) {
            cancelChannel(target);
            return;
        }

        LivingEntity caster = BeyonderUtil.getLivingEntityFromUUID(target.level(), tag.getUUID(CASTER_TAG));
        // The hold breaks if the caster is gone or dead, changes dimension, moves more than 8
        // blocks away, or can no longer use Hypnosis; a caster that can't be found gets no
        // message.
        if (caster == null || !caster.isAlive() || caster.level() != target.level()
                || caster.distanceTo(target) > 8.0f
                || !BeyonderUtil.canUseAbility(caster, ItemInit.HYPNOSIS.get())) {
            if (caster instanceof Player p) {
                p.displayClientMessage(Component.literal("You lost your hold over " + target.getName().getString()).withStyle(ChatFormatting.RED), true);
            }
            cancelChannel(target);
            return;
        }

        timer--;
        tag.putInt(TIMER_TAG, timer);
        // Shows whole seconds left on each 20th tick, for example 240 ticks left shows 12s.
        if (timer > 0 && timer % 20 == 0 && caster instanceof Player p) {
            p.displayClientMessage(Component.literal("Hypnotising " + target.getName().getString() + ": " + (timer / 20) + "s")
                    .withStyle(BeyonderUtil.getStyle(caster)), true);
        }

        // A visible caster draws the mob's aggro at once; an invisible one gets a
        // distance-scaled chance to be noticed, rolled about once per second.
        if (target instanceof Mob mob && mob.getTarget() != caster) {
            if (!BeyonderUtil.isInvisible(caster)) {
                mob.setTarget(caster);
            } else if (timer % 20 == 0) {
                // Chance falls off linearly with distance: at 2 blocks it is 1 - 2/8 = 0.75, and
                // at 8 blocks it is 0, so nothing is rolled.
                float noticeChance = 1.0f - caster.distanceTo(target) / 8.0f;
                if (noticeChance > 0f && mob.getRandom().nextFloat() < noticeChance) {
                    mob.setTarget(caster);
                }
            }
        }

        // Cancelling first removes the timer, caster tag and loop entry, so this routine stops
        // ticking before control is handed over.
        if (timer <= 0) {
            cancelChannel(target);
            takeControl(caster, target);
        }
    }

    /**
     * Also used on success, so it must not touch the claim or the hypnotized flag.
     */
    private static void cancelChannel(LivingEntity target) {
        CompoundTag tag = target.getPersistentData();
        tag.remove(TIMER_TAG);
        tag.remove(CASTER_TAG);
        EventManager.removeFromRegularLoop(target, net.prinovan.lotm.events.NewEventLoop.EventManager.EFunctions.HYPNOSIS_TICK.get());
    }

    private static int baseChannelTicks(LivingEntity caster, LivingEntity target) {
        // Caster strength is floored at 1 to avoid dividing by zero. Example: target 60, caster
        // 100 gives ratio 0.6 and 400 * 0.6 = 240 ticks; target 150, caster 100 gives 1.5 and
        // returns -1.
        float ratio = BeyonderUtil.getMentalStrength(target) / Math.max(1f, BeyonderUtil.getMentalStrength(caster));
        if (ratio >= RESIST_RATIO) {
            return -1;
        }
        return (int) (EQUAL_STRENGTH_TICKS * ratio);
    }

    private static void takeControl(LivingEntity caster, LivingEntity target) {
        // A claim by the caster itself is allowed through; only a claim by someone else made
        // during the channel aborts it.
        if (OwnershipUtils.isClaimed(target) && !OwnershipUtils.isClaimedBy(target, caster)) {
            if (caster instanceof Player p) {
                p.displayClientMessage(Component.literal(target.getName().getString() + " fell under someone else's control before you could finish")
                        .withStyle(ChatFormatting.RED), true);
            }
            return;
        }
        // Hypnosis takes, it doesn't yield: strip any possession the target was under.
        if (target instanceof ServerPlayer serverTarget) {
            PlayerControlUtil.releaseIfControlled(serverTarget);
        }
        // Sets up the state the rest of this class reads: the ownership claim used by getOwner,
        // the target's hypnotized flag, and an entry in the caster's spirit data.
        OwnershipUtils.claimEntity(target, caster);
        ManipulatedEntityProvider.MANIPULATED_PLAYER.getFrom(target)
                .ifPresent(cap -> cap.setHypnotized(true));
        OwnershipUtils.getSpiritHolderData(caster)
                .ifPresent(cap -> cap.markHypnotized(target.getUUID()));
        if (target instanceof Mob mob) {
            // Keeps the controlled mob from despawning naturally.
            mob.setPersistenceRequired();
        }
        if (caster instanceof Player p) {
            p.displayClientMessage(Component.literal(target.getName().getString() + " is under your control")
                    .withStyle(ChatFormatting.GREEN).withStyle(ChatFormatting.BOLD), true);
        }
    }

    /** A hypnotized henchman cannot harm its owner or its owner's allies. */
    public static void hypnotizedAttackEvent(LivingIncomingDamageEvent event) {
        // Only damage with a living source entity is checked; environmental damage always passes.
        if (!(event.getSource().getEntity() instanceof LivingEntity attacker)) return;
        if (attacker.level().isClientSide()) return;
        if (!isHypnotized(attacker)) return;

        LivingEntity owner = OwnershipUtils.getOwner(attacker);
        if (owner == null) return;

        LivingEntity attacked = event.getEntity();
        // Damage to anyone other than the owner or the owner's allies goes through unchanged.
        if (attacked != owner && !BeyonderUtil.areAllies(owner, attacked)) return;

        event.setCanceled(true);
    }

    /**
     * Drops the claim and any damage-break tracking together, so a released entity keeps no break
     * counters running.
     */
    private static void releaseHypnosis(LivingEntity target) {
        OwnershipUtils.unclaimEntity(target);
        clearBreakProgress(target);
    }

    public static void releaseOnDeath(LivingEntity victim) {
        // Players are skipped here, so a dying hypnotized player keeps its claim.
        if (victim.level().isClientSide() || victim instanceof Player) return;
        if (!isHypnotized(victim)) return;
        releaseHypnosis(victim);
    }

    private static void clearBreakProgress(LivingEntity target) {
        CompoundTag tag = target.getPersistentData();
        tag.remove(BREAK_WINDOW_TAG);
        tag.remove(BREAK_DAMAGE_TAG);
        // Stops the HYPNOSIS_BREAK_WINDOW loop entry as well, so clearing is enough to end
        // tracking.
        EventManager.removeFromRegularLoop(target, EFunctions.HYPNOSIS_BREAK_WINDOW.get());
    }

    /** Damage a hypnotized henchman takes "wakes" it briefly: past 250 accumulated
     *  damage within the window, the hypnosis is broken. */
    public static void hypnosisBreakDamageEvent(LivingDamageEvent.Pre event) {
        LivingEntity victim = event.getEntity();
        if (victim.level().isClientSide() || !isHypnotized(victim)) return;
        CompoundTag tag = victim.getPersistentData();
        // Damage is capped at 1000 and cut to whole points, so hits under 1 point become 0 and are
        // ignored.
        int amount = (int) Math.min(event.getNewDamage(), 1000f);
        if (amount <= 0) return;
        // The first counted hit opens a 1200-tick (60-second) window; later hits inside it only
        // add to the total. Example: 150 then 120 gives 270.
        if (tag.getInt(BREAK_WINDOW_TAG) <= 0) {
            tag.putInt(BREAK_WINDOW_TAG, 60 * 20);
            tag.putInt(BREAK_DAMAGE_TAG, amount);
            EventManager.addToRegularLoop(victim, EFunctions.HYPNOSIS_BREAK_WINDOW.get());
        } else {
            tag.putInt(BREAK_DAMAGE_TAG, tag.getInt(BREAK_DAMAGE_TAG) + amount);
        }
    }

    /**
     * The threshold is checked here, not in the damage handler, so a hold pushed past 250 ends on
     * the next loop tick. A total of 270 would release it then.
     */
    public static void hypnosisBreakTick(LivingEntity victim) {
        CompoundTag tag = victim.getPersistentData();
        if (!isHypnotized(victim)) {
            // No longer hypnotized: drop the counters so this tracking stops running.
            clearBreakProgress(victim);
            return;
        }
        if (tag.getInt(BREAK_DAMAGE_TAG) >= 250) {
            LivingEntity owner = OwnershipUtils.getOwner(victim);
            releaseHypnosis(victim);
            if (owner instanceof Player p) {
                p.displayClientMessage(Component.literal(
                        victim.getName().getString() + " took too much punishment and broke free of your hypnosis")
                        .withStyle(ChatFormatting.RED), true);
            }
            return;
        }
        int window = tag.getInt(BREAK_WINDOW_TAG);
        // When the window runs out below 250, the total is thrown away and the next hit starts a
        // new window from zero.
        if (window <= 0) {
            clearBreakProgress(victim);
        } else {
            tag.putInt(BREAK_WINDOW_TAG, window - 1);
        }
    }

    /** Releases a hypnotized victim once its owner can no longer use Hypnosis. */
    public static void releaseIfOwnerCannotHypnotize(LivingEntity victim, LivingEntity owner) {
        if (victim.level().isClientSide()) return;
        if (owner == null || !isHypnotized(victim)) return;
        // Nothing happens while the owner can still use Hypnosis.
        if (BeyonderUtil.canUseAbility(owner, ItemInit.HYPNOSIS.get())) return;
        releaseHypnosis(victim);
        if (owner instanceof Player p) {
            p.displayClientMessage(Component.literal(
                    "Your hold over " + victim.getName().getString() + " slipped away")
                    .withStyle(ChatFormatting.RED), true);
        }
    }

    /** Use on air: open a menu of everything this spectator has hypnotized. */
    @Override
    public InteractionResult useAbility(Level level, LivingEntity player, InteractionHand hand) {
        // The client side reports success without acting; the server decides and opens the menu.
        if (level.isClientSide()) return InteractionResult.SUCCESS;
        if (!BeyonderUtil.canUseAbility(player, ItemInit.HYPNOSIS.get())) {
            return InteractionResult.FAIL;
        }
        // A non-player caster that passes the check gets SUCCESS but no menu.
        if (player instanceof ServerPlayer serverPlayer) {
            HypnosisMenuOpener.openHypnosisMenu(serverPlayer);
        }
        return InteractionResult.SUCCESS;
    }

    @Override
    public InteractionResult useAbilityOnEntity(ItemStack stack, LivingEntity player, LivingEntity interactionTarget, InteractionHand hand) {
        if (player.level().isClientSide()) return InteractionResult.SUCCESS;
        if (!checkAll(player)) return InteractionResult.FAIL;

        // The range check, both claim checks and the willpower check all come before spirituality
        // and cooldown are spent, so a refused cast costs nothing.
        if (player.distanceTo(interactionTarget) > 2.0f) {
            if (player instanceof Player p) {
                p.displayClientMessage(Component.literal("You must be closer to use Hypnosis").withStyle(ChatFormatting.RED), true);
            }
            return InteractionResult.FAIL;
        }
        if (OwnershipUtils.isClaimed(interactionTarget)) {
            if (player instanceof Player p) {
                p.displayClientMessage(Component.literal(interactionTarget.getName().getString() + " is already under control").withStyle(ChatFormatting.RED), true);
            }
            return InteractionResult.FAIL;
        }
        // Any caster's channel in progress blocks a second one on the same target.
        if (interactionTarget.getPersistentData().getInt(TIMER_TAG) >= 1) {
            if (player instanceof Player p) {
                p.displayClientMessage(Component.literal(interactionTarget.getName().getString() + " is already being hypnotised").withStyle(ChatFormatting.RED), true);
            }
            return InteractionResult.FAIL;
        }

        int baseTicks = baseChannelTicks(player, interactionTarget);
        if (baseTicks < 0) {
            if (player instanceof Player p) {
                p.displayClientMessage(Component.literal(interactionTarget.getName().getString() + " is too strong willed to hypnotise").withStyle(ChatFormatting.RED), true);
            }
            return InteractionResult.FAIL;
        }

        useSpirituality(player);
        addCooldown(player);

        // The ability's damage value acts as a speed divisor, floored at 0.1 so the channel is at
        // most ten times the base. Example: base 240 with speed 2.0 gives 120 ticks, or 6 seconds.
        float speed = Math.max(0.1f, BeyonderUtil.getDamage(player, ItemInit.HYPNOSIS.get()));
        int ticks = (int) (baseTicks / speed);
        // Very weak targets can round to zero ticks, for example a target strength of 0, and are
        // taken at once without a channel.
        if (ticks <= 0) {
            takeControl(player, interactionTarget);
            return InteractionResult.SUCCESS;
        }

        CompoundTag tag = interactionTarget.getPersistentData();
        tag.putInt(TIMER_TAG, ticks);
        tag.putUUID(CASTER_TAG, player.getUUID());
        // The timer and caster UUID must be stored before the loop entry is added, because
        // hypnosisTick cancels straight away if either is missing.
        EventManager.addToRegularLoop(interactionTarget, EFunctions.HYPNOSIS_TICK.get());
        if (player instanceof Player p) {
            p.displayClientMessage(Component.literal("Hypnotising " + interactionTarget.getName().getString() + ": " + (ticks / 20) + "s")
                    .withStyle(BeyonderUtil.getStyle(player)), true);
        }
        return InteractionResult.SUCCESS;
    }

    /** Travel to a hypnotized victim (sequence 3). */
    public static boolean travelToVictim(Player owner, LivingEntity victim) {
        if (!hasSequenceFor(owner, TRAVEL_TO_SEQUENCE, "travel to those you've hypnotised")) return false;
        // The victim's level is cast to ServerLevel, so this must run on the server side.
        net.prinovan.lotm.item.BeyonderAbilities.Spectator.EnvisionLocation.envisionLocationTeleport(
                owner, (ServerLevel) victim.level(), victim.getX(), victim.getY(), victim.getZ(), owner.getYRot(), owner.getXRot());
        owner.displayClientMessage(Component.literal("You travelled to " + victim.getName().getString())
                .withStyle(BeyonderUtil.getStyle(owner)), true);
        return true;
    }

    /** Pull a hypnotized victim to their owner (sequence 0). */
    public static boolean pullVictimToSelf(Player owner, LivingEntity victim) {
        if (!hasSequenceFor(owner, PULL_TO_SELF_SEQUENCE, "pull those you've hypnotised to you")) return false;
        net.prinovan.lotm.item.BeyonderAbilities.Spectator.EnvisionLocation.envisionLocationTeleport(
                victim, (ServerLevel) owner.level(), owner.getX(), owner.getY(), owner.getZ(), victim.getYRot(), victim.getXRot());
        owner.displayClientMessage(Component.literal("You drew " + victim.getName().getString() + " to you")
                .withStyle(BeyonderUtil.getStyle(owner)), true);
        return true;
    }

    private static boolean hasSequenceFor(Player owner, int required, String action) {
        // Example: sequence 2 passes the travel check (3) but fails the pull check (0).
        if (BeyonderUtil.getSequence(owner) <= required) return true;
        owner.displayClientMessage(Component.literal("You must be Sequence " + required + " to " + action)
                .withStyle(ChatFormatting.RED), true);
        return false;
    }

    @Override
    public void appendHoverText(@NotNull ItemStack stack, TooltipContext level, List<Component> tooltipComponents, TooltipFlag tooltipFlag) {
        tooltipComponents.add(Component.literal("Upon use on an entity, begin to hypnotize them. After hypnotized, they are fully under your control."));
        tooltipComponents.add(Component.literal("Use this on the air to open up a menu of entities you have hypnotized."));
        tooltipComponents.add(Component.translatable("itemdescription.sprituality").append(Component.literal("200").withStyle(ChatFormatting.YELLOW)));
        tooltipComponents.add(Component.translatable("itemdescription.cooldown").append(Component.literal("20").withStyle(ChatFormatting.YELLOW).append(Component.translatable("itemdescription.seconds")).withStyle(ChatFormatting.YELLOW)));
        tooltipComponents.add(getPathwayText(requiredClass.get()));
        tooltipComponents.add(getClassText(requiredSequence, requiredClass.get()));
        super.baseHoverText(stack, level, tooltipComponents, tooltipFlag);
    }

    @Override
    public @NotNull Component getName(@NotNull ItemStack pStack) {
        return super.getName(pStack).copy().withStyle(ChatFormatting.AQUA);
    }

    @Override
    public int getPriority(LivingEntity livingEntity, LivingEntity target) {
        // Claimed targets score 0, which also covers the caster's own victims.
        if (target == null || OwnershipUtils.isClaimed(target)) return 0;
        // Targets too strong-willed to hypnotise are not worth trying.
        if (baseChannelTicks(livingEntity, target) < 0) return 0;
        // The 2-block range matches the distance check in useAbilityOnEntity, so a nonzero
        // priority is only given where that check would pass.
        return livingEntity.distanceTo(target) <= 2.0f ? 90 : 0;
    }

}
