/*
 * Defines the Glory sequence of the warrior pathway: its digestion and immersion acting rules, the
 * bookkeeping behind them, and the two ways its advancement ritual can be completed. The acting
 * lambdas score kills, deaths by age and fights against stronger foes, and each digestion entry
 * routes its amount through ActingClass.fractionalGain under its own persistent-data key. While a
 * player is at Silver Knight with this ritual unfinished, trackGloriousFight passes every hit
 * between them and a strong foe to exchange, which times a fight in persistent data.
 * computeKillTypeRitualDefault meanwhile adds up glory from kills on opposed pathways, and
 * whichever path reaches its goal first calls finishRitual. getRitualProgress reads both records
 * back as one status line.
 */
package net.prinovan.lotm.beyonder.pathway.warrior;

import java.util.Map;
import java.util.Objects;
import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.npc.AbstractVillager;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.prinovan.lotm.beyonder.api.ActingClass;
import net.prinovan.lotm.beyonder.api.BeyonderClass;
import net.prinovan.lotm.beyonder.api.RitualClass;
import net.prinovan.lotm.beyonder.pathway.SequenceClass;
import net.prinovan.lotm.capabilities.acting_data.ActingUtils;
import net.prinovan.lotm.capabilities.ritual_data.RitualUtils;
import net.prinovan.lotm.events.LivingHurtEvent;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.SequenceInit;
import net.prinovan.lotm.util.BeyonderUtil;

public class GlorySequence extends SequenceClass {
    /**
     * These suppliers read SequenceInit only when called, so the neighbouring sequences need not
     * exist yet when this class initialises.
     */
    private static final Supplier<SequenceClass> sequenceBefore = () -> SequenceInit.SILVER_KNIGHT;
    private static final Supplier<SequenceClass> sequenceAfter = () -> SequenceInit.HAND_OF_GOD;

    /**
     * Keys for the two acting maps; UNDAUNTED appears in both, so one id names both a digestion
     * entry and an immersion entry.
     */
    private static final int DEEDS_REMEMBERED = 0;
    private static final int RETURNED_TO_DUST = 1;
    private static final int UNDAUNTED = 2;
    private static final int AGED_THE_INNOCENT = 3;

    // Digestion Acting Definitions
    private static final String DEEDS_REMEMBERED_TAG = "LOTMGloryDeedsProgress";
    private static final String RETURNED_TO_DUST_TAG = "LOTMGloryDustProgress";
    private static final String UNDAUNTED_TAG = "LOTMGloryUndauntedProgress";

    private static final Map<Integer, ActingClass> digestionActing = Map.of(
            DEEDS_REMEMBERED, ActingClass.kill("Win great victories where many can see them.", (player, event) -> {
                // Scores only deaths whose source entity is this player; any other event type or
                // killer yields nothing.
                if (!(event instanceof LivingDeathEvent deathEvent) || deathEvent.getSource().getEntity() != player) {
                    return 0;
                }
                LivingEntity foe = deathEvent.getEntity();
                // Allies and the player themselves are excluded, and only foes whose sequence is 4
                // or lower count.
                if (foe == player || BeyonderUtil.areAllies(player, foe) || BeyonderUtil.getSequence(foe) > 4) {
                    return 0;
                }
                // Onlookers are capped at ten, and a kill nobody saw is worth nothing.
                int witnesses = Math.min(10, witnesses(player, foe));
                if (witnesses == 0) return 0;

                // Worth grows as the foe's sequence number falls, and anything not 4, 3 or 2 takes
                // the 500 default. Example: a sequence 3 foe before 4 witnesses gives 80 times 4 =
                // 320, and ten witnesses of a sequence 2 foe give 2000.
                int baseWorth = switch (BeyonderUtil.getSequence(foe)) {
                    case 4 -> 30;
                    case 3 -> 80;
                    case 2 -> 200;
                    default -> 500;
                };

                // The scaled worth is handed to fractionalGain with 10000 as its final argument,
                // under the deeds key that resetActingProgressKeys clears.
                return ActingClass.fractionalGain(player, DEEDS_REMEMBERED_TAG, SequenceInit.GLORY,baseWorth * witnesses, 10000);
            }),
            RETURNED_TO_DUST, ActingClass.kill("Return your enemies to dust with twilight.", (player, event) -> {
                // Twilight kills count only when BeyonderUtil.isDyingOfAge() reports true for a
                // death this player caused.
                if (!(event instanceof LivingDeathEvent deathEvent) || deathEvent.getSource().getEntity() != player || !BeyonderUtil.isDyingOfAge()) {
                    return 0;
                }
                LivingEntity foe = deathEvent.getEntity();
                if (foe == player || BeyonderUtil.areAllies(player, foe)) return 0;

                // Unlike deeds, foes of every strength count and no audience is needed. Worth
                // roughly doubles per step, from 5 at sequence 9 to 300 at sequence 3, and any
                // other value, including 2 and below, gives 600.
                int baseWorth = switch (BeyonderUtil.getSequence(foe)) {
                    case 9 -> 5;
                    case 8 -> 10;
                    case 7 -> 20;
                    case 6 -> 40;
                    case 5 -> 80;
                    case 4 -> 150;
                    case 3 -> 300;
                    default -> 600;
                };
                return ActingClass.fractionalGain(player, RETURNED_TO_DUST_TAG, SequenceInit.GLORY,baseWorth, 10000);
            }),
            UNDAUNTED, ActingClass.custom("Stand and trade blows with foes stronger than you.",
                    (player, event) -> ActingClass.fractionalGain(player, UNDAUNTED_TAG, SequenceInit.GLORY, 5, 10000)
            )
    );

