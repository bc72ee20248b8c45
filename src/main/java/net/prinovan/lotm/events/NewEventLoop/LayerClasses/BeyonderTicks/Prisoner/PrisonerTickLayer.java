/*
 * Runs the server-side per-tick upkeep for an entity on the Prisoner pathway and drops itself from
 * the world loop once the pathway no longer matches. Each call first counts down a set of cooldown
 * and feeding counters kept in the entity's persistent data, then runs blocks gated by the current
 * sequence number, where the <= checks let several blocks apply at once. The curse helpers share
 * the same tag: use decrements the fed counters that wraithsCurse and zombiesCurse read, and
 * puppetLinkTimer expiry calls the same SourceOfCurses.breakLink that puppetsCurse uses. Most
 * periodic work is keyed to tickCount modulo a period.
 */
package net.prinovan.lotm.events.NewEventLoop.LayerClasses.BeyonderTicks.Prisoner;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.prinovan.lotm.attributes.AttributeHelper;
import net.prinovan.lotm.capabilities.sanity_data.SanityUtil;
import net.prinovan.lotm.events.LivingTickEvent;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EFunctions;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EventManager;
import net.prinovan.lotm.events.NewEventLoop.EventManager.IFunction;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.item.BeyonderAbilities.Prisoner.Berserk;
import net.prinovan.lotm.item.BeyonderAbilities.Prisoner.DeviantForm;
import net.prinovan.lotm.item.BeyonderAbilities.Prisoner.DwellingSpace;
import net.prinovan.lotm.item.BeyonderAbilities.Prisoner.ObjectControl;
import net.prinovan.lotm.item.BeyonderAbilities.Prisoner.SourceOfCurses;
import net.prinovan.lotm.item.BeyonderAbilities.Prisoner.StrengthenEvilSpirit;
import net.prinovan.lotm.item.BeyonderAbilities.Prisoner.WerewolfTransformation;
import net.prinovan.lotm.item.OtherItems.StrawDoll;
import net.prinovan.lotm.util.BeyonderUtil;

