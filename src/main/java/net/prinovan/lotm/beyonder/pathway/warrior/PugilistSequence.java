/*
 * Implements the Warrior class stage registered with the number 8, between WARRIOR and
 * WEAPON_MASTER, around fighting where others can see and one-on-one duels. trackDuels runs on
 * hurt events: it records a Pugilist's first opponent in persistent data and marks the duel broken
 * when a second opponent appears or anyone else hits the recorded foe. activeFoe ends a duel once
 * the foe is dead, not found or idle for over 600 ticks. On a kill,
 * computeKillTypeDigestionDefault checks that the duel was clean before digesting, and isWatched
 * decides the in-sight and showboating actings.
 */
package net.prinovan.lotm.beyonder.pathway.warrior;

import java.util.Map;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.AbstractIllager;
import net.minecraft.world.entity.monster.AbstractSkeleton;
import net.minecraft.world.entity.monster.Witch;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.monster.piglin.AbstractPiglin;
import net.minecraft.world.entity.npc.AbstractVillager;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.prinovan.lotm.beyonder.api.ActingClass;
import net.prinovan.lotm.beyonder.pathway.SequenceClass;
import net.prinovan.lotm.capabilities.acting_data.ActingUtils;
import net.prinovan.lotm.entity.Mobs.PlayerMobEntity;
import net.prinovan.lotm.events.LivingHurtEvent;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.SequenceInit;
import net.prinovan.lotm.util.BeyonderUtil;

public class PugilistSequence extends SequenceClass {

    /**
     * Neighbours are read through suppliers, so the SequenceInit fields are looked up when called,
     * not when this class loads.
     */
    private static final Supplier<SequenceClass> sequenceBefore = () -> SequenceInit.WARRIOR;
    private static final Supplier<SequenceClass> sequenceAfter = () -> SequenceInit.WEAPON_MASTER;
    /**
     * Acting indices used as map keys; WON_A_DUEL is a key in both maps.
     */
    private static final int FOUGHT_IN_SIGHT = 0;
    private static final int WON_A_DUEL = 1;
    private static final int SHOWBOATED = 2;
    private static final String FOUGHT_IN_SIGHT_TAG = "LOTMPugilistInSightProgress";
    private static final String WON_A_DUEL_TAG = "LOTMPugilistDuelProgress";

    /**
     * Duel state kept on the Pugilist: the foe's UUID string, the last tick the duel saw a hit,
     * whether the foe struck back, and the broken flag. clearDuel removes all four together.
     */
    private static final String DUEL_FOE_TAG = "LOTMPugilistDuelFoe";
    private static final String DUEL_LAST_TICK_TAG = "LOTMPugilistDuelLastTick";
    private static final String DUEL_FOE_STRUCK_TAG = "LOTMPugilistDuelFoeStruck";
    private static final String DUEL_BROKEN_TAG = "LOTMPugilistDuelBroken";
    /**
     * Witnesses are looked for within 32 blocks of the player.
     */
    private static final double DUEL_WATCH_RANGE = 32.0;

    private static final Map<Integer, ActingClass> digestionActing = Map.of(
            FOUGHT_IN_SIGHT, ActingClass.hurt("Fight the extraordinary where others can see you.", (player, event) -> {
                if (!(event instanceof LivingHurtEvent hurtEvent)) return 0;
                LivingEntity foe = opponentIn(hurtEvent, player);
                // Each hit, dealt or taken, against an extraordinary non-ally while a witness
                // watches counts; any missing condition gives 0.
                if (foe == null || !isExtraordinary(foe) || BeyonderUtil.areAllies(player, foe) || !isWatched(player, foe))
                    return 0;
                // A flat 10 per qualifying hit, whatever the foe's strength.
                return ActingClass.fractionalGain(player, FOUGHT_IN_SIGHT_TAG, SequenceInit.PUGILIST, 10, 10000);
            }),
            WON_A_DUEL, ActingClass.custom("Defeat an opponent one on one, with nobody else joining in.", (player, event) -> {
                // Reached after computeKillTypeDigestionDefault has confirmed a clean duel; the
                // gain scales with the beaten foe.
                if (!(event instanceof LivingDeathEvent deathEvent)) return 0;
                return ActingClass.fractionalGain(player, WON_A_DUEL_TAG, SequenceInit.PUGILIST, duelWorth(deathEvent.getEntity()), 10000);
            })
    );
    private static final Map<Integer, ActingClass> immersionActing = Map.of(
            WON_A_DUEL, ActingClass.custom("Go looking for one fight after another, for its own sake.", (player, event) -> 2),
            SHOWBOATED, ActingClass.kill("Beat the weak where others can see you, to be seen doing it.", (player, event) -> {
                if (!(event instanceof LivingDeathEvent deathEvent) || deathEvent.getSource()
                        .getEntity() != player) return 0;
                LivingEntity foe = deathEvent.getEntity();
                // Showboating is beating the weak, so extraordinary foes, allies and oneself are
                // excluded.
                if (foe == player || isExtraordinary(foe) || BeyonderUtil.areAllies(player, foe)) return 0;
                return isWatched(player, foe) ? 1 : 0;
            })
    );