    // Immersion Acting Definitions
    private static final Map<Integer, ActingClass> immersionActing = Map.of(
            UNDAUNTED,ActingClass.custom("Seek glory against the stronger past any care for your life.",(player, event) -> 1),
            AGED_THE_INNOCENT, ActingClass.kill("Let your twilight turn the innocent to dust.", (player, event) -> {
                // The immersion counterpart of the dust entry: it uses the same dying-of-age and
                // killer checks, but it scores victims who pose no threat.
                if (!(event instanceof LivingDeathEvent deathEvent) || deathEvent.getSource().getEntity() != player || !BeyonderUtil.isDyingOfAge()) return 0;
                LivingEntity victim = deathEvent.getEntity();
                if (victim == player) return 0;

                // Innocent means a villager, an ally, or an animal that is not an Enemy and is not
                // targeting this player; each such death returns 2, and anything else returns 0.
                boolean innocent = victim instanceof AbstractVillager || BeyonderUtil.areAllies(player, victim) || (victim instanceof Animal animal && !(animal instanceof Enemy) && animal.getTarget() != player);
                return innocent ? 2 : 0;
            })
    );

    // --- Fight Watcher ---
    private static final String FIGHT_FOE_TAG = "LOTMGloryFightFoe";
    /**
     * The fight record lives in the player's persistent data: foe UUID, start tick and the last
     * tick each side landed a hit, plus two flags stored under the dealt and taken keys with "Any"
     * appended.
     */
    private static final String FIGHT_START_TAG = "LOTMGloryFightStart";
    private static final String FIGHT_DEALT_TAG = "LOTMGloryFightDealt";
    private static final String FIGHT_TAKEN_TAG = "LOTMGloryFightTaken";
    /**
     * Running glory total for the kill-based ritual path, removed once it reaches 100.
     */
    private static final String GLORIFIER_TAG = "LOTMGloryGlorifier";

    // --- Ritual ---
    private static final RitualClass ritual = RitualClass.kill(
            "Either fight an Angel or a creature of equal power for a full minute, or slay enough enemies of the God who blessed you.",
            false,
            (player, event) -> false);

    public GlorySequence() {
        super("glorySequence", 2, BeyonderClassInit.WARRIOR::get, "Glory", sequenceBefore, sequenceAfter,
                digestionActing, immersionActing, ritual);
    }

    @Override
    public void resetActingProgressKeys(Player player) {
        // Only the three digestion progress keys are removed here; the fight and glorifier keys
        // are left as they are.
        super.resetActingProgressKeys(player);
        CompoundTag data = player.getPersistentData();
        data.remove(DEEDS_REMEMBERED_TAG);
        data.remove(RETURNED_TO_DUST_TAG);
        data.remove(UNDAUNTED_TAG);
    }

    /**
     * Other humanoid onlookers near a kill -- the audience a Glory deed plays to.
     */
    private static int witnesses(Player player, LivingEntity foe) {
        // Counts entities within radius 48 of the player, other than the killer and the victim,
        // that are alive, awake, humanlike by PugilistSequence's test and able to see the player.
        return BeyonderUtil.getEntitiesNearby(player, LivingEntity.class, 48,
                witness -> witness != player && witness != foe && witness.isAlive()
                        && !witness.isSleeping() && PugilistSequence.isHumanlike(witness)
                        && witness.hasLineOfSight(player)).size();
    }

