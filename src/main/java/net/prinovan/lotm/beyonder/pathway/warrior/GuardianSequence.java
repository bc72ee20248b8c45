/*
 * Defines the Guardian sequence of the warrior pathway. Its acting rules reward shielding allies
 * and killing strong foes near weaker people, its immersion rules score dying under protection or
 * keeping protection up with no danger, and its ritual is a ten-day vigil. The vigil is one
 * persistent-data key holding the remaining ticks: tickWatch starts it and counts it down while a
 * Dawn Paladin keeps at least three mutual allies. breakWatch drops it when allies fall below
 * three or when onPossibleAllyDeath sees one die, and a count of zero satisfies the ritual
 * predicate.
 */
package net.prinovan.lotm.beyonder.pathway.warrior;

import java.util.Map;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.npc.AbstractVillager;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.prinovan.lotm.beyonder.api.ActingClass;
import net.prinovan.lotm.beyonder.api.RitualClass;
import net.prinovan.lotm.beyonder.pathway.SequenceClass;
import net.prinovan.lotm.capabilities.acting_data.ActingUtils;
import net.prinovan.lotm.capabilities.ritual_data.RitualUtils;
import net.prinovan.lotm.entity.Mobs.PlayerMobEntity;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.SequenceInit;
import net.prinovan.lotm.util.AllyInformation.PlayerAllyData;
import net.prinovan.lotm.util.BeyonderUtil;

public class GuardianSequence extends SequenceClass {
    private static final Supplier<SequenceClass> sequenceBefore = () -> SequenceInit.DAWN_PALADIN;
    private static final Supplier<SequenceClass> sequenceAfter = () -> SequenceInit.DEMON_HUNTER;

    private static final int SHIELDED_AN_ALLY = 0;
    private static final int STOOD_FOR_THE_WEAK = 1;
    private static final int MARTYRED = 2;
    private static final int SMOTHERED = 3;

    // Digestion Acting Definitions
    private static final String SHIELDED_AN_ALLY_TAG = "LOTMGuardianShieldProgress";
    private static final String STOOD_FOR_THE_WEAK_TAG = "LOTMGuardianStoodProgress";
    /**
     * Streak key for the timedState immersion entry, cleared with the progress keys on reset.
     */
    private static final String SMOTHERED_STREAK_TAG = "LOTMGuardianSmotheringStreak";

    private static final Map<Integer, ActingClass> digestionActing = Map.of(
            SHIELDED_AN_ALLY, ActingClass.custom("Take the blows meant for your allies, the closer to falling the better.", (player, event) -> {
                // The health fraction is clamped at 0 from below, so worth runs from 2 at full
                // health to 20 at none. Example: half health gives 2 + round(9) = 11, and 10%
                // health gives 2 + round(16.2) = 18.
                float healthLeft = Math.max(0f, player.getHealth() / player.getMaxHealth());
                int worth = 2 + Math.round(18f * (1f - healthLeft));
                return ActingClass.fractionalGain(player, SHIELDED_AN_ALLY_TAG, SequenceInit.GUARDIAN, worth, 10000);
            }),
            STOOD_FOR_THE_WEAK, ActingClass.kill("Strike down strong foes where the weak can be harmed.", (player, event) -> {
                if (!(event instanceof LivingDeathEvent deathEvent) || deathEvent.getSource().getEntity() != player) {
                    return 0;
                }
                LivingEntity foe = deathEvent.getEntity();
                if (foe == player || BeyonderUtil.areAllies(player, foe)) return 0;

                // A positive gap means the foe has the larger sequence number.
                int gap = BeyonderUtil.getSequence(foe) - BeyonderUtil.getSequence(player);
                // Foes whose sequence number is more than two above the player's earn nothing, and
                // so do kills with no weaker bystander nearby.
                if (gap > 2 || !weakerOneNearby(player, foe)) return 0;

                // Worth climbs steeply as the gap shrinks: 100 at 2, 300 at 1, 1000 at 0, and 3000
                // for any negative gap, where the foe's number is below the player's.
                int worth = gap == 2 ? 100 : (gap == 1 ? 300 : (gap == 0 ? 1000 : 3000));
                return ActingClass.fractionalGain(player, STOOD_FOR_THE_WEAK_TAG, SequenceInit.GUARDIAN, worth, 10000);
            })
    );