    public PugilistSequence() {
        // No ritual object is given for this stage.
        super("pugilistSequence", 8, BeyonderClassInit.WARRIOR::get, "Pugilist",
                sequenceBefore, sequenceAfter, digestionActing, immersionActing, null);
    }

    /**
     * Killing the current duel foe ends the duel; a clean one-on-one win over a non-ally also digests.
     */
    @Override
    public void computeKillTypeDigestionDefault(Player player, LivingDeathEvent event) {
        super.computeKillTypeDigestionDefault(player, event);
        // Only kills credited directly to this player can end or reward a duel.
        if (event.getSource().getEntity() != player) return;
        LivingEntity foe = event.getEntity();
        CompoundTag data = player.getPersistentData();
        // Kills of anything other than the recorded duel foe leave the duel untouched.
        if (foe == player || !foe.getStringUUID()
                .equals(data.getString(DUEL_FOE_TAG))) return;
        // A clean duel needs the foe to have struck the player at least once, with no second
        // opponent or outside hit, so killing a foe who never hit back earns nothing.
        boolean clean = data.getBoolean(DUEL_FOE_STRUCK_TAG) && !data.getBoolean(DUEL_BROKEN_TAG);
        // The duel is cleared before the ally check, so killing the duel foe always ends the duel,
        // even when nothing is digested.
        clearDuel(player);
        if (!clean || BeyonderUtil.areAllies(player, foe)) return;
        triggerDigestionOverflow(player, WON_A_DUEL, 5, 6000, event);
    }

    @Override
    public void resetActingProgressKeys(Player player) {
        // Unlike HandOfGodSequence, reset also drops any duel in progress along with both progress
        // keys.
        super.resetActingProgressKeys(player);
        CompoundTag data = player.getPersistentData();
        data.remove(FOUGHT_IN_SIGHT_TAG);
        data.remove(WON_A_DUEL_TAG);
        clearDuel(player);
    }

    /** Updates the duels of Pugilists in a hit, and breaks any duel that a third party joins. */
    public static void trackDuels(LivingHurtEvent event) {
        if (!(event.getSource().getEntity() instanceof LivingEntity attacker)) return;
        LivingEntity victim = event.getEntity();
        if (attacker == victim) return;
        // A Pugilist striking someone makes that victim the foe, or refreshes the duel, without
        // marking the foe as having struck.
        if (attacker instanceof Player player && isPugilist(player)) {
            joinDuel(player, victim, false);
        }
        // A Pugilist being hit takes the attacker as foe and records that the foe has struck.
        if (victim instanceof Player player && isPugilist(player)) {
            joinDuel(player, attacker, true);
        }
        // anyone else hitting a player's duel foe breaks that duel
        if (victim.level() instanceof ServerLevel level) {
            // Only players in the victim's level are scanned, and the attacker is skipped, so a
            // duelist hitting their own foe never breaks their duel.
            String victimId = victim.getStringUUID();
            for (ServerPlayer other : level.players()) {
                if (other == attacker) continue;
                if (victimId.equals(other.getPersistentData().getString(DUEL_FOE_TAG))) {
                    other.getPersistentData()
                            .putBoolean(DUEL_BROKEN_TAG, true);
                }
            }
        }
    }

    private static void joinDuel(Player player, LivingEntity other, boolean otherStruck) {
        CompoundTag data = player.getPersistentData();
        // activeFoe clears a dead, missing or stale duel first, so a fresh opponent then starts a
        // new duel instead of breaking it.
        UUID foe = activeFoe(player);
        if (foe == null) {
            data.putString(DUEL_FOE_TAG, other.getStringUUID());
            data.putBoolean(DUEL_FOE_STRUCK_TAG, otherStruck);
            data.putBoolean(DUEL_BROKEN_TAG, false);
        } else if (!foe.equals(other.getUUID())) {
            // a second opponent while the first is still on breaks the duel
            data.putBoolean(DUEL_BROKEN_TAG, true);
            // Returning here skips the tick refresh, so a second opponent does not keep the broken
            // duel alive.
            return;
        } else if (otherStruck) {
            data.putBoolean(DUEL_FOE_STRUCK_TAG, true);
        }
        // Each hit between the two duelists restarts the 600-tick idle clock.
        data.putLong(DUEL_LAST_TICK_TAG, player.level().getGameTime());
    }