    // =================================================================
    // Undaunted: standing your ground against the stronger
    // =================================================================

    /**
     * Rewards trading blows with a stronger foe: the one who last hurt you, as long as you
     * struck it back within the last 100 ticks.
     */
    public void computeUndaunted(Player player) {
        LivingEntity foe = player.getLastHurtByMob();
        // Only a strictly stronger foe counts: its sequence number must be below the player's. A
        // sequence 3 player facing a sequence 2 foe passes, while an equal sequence 3 foe does
        // not.
        if (foe == null || !foe.isAlive() || BeyonderUtil.areAllies(player, foe) || BeyonderUtil.getSequence(foe) >= BeyonderUtil.getSequence(player)) {
            return;
        }
        // The exchange must be mutual: the player's own last victim must be that same foe, struck
        // under 100 ticks ago.
        if (player.getLastHurtMob() == foe && player.tickCount - player.getLastHurtMobTimestamp() < 100) {
            triggerDigestionOverflow(player, UNDAUNTED, 300, 40, foe);
        }
    }

    // =================================================================
    // Glorious / Glorifier: the two ways to complete the ritual
    // =================================================================

    private static boolean performing(Player player) {
        // A player is performing while still at Silver Knight, the sequence before Glory, with
        // Glory's ritual not yet done; both ritual paths start with this gate.
        return ActingUtils.isCurrentSequence(player, SequenceInit.SILVER_KNIGHT)
                && !RitualUtils.ritualDone(player, SequenceInit.GLORY);
    }

    /**
     * Times exchanges of blows between a performing knight and the foe on the other side of the hit.
     */
    public static void trackGloriousFight(LivingHurtEvent event) {
        // Ignores damage with no living source and hits an entity deals to itself.
        if (!(event.getSource().getEntity() instanceof LivingEntity attacker) || attacker == event.getEntity()) return;

        // The two checks are independent, so when two performing knights hit each other, both
        // fights are recorded, one from each side.
        if (attacker instanceof Player knight && performing(knight)) {
            ((GlorySequence) SequenceInit.GLORY).exchange(knight, event.getEntity(), true);
        }
        if (event.getEntity() instanceof Player knight && performing(knight)) {
            ((GlorySequence) SequenceInit.GLORY).exchange(knight, attacker, false);
        }
    }