public class PrisonerTickLayer implements IFunction {
    @Override
    public void use(LivingTickEvent event) {
        LivingEntity living = event.getEntity();
        // Client copies return at once, so the persistent-data counters are changed only on the
        // server.
        if (living.level().isClientSide()) return;
        // An entity that has left the pathway is removed from the world loop and skips everything
        // below on this tick.
        if (!BeyonderUtil.currentPathwayMatchesNoException(living, BeyonderClassInit.PRISONER.get())) {
            EventManager.removeFromWorldLoop(living, EFunctions.PRISONER_TICK.get());
            return;
        }

        int sequence = BeyonderUtil.getSequence(living);
        CompoundTag tag = living.getPersistentData();

        //ALWAYS TICKING EVENTS
        int dashCooldown = tag.getInt("werewolfDashCooldown");
        if (dashCooldown >= 1) tag.putInt("werewolfDashCooldown", dashCooldown - 1);
        int darkHorrorCooldown = tag.getInt("darkHorrorCooldown");
        if (darkHorrorCooldown >= 1) tag.putInt("darkHorrorCooldown", darkHorrorCooldown - 1);
        int curseFed = tag.getInt("zombieCurseFed");
        if (curseFed >= 1) tag.putInt("zombieCurseFed", curseFed - 1);
        int curseHumanFed = tag.getInt("zombieCurseHumanFed");
        if (curseHumanFed >= 1) tag.putInt("zombieCurseHumanFed", curseHumanFed - 1);
        int curseBiteCooldown = tag.getInt("zombieCurseBiteCooldown");
        if (curseBiteCooldown >= 1) tag.putInt("zombieCurseBiteCooldown", curseBiteCooldown - 1);
        int wraithCurseFed = tag.getInt("wraithCurseFed");
        if (wraithCurseFed >= 1) tag.putInt("wraithCurseFed", wraithCurseFed - 1);
        int wraithDeathCooldown = tag.getInt("wraithDeathCooldown");
        if (wraithDeathCooldown >= 1) tag.putInt("wraithDeathCooldown", wraithDeathCooldown - 1);
        int evilSpiritMarkCooldown = tag.getInt("evilSpiritMarkCooldown");
        if (evilSpiritMarkCooldown >= 1) tag.putInt("evilSpiritMarkCooldown", evilSpiritMarkCooldown - 1);
        int possessBlock = tag.getInt("wraithPossessBlock");
        if (possessBlock >= 1) tag.putInt("wraithPossessBlock", possessBlock - 1);
        int puppetLinkTimer = tag.getInt("puppetLinkTimer");
        // The check uses the value before the decrement, so breakLink fires exactly on the call
        // that takes the timer from 1 to 0.
        if (puppetLinkTimer >= 1) {
            tag.putInt("puppetLinkTimer", puppetLinkTimer - 1);
            if (puppetLinkTimer - 1 <= 0) SourceOfCurses.breakLink(living);
        }


        //SEQ 4 - TICKING EVENTS
        if (sequence <= 4) {
            BeyonderUtil.tickModeCooldowns(living, "puppetPoltergeistCooldown", 3);
        }
        //SEQ 0 - TICK EVENTS
        if (sequence <= 0) {
            DeviantForm.suppressDeviants(living);
            int markTimer = tag.getInt("objectControlMarkTimer");
            if (markTimer >= 1) tag.putInt("objectControlMarkTimer", markTimer - 1);
            ObjectControl.redirectTick(living);
        }
        //SEQ 6 - TICK EVENTS
        if (sequence <= 6) {
            BeyonderUtil.tickModeCooldowns(living, "zombieIceCooldown", 4);
            BeyonderUtil.tickModeCooldowns(living, "zombieDecayCooldown", 3);
            // While underwater with a water-breathing attribute of exactly 1, air is reset to 300
            // on every tick.
            if (living.isUnderWater() && AttributeHelper.getWaterBreathing(living) == 1) living.setAirSupply(300);
            // These heals stack with the sequence 7 block below: at sequence 6, standing still and
            // hurt, tickCount 120 passes the 30, 20, 60 and 40 checks, giving up to four heal(1)
            // calls.
            if (living.tickCount % 30 == 0 && living.getHealth() < living.getMaxHealth())
                living.heal(1);
            if (living.tickCount % 20 == 0 && !BeyonderUtil.isLivingEntityMoving(living) && living.getHealth() < living.getMaxHealth())
                living.heal(1);
        }
        //SEQ 7 - TICK EVENTS
        if (sequence <= 7) {
            if (living.tickCount % 60 == 0 && living.getHealth() < living.getMaxHealth())
                living.heal(1);
            if (living.tickCount % 40 == 0 && !BeyonderUtil.isLivingEntityMoving(living) && living.getHealth() < living.getMaxHealth())
                living.heal(1);
        }
        //SEQ 7 - CURSE
        if (sequence == 7) werewolfsCurse(living, tag);
        //SEQ 6 - CURSE
        if (sequence == 6) zombiesCurse(living, tag);
        //SEQ 5 - CURSE
        if (sequence == 5) wraithsCurse(living, tag);
        //SEQ 4 - CURSE
        if (sequence <= 4) puppetsCurse(living, tag);
        //SEQ 2 - TICK EVENTS
        if (sequence <= 2 && living.tickCount % 100 == 0) DwellingSpace.dwellingUpkeep(living);
        // bodyUpkeep has no sequence check and runs every 100 ticks for any Prisoner sequence.
        if (living.tickCount % 100 == 0) StrengthenEvilSpirit.bodyUpkeep(living);
        if (sequence <= 2 && living.tickCount % 20 == 0) StrawDoll.gazeTick(living);
    }

    /**
     * Puppet's curse: keep the link while the linked target is alive and in the same level.
     * Otherwise the link is broken.
     * Displays the blended-mind message occasionally while the link holds.
     */
    private static void puppetsCurse(LivingEntity living, CompoundTag tag) {
        // Acts only on every 20th tick; the 200-tick message check inside can still pass because
        // 200 is a multiple of 20.
        if (living.tickCount % 20 != 0) return;
        if (!tag.hasUUID("puppetLinkTarget")) return; // no linked target
        LivingEntity linked = SourceOfCurses.linkedTarget(living);
        // The link is broken when the target cannot be resolved, has died, or sits in a different
        // level object than the holder.
        if (linked == null || !linked.isAlive() || linked.level() != living.level()) {
            SourceOfCurses.breakLink(living);
            return;
        }
        // The puppet occasionally echoes through the bond
        if (SourceOfCurses.isPuppetForm(living) && living.tickCount % 200 == 0 && living instanceof Player player) {
            player.displayClientMessage(Component.literal("You wear " + linked.getName().getString() + ", and it wears you.")
                    .withStyle(ChatFormatting.DARK_PURPLE), true);
        }
    }