    /** The current duel foe, or null (clearing the duel) once it is dead, gone, or idle for over 600 ticks. */
    private static UUID activeFoe(Player player) {
        CompoundTag data = player.getPersistentData();
        if (!data.contains(DUEL_FOE_TAG)) return null;
        UUID foe = UUID.fromString(data.getString(DUEL_FOE_TAG));
        // Outside a ServerLevel the foe is never found, so the duel is cleared there.
        Entity entity = player.level() instanceof ServerLevel level ? level.getEntity(foe) : null;
        // Stale when more than 600 ticks pass since the last hit: last tick 1000 and now 1601
        // gives 601, so the duel is cleared.
        if (!(entity instanceof LivingEntity living) || !living.isAlive() || player.level()
                .getGameTime() - data.getLong(DUEL_LAST_TICK_TAG) > 600) {
            clearDuel(player);
            return null;
        }
        return foe;
    }

    private static void clearDuel(Player player) {
        CompoundTag data = player.getPersistentData();
        data.remove(DUEL_FOE_TAG);
        data.remove(DUEL_LAST_TICK_TAG);
        data.remove(DUEL_FOE_STRUCK_TAG);
        data.remove(DUEL_BROKEN_TAG);
    }

    private static boolean isPugilist(Player player) {
        return ActingUtils.isCurrentSequence(player, SequenceInit.PUGILIST);
    }

    /** The other party in a hit, from either side; null when this player is not fighting in it. */
    private static LivingEntity opponentIn(LivingHurtEvent event, Player player) {
        LivingEntity victim = event.getEntity();
        // Hits with no living source, and self-inflicted ones, have no opponent.
        if (!(event.getSource().getEntity() instanceof LivingEntity attacker) || attacker == victim) return null;
        if (attacker == player) return victim;
        if (victim == player) return attacker;
        return null;
    }

    /** Beyonders, or anything counted at Sequence 7 or higher. */
    private static boolean isExtraordinary(LivingEntity foe) {
        // A Beyonder counts, and so does any entity whose getSequence is 7 or lower, even when it
        // is not a Beyonder.
        return BeyonderUtil.isBeyonder(foe) || BeyonderUtil.getSequence(foe) <= 7;
    }

    /** True if an awake, humanlike witness in range, other than the two fighters, can see the player. */
    private static boolean isWatched(Player player, LivingEntity foe) {
        // One qualifying witness is enough; the check is on the witness seeing the player, not the
        // foe.
        return !BeyonderUtil.getEntitiesNearby(player, LivingEntity.class, DUEL_WATCH_RANGE, witness ->
                witness != player && witness != foe && witness.isAlive() && !witness.isSleeping()
                        && isHumanlike(witness) && witness.hasLineOfSight(player)).isEmpty();
    }

    /** Players, player mobs, villagers, illagers, witches, zombies, skeletons and piglins. */
    static boolean isHumanlike(LivingEntity entity) {
        return entity instanceof Player
                || entity instanceof PlayerMobEntity
                || entity instanceof AbstractVillager
                || entity instanceof AbstractIllager
                || entity instanceof Witch
                || entity instanceof Zombie
                || entity instanceof AbstractSkeleton
                || entity instanceof AbstractPiglin;
    }

    /** Duel progress a beaten foe is worth, by its sequence. */
    private static int duelWorth(LivingEntity foe) {
        // A non-Beyonder is worth 1000 when its sequence reads 7 or lower and 50 otherwise.
        if (!BeyonderUtil.isBeyonder(foe))
            return BeyonderUtil.getSequence(foe) <= 7 ? 1000 : 50;
        // Sequence 9 gives 200 and 6 gives 5000; 5 and anything else unlisted gives the full
        // 10000.
        return switch (BeyonderUtil.getSequence(foe)) {
            case 9 -> 200;
            case 8 -> 500;
            case 7 -> 1500;
            case 6 -> 5000;
            default -> 10000;
        };
    }

}