    private void exchange(Player knight, LivingEntity foe, boolean knightStruck) {
        // Only non-allied foes at sequence 2 or lower start or extend a fight.
        if (BeyonderUtil.getSequence(foe) > 2 || BeyonderUtil.areAllies(knight, foe)) return;
        CompoundTag data = knight.getPersistentData();
        long now = knight.level().getGameTime();

        // A fight continues only against the same foe while the older of the two last-hit times is
        // at most 300 ticks old, so both sides must keep landing blows. Example: a fight starts at
        // 1000, the knight hits again at 1200, and the foe never strikes back; a knight hit at
        // 1301 finds the taken time 301 ticks old, so the fight restarts.
        boolean sameFight = foe.getStringUUID().equals(data.getString(FIGHT_FOE_TAG))
                && now - Math.min(data.getLong(FIGHT_DEALT_TAG), data.getLong(FIGHT_TAKEN_TAG)) <= 300;
        if (!sameFight) {
            // A new fight stamps both last-hit times with now, which gives the side that has not
            // yet struck a 300-tick window, and it clears both flags.
            data.putString(FIGHT_FOE_TAG, foe.getStringUUID());
            data.putLong(FIGHT_START_TAG, now);
            data.putLong(FIGHT_DEALT_TAG, now);
            data.putLong(FIGHT_TAKEN_TAG, now);
            data.putBoolean(FIGHT_DEALT_TAG + "Any", false);
            data.putBoolean(FIGHT_TAKEN_TAG + "Any", false);
        }

        String side = knightStruck ? FIGHT_DEALT_TAG : FIGHT_TAKEN_TAG;
        data.putLong(side, now);
        data.putBoolean(side + "Any", true);

        boolean bothStruck = data.getBoolean(FIGHT_DEALT_TAG + "Any") && data.getBoolean(FIGHT_TAKEN_TAG + "Any");
        // Completion needs a blow from each side and 1200 ticks since the fight began. It is
        // checked only when a hit arrives, so a fight that passes the mark finishes on its next
        // exchange.
        if (bothStruck && now - data.getLong(FIGHT_START_TAG) >= 1200) {
            // Clearing the fight keys stops getRitualProgress from reporting the fight afterwards.
            clearFight(knight);
            knight.sendSystemMessage(Component.literal("A full minute against a power equal to an Angel, and you still stand. That is glory.").withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD));
            // The predicate given to RitualClass.kill always returns false, so completion comes
            // from the finishRitual calls here and in computeKillTypeRitualDefault.
            finishRitual(knight);
        }
    }

    private static void clearFight(Player player) {
        CompoundTag data = player.getPersistentData();
        data.remove(FIGHT_FOE_TAG);
        data.remove(FIGHT_START_TAG);
        data.remove(FIGHT_DEALT_TAG);
        data.remove(FIGHT_TAKEN_TAG);
        data.remove(FIGHT_DEALT_TAG + "Any");
        data.remove(FIGHT_TAKEN_TAG + "Any");
    }

    /**
     * The glorifier ritual: each slain foe from a pathway opposed to the blessing God's adds
     * glory by its sequence; 100 glory completes the ritual.
     */
    @Override
    public void computeKillTypeRitualDefault(Player player, LivingDeathEvent event) {
        LivingEntity fallen = event.getEntity();
        // Only a performing player counts, and allied or self deaths are ignored.
        if (fallen == player || !performing(player) || BeyonderUtil.areAllies(player, fallen)) return;

        // The blessing god comes from the Silver Knight ritual; with no blessing, or no pathway on
        // the fallen entity, nothing is counted.
        BeyonderClass god = SilverKnightRitual.blessing(player);
        BeyonderClass foePathway = BeyonderUtil.getPathway(fallen);
        if (god == null || foePathway == null) return;
        // A kill counts only when exactly one of the two pathways is evil, that is, when the
        // fallen foe is on the side opposite the blessing god.
        if (BeyonderUtil.isEvilPathway(foePathway) == BeyonderUtil.isEvilPathway(god)) return;

        CompoundTag data = player.getPersistentData();
        // Example: a sequence 3 foe adds 20 and two sequence 4 foes add 13 each, reaching 46; five
        // sequence 3 kills make exactly 100 and finish the ritual.
        int glory = data.getInt(GLORIFIER_TAG) + gloryOf(fallen);
        if (glory >= 100) {
            // The total is removed once spent, so a stored value always stays below 100.
            data.remove(GLORIFIER_TAG);
            player.sendSystemMessage(Component.literal("Enough of your God's enemies have fallen by your hand. That is glory.").withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD));
            finishRitual(player);
        } else {
            data.putInt(GLORIFIER_TAG, glory);
        }
    }

    private static int gloryOf(LivingEntity fallen) {
        // Glory per kill rises as the sequence number falls, from 1 at sequence 9 to 20 at
        // sequence 3; any other sequence, including 2 and below, is worth 40.
        return switch (BeyonderUtil.getSequence(fallen)) {
            case 3 -> 20;
            case 4 -> 13;
            case 5 -> 8;
            case 6 -> 5;
            case 7 -> 3;
            case 8 -> 2;
            case 9 -> 1;
            default -> 40;
        };
    }

    @Override
    public String getRitualProgress(Player player) {
        CompoundTag data = player.getPersistentData();
        String glorious;
        // A stored foe key means a fight record exists. The seconds come from the stored start
        // tick at 20 ticks per second, capped at 60; for example, a start at 1000 and a current
        // time of 1500 gives 25/60.
        if (data.contains(FIGHT_FOE_TAG)) {
            long seconds = Math.min(60, (player.level().getGameTime() - data.getLong(FIGHT_START_TAG)) / 20);
            glorious = "Glorious: " + seconds + "/60 seconds";
        } else {
            glorious = "Glorious: no fight underway";
        }
        BeyonderClass god = SilverKnightRitual.blessing(player);
        // The targeted side is the opposite of the god's, so an evil god asks for good pathways.
        // The angel name falls back to "your God" when blessingAngelName returns null.
        String glorifier = god == null ? "Glorifier: no blessing received"
                : "Glorifier: " + data.getInt(GLORIFIER_TAG) + "/100 glory against "
                        + (BeyonderUtil.isEvilPathway(god) ? "good" : "evil")
                        + " pathways, for " + Objects.requireNonNullElse(SilverKnightRitual.blessingAngelName(player), "your God");
        return glorious + " | " + glorifier;
    }

}