    // Immersion Acting Definitions
    private static final Map<Integer, ActingClass> immersionActing = Map.of(
            MARTYRED,ActingClass.kill("Throw your own life away protecting others.", (player, event) -> {
                if (!(event instanceof LivingDeathEvent deathEvent)) return 0;
                // Only the player's own death counts, and only while the "warriorProtection" flag
                // is set in their persistent data.
                return deathEvent.getEntity() == player && player.getPersistentData().getBoolean("warriorProtection") ? 5 : 0;
            }),
            SMOTHERED, ActingClass.timedState("Keep your protection raised long after any danger has passed.", SMOTHERED_STREAK_TAG, 10, 2, GuardianSequence::guardingNothing));

    // Ritual Definition
    private static final String WATCH_TAG = "LOTMGuardianRitualWatch";
    /**
     * Ten Minecraft days of 24000 ticks each, 240000 ticks in all.
     */
    private static final int VIGIL_TICKS = 10 * 24000;

    /**
     * The predicate holds only once the vigil key exists and has counted down to zero or below, so
     * it fails whenever no vigil is underway.
     */
    private static final RitualClass ritual = RitualClass.action(
            "Keep at least three allies, and let none of them die for ten days.",
            false,
            (player, event) -> player.getPersistentData().contains(WATCH_TAG) && player.getPersistentData().getInt(WATCH_TAG) <= 0);

    public GuardianSequence() {
        super("guardianSequence", 5, BeyonderClassInit.WARRIOR::get, "Guardian", sequenceBefore, sequenceAfter,
                digestionActing, immersionActing, ritual);
    }

    @Override
    public void resetActingProgressKeys(Player player) {
        super.resetActingProgressKeys(player);
        CompoundTag data = player.getPersistentData();
        data.remove(SHIELDED_AN_ALLY_TAG);
        data.remove(STOOD_FOR_THE_WEAK_TAG);
        data.remove(SMOTHERED_STREAK_TAG);
    }

    /**
     * Feeds the smothering streak; {@link #guardingNothing} decides whether it grows.
     */
    public void computeSmothering(Player player) {
        // The event argument is null because guardingNothing reads only the player's own state.
        triggerImmersion(player, SMOTHERED, null);
    }

    /**
     * True while protection is raised but nothing has hurt you, you have struck nothing in the
     * last 100 ticks, and no hostile mob, or mob targeting you or an ally, is within 64 blocks.
     */
    private static boolean guardingNothing(Player player) {
        if (!player.getPersistentData().getBoolean("warriorProtection")) return false;
        // Any attacker still recorded on the player counts as danger.
        if (player.getLastHurtByMob() != null) return false;
        // Striking anything within the last 100 ticks also rules it out.
        if (player.getLastHurtMob() != null && player.tickCount - player.getLastHurtMobTimestamp() < 100) return false;
        // Danger means a non-allied mob within 64 that is an Enemy or is targeting the player or
        // one of their allies; a single such mob makes this false.
        return BeyonderUtil.getEntitiesNearby(player, Mob.class, 64, mob ->
                !BeyonderUtil.areAllies(player, mob) && (mob instanceof Enemy
                        || (mob.getTarget() != null && (mob.getTarget() == player || BeyonderUtil.areAllies(player, mob.getTarget()))))).isEmpty();
    }

    /**
     * @param guardian who took the blow
     * @param ally     whose blow it would have been
     */
    public void computeAllyShielded(LivingEntity guardian, LivingEntity ally) {
        // Only a Player guardian earns digestion, and the ally must be a different, allied entity.
        if (guardian instanceof Player player && ally != guardian && BeyonderUtil.areAllies(guardian, ally)) {
            triggerDigestion(player, SHIELDED_AN_ALLY, ally);
        }
    }

    private static boolean weakerOneNearby(Player player, LivingEntity foe) {
        // Weakness is judged against the guardian's own sequence: villagers qualify regardless,
        // while players and PlayerMobEntity count if they are not Beyonders or have a larger
        // sequence number. Example: for a sequence 5 guardian, a sequence 7 player within 24
        // counts, but another sequence 5 player does not.
        int sequence = BeyonderUtil.getSequence(player);
        return !BeyonderUtil.getEntitiesNearby(player, LivingEntity.class, 24, other ->
                other != player && other != foe && other.isAlive()
                        && (other instanceof AbstractVillager
                        || ((other instanceof Player || other instanceof PlayerMobEntity)
                        && (!BeyonderUtil.isBeyonder(other) || BeyonderUtil.getSequence(other) > sequence)))).isEmpty();
    }