    /**
     * Wraith's Curse: on a Crimson Moon, the wraith must be fed.
     * Every 20 ticks, if it has not been fed, it is punished with weakness and slowness.
     */
    private static void wraithsCurse(LivingEntity living, CompoundTag tag) {
        if (living.tickCount % 20 != 0) return;
        boolean starving = BeyonderUtil.isCrimsonMoon(living.level())
                && tag.getInt("wraithCurseFed") == 0;
        // The flag is rewritten only when it changes, and it is cleared whenever the moon is not
        // crimson or the wraithCurseFed countdown from use is still above 0.
        if (tag.getBoolean("wraithCurseStarved") != starving) {
            tag.putBoolean("wraithCurseStarved", starving);
        }
        if (!starving) return;
        // Both effects last 60 ticks with amplifier 1 and are reapplied every 20 ticks, so they
        // stay on for as long as starvation lasts.
        BeyonderUtil.applyMobEffect(living, MobEffects.WEAKNESS, 60, 1, false, true);
        BeyonderUtil.applyMobEffect(living, MobEffects.MOVEMENT_SLOWDOWN, 60, 1, false, true);
        if (living.tickCount % 200 == 0 && living instanceof Player player) {
            player.displayClientMessage(Component.literal("The crimson moon wants people, and you have given it none.")
                    .withStyle(ChatFormatting.DARK_RED), true);
        }
    }

    /**
     * Werewolf's Curse: On a full moon, sanity can't rise above 60%
     * and the beast takes over below 40% sanity.
     */
    private static void werewolfsCurse(LivingEntity living, CompoundTag tag) {
        if (living.tickCount % 20 != 0) return;
        if (!BeyonderUtil.isFullMoon(living.level())) return;

        // Cap sanity at 60%
        int maxSanity = SanityUtil.getMaxSanity(living);
        int sanity = SanityUtil.getSanity(living);
        // With a max sanity of 100 the cap is 60 and the takeover threshold is 40; a sanity of 75
        // is clamped to 60 and then does not trigger the beast.
        int cap = maxSanity * 60 / 100;
        if (sanity > cap) {
            SanityUtil.setSanity(living, cap);
            // Updating the local copy makes the 40% check below compare the clamped value rather
            // than the one read earlier.
            sanity = cap;
        }

        // Beast takeover below 40%
        if (sanity < maxSanity * 40 / 100 && tag.getInt("prisonerBerserk") == 0) {
            WerewolfTransformation.forceTransform(living);
            Berserk.goBerserk(living, true);
            if (living instanceof Player player) {
                player.displayClientMessage(
                        Component.literal("The full moon seizes your mind - the beast takes over!")
                                .withStyle(ChatFormatting.DARK_RED, ChatFormatting.BOLD), true);
            }
        }
    }

    /**
     * Zombie Curse: Full moon caps sanity at 60% and weakens the prisoner if not fed.
     * Crimson moon deals slowness and weakness unless the prisoner has fed on a human.
     */
    private static void zombiesCurse(LivingEntity living, CompoundTag tag) {
        if (living.tickCount % 20 != 0) return;
        // The full-moon and crimson-moon checks are independent, so both branches can run in one
        // call; the crimson one adds amplifier-1 weakness plus slowness.
        if (BeyonderUtil.isFullMoon(living.level())) {
            int cap = SanityUtil.getMaxSanity(living) * 60 / 100;
            if (SanityUtil.getSanity(living) > cap) SanityUtil.setSanity(living, cap);
            // zombieCurseFed is the countdown lowered in use, so this weakness resumes once it
            // reaches 0.
            if (tag.getInt("zombieCurseFed") == 0) {
                BeyonderUtil.applyMobEffect(living, MobEffects.WEAKNESS, 60, 0, false, true);
            }
        }
        if (BeyonderUtil.isCrimsonMoon(living.level()) && tag.getInt("zombieCurseHumanFed") == 0) {
            BeyonderUtil.applyMobEffect(living, MobEffects.WEAKNESS, 60, 1, false, true);
            BeyonderUtil.applyMobEffect(living, MobEffects.MOVEMENT_SLOWDOWN, 60, 1, false, true);
        }
    }

    @Override
    public String getID() {
        return "prisonerEventId";
    }
}