    /**
     * Allies that count the player as an ally in return, per {@link PlayerAllyData}.
     */
    private static int allyCount(Player player) {
        // Ally data is read only on a server level, so a client call returns zero.
        if (!(player.level() instanceof ServerLevel level)) return 0;
        PlayerAllyData data = PlayerAllyData.get(level);
        int count = 0;
        for (UUID ally : data.getAllies(player.getUUID())) {
            // A UUID listed under the player counts only when areAllies also holds for the pair.
            if (data.areAllies(player.getUUID(), ally)) count++;
        }
        return count;
    }

    /**
     * The vigil: counts down while the player keeps at least three allies, and breaks when
     * they fall below that.
     */
    public void tickWatch(Player player) {
        // Runs only on the server, and only for a player at Dawn Paladin, the sequence before
        // Guardian.
        if (player.level().isClientSide() || !ActingUtils.isCurrentSequence(player, SequenceInit.DAWN_PALADIN)) {
            return;
        }
        if (RitualUtils.ritualDone(player, this)) return;

        CompoundTag data = player.getPersistentData();
        boolean watching = data.contains(WATCH_TAG);
        // Falling below three ends an active vigil; with no vigil running, nothing is recorded
        // until three allies exist.
        if (allyCount(player) < 3) {
            if (watching) {
                breakWatch(player, "With fewer than three allies, there is no one left to stand watch over. Your vigil is broken.");
            }
            return;
        }
        if (!watching) {
            // Starting a vigil uses up the whole call, so the first countdown step happens on the
            // next call.
            data.putInt(WATCH_TAG, VIGIL_TICKS);
            player.sendSystemMessage(Component.literal("Your vigil begins. Keep your allies alive for ten days.").withStyle(ChatFormatting.GOLD));
            return;
        }
        // Each call removes 20 ticks, so the stored value tracks elapsed time when this runs once
        // every 20 ticks, and a full vigil then takes 12000 calls. The value is clamped at zero.
        int remaining = Math.max(0, data.getInt(WATCH_TAG) - 20);
        data.putInt(WATCH_TAG, remaining);
        // compute runs before the key is removed because the predicate requires the key to be
        // present.
        if (remaining == 0 && ritual.compute(player, null)) {
            data.remove(WATCH_TAG);
            finishRitual(player);
        }
    }

    /**
     * Hooked to {@code LivingDeathEvent}: an ally's death breaks the vigil of every watching
     * player it was allied with.
     */
    public static void onPossibleAllyDeath(LivingDeathEvent event) {
        LivingEntity dead = event.getEntity();
        // Only deaths on a server level are examined.
        if (!(dead.level() instanceof ServerLevel level)) return;

        PlayerAllyData data = PlayerAllyData.get(level);
        // Every online player is checked, so one death can break several vigils at once; a dead
        // player's own vigil is not broken here.
        for (ServerPlayer watcher : level.getServer().getPlayerList().getPlayers()) {
            if (watcher != dead && watcher.getPersistentData().contains(WATCH_TAG)
                    && data.areAllies(watcher.getUUID(), dead.getUUID())) {
                breakWatch(watcher, dead.getName().getString() + " has died under your watch. Your vigil is broken.");
            }
        }
    }

    private static void breakWatch(Player player, String message) {
        // Removing the key discards all progress, so the next tickWatch with three allies starts a
        // fresh ten-day count.
        player.getPersistentData().remove(WATCH_TAG);
        player.sendSystemMessage(Component.literal(message).withStyle(ChatFormatting.RED));
    }

    @Override
    public String getRitualProgress(Player player) {
        CompoundTag data = player.getPersistentData();
        if (data.contains(WATCH_TAG)) {
            // Whole days kept, rounded down: with 100000 ticks remaining, (240000 - 100000) /
            // 24000 gives 5.
            int kept = (VIGIL_TICKS - data.getInt(WATCH_TAG)) / 24000;
            return kept + "/10 days kept";
        }
        int allies = allyCount(player);
        // With no vigil running, this shows allies out of three, or notes that three are present
        // but tickWatch has not yet started the count.
        return allies < 3 ? allies + "/3 allies" : "Vigil not yet begun";
    }
}
