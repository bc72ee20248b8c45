package net.prinovan.lotm.util;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.prinovan.lotm.events.LivingHurtEvent;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EFunctions;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EventManager;
import net.prinovan.lotm.init.BeyonderClassInit;

/**
 * Justice system for the Bard pathway.
 *
 * A Bard is passively scored on five Justice principles from kills, hits and
 * combat. At Sequence 3 the principle with the largest absolute score is
 * locked; a negative score locks it reversed. From then on only the locked
 * principle scores, and its score drives the trial percent and tier.
 * {@link #judge} rates other entities against the locked principle.
 */
public final class JusticeUtil {

    /**
     * Static holder for Bard Justice scoring; the state lives in each entity's persistent data.
     */
    private JusticeUtil() {}

    /**
     * Principle ids 1..5 also index lockJustice's score array (id - 1), and 0 stands for none
     * locked, so keep them contiguous and nonzero.
     */
    public static final int NON_HOSTILE  = 1;
    public static final int PROTECT_WEAK = 2;
    public static final int GOOD_PREVAILS = 3;
    public static final int MERCY        = 4;
    public static final int STAND_ALONE  = 5;

    /** Sequence at or below which a Bard's Justice gets locked. */
    private static final int MIN_SEQUENCE = 3;

    // ----- score keys ---------------------------------------------------

    /** NBT key holding the score of the given principle. */
    private static String scoreTag(final int id) {
        return switch (id) {
            case NON_HOSTILE -> "justiceNonHostileScore";
            case PROTECT_WEAK -> "justiceWeakScore";
            case GOOD_PREVAILS -> "justiceGoodScore";
            case MERCY -> "justiceMercyScore";
            case STAND_ALONE -> "justiceStandAloneScore";
            // Unknown ids map to an empty key; scoring one would read and write that key.
            default -> "";
        };
    }

    // ----- trial tier accessors -----------------------------------------

    /** The locked principle (0 = none) and whether it is reversed. */
    public static int  getLockedJustice(final LivingEntity e)  { return e.getPersistentData().getInt("justiceLockedId"); }
    public static boolean isJusticeReversed(final LivingEntity e){ return e.getPersistentData().getBoolean("justiceLockedReversed"); }

    /** True when this Bard is at Sequence 2 or lower and has a locked principle. */
    public static boolean isOnJusticeTrial(final LivingEntity e) {
        // A lock set at Sequence 3 does not start the trial; the Bard must also reach Sequence 2
        // or lower.
        return getLockedJustice(e) != 0
            && BeyonderUtil.currentPathwayMatchesNoException(e, BeyonderClassInit.BARD.get())
            && BeyonderUtil.getSequence(e) <= 2;
    }

    /** Trial tier from the trial percent: 2 at 200, 1 at 150 or more, else 0. */
    public static int getJusticeTier(final LivingEntity e) {
        final int pct = getJusticeTrialPercent(e);
        // Tier follows the percent: score 75 gives 150 (tier 1), score 100 or more gives 200 (tier
        // 2).
        return pct >= 200 ? 2 : pct >= 150 ? 1 : 0;
    }

    /**
     * Justice's 0..200 trial percent: twice the locked principle's score in
     * the locked direction, capped at 200; 0 when nothing is locked.
     */
    public static int getJusticeTrialPercent(final LivingEntity e) {
        final int lockedId = getLockedJustice(e);
        if (lockedId == 0) return 0;
        final int lockedScore = e.getPersistentData().getInt(scoreTag(lockedId));
        // Scores against the locked direction count as 0; with reversal, score -60 gives 60, then
        // 120 percent.
        final int dominant = isJusticeReversed(e)
            ? java.lang.Math.max(0, -lockedScore)   // reversed: a more negative score counts higher
            : java.lang.Math.max(0, lockedScore);
        return java.lang.Math.min(200, dominant * 2); // score 75 -> 150 (tier 1); 100 -> 200 (tier 2, cap)
    }

    /** Milestone chat as the trial percent passes 100, 150 and 200. */
    private static void checkTrialMilestone(final LivingEntity e) {
        final CompoundTag tag = e.getPersistentData();
        final int pct = getJusticeTrialPercent(e); // 0..200; 150 = tier 1, 200 = tier 2
        // The highest milestone already announced is stored, so each one is shown once even if the
        // percent drops and rises again.
        int announced = tag.getInt("justiceTrialMilestone");
        for (int milestone : new int[]{100, 150, 200}) {
            // A single jump past several thresholds announces each one in rising order.
            if (pct >= milestone && announced < milestone) {
                announced = milestone;
                if (e instanceof Player plr) {
                    String msg = milestone >= 200
                        ? "Your Justice burns at its zenith — its authority is now absolute."
                        : "Your sense of Justice deepens: " + milestone + "% of its full potential.";
                    plr.displayClientMessage(
                        Component.literal(msg)
                            .withStyle(ChatFormatting.GOLD,
                                      ChatFormatting.BOLD), false);
                }
            }
        }
        // Written even for non-players, so the milestone still advances without a message.
        tag.putInt("justiceTrialMilestone", announced);
    }

    // ----- kill / survive scoring ---------------------------------------

    public static void score(final LivingEntity bard, final int principle, final int delta) {
        // Non-Bards never score, so kills by other pathways leave no principle scores.
        if (!BeyonderUtil.currentPathwayMatchesNoException(bard, BeyonderClassInit.BARD.get())) return;
        final CompoundTag tag = bard.getPersistentData();
        final int locked = tag.getInt("justiceLockedId");
        // Before locking, every principle accumulates; after locking, scores for other principles
        // are dropped.
        if (locked == 0) {
            final String key = scoreTag(principle);
            tag.putInt(key, tag.getInt(key) + delta);
        } else if (locked == principle && isOnJusticeTrial(bard)) {
            // Locked: only the LOCKED principle scores, and only on the trial.
            final String key = scoreTag(principle);
            tag.putInt(key, tag.getInt(key) + delta);
            checkTrialMilestone(bard);
        }
    }

    /** Kill hook: scores the killer's principles from what was slain. */
    public static void onKill(final LivingDeathEvent event, final LivingEntity killer) {
        // Scoring only runs on the server and never for copies.
        if (killer.level().isClientSide() || BeyonderUtil.isCopy(killer)) return;
        final LivingEntity victim = event.getEntity();
        // Suicides and kills of allies give no flags and no scores.
        if (victim == killer || BeyonderUtil.areAllies(killer, victim)) return;

        final CompoundTag tag = killer.getPersistentData();
        // Each evidence flag is set to 1200 ticks; judge treats any positive value as recent.
        tag.putInt("justiceKilledRecently", 1200);
        score(killer, MERCY, -1); // any kill docks Mercy

        // Evidence flags and scores from the kind of victim.
        if (victim instanceof Mob) {
            // Only mobs count here; a killed player changes Non-Hostile only through nothing.
            if (victim instanceof Enemy) { tag.putInt("justiceKilledHostile", 1200); score(killer, NON_HOSTILE, 1); }
            else { tag.putInt("justiceKilledNonHostile", 1200);       score(killer, NON_HOSTILE, -2); }
        }
        if (BeyonderUtil.isBeyonder(victim)) {
            // A Beyonder victim affects Good Prevails whatever its mob status, so one kill can
            // score in both sections.
            if (BeyonderUtil.isEvilPathway(victim)) { tag.putInt("justiceKilledEvil", 1200);  score(killer, GOOD_PREVAILS, 2); }
            else                                    { tag.putInt("justiceKilledGood", 1200);  score(killer, GOOD_PREVAILS, -2); }
        }

        // Strength is measured against the others fighting near the kill.
        stampStrengthVerdict(killer, victim);
        // Starts the loop that counts down the flags just set.
        startRecentActionsLoop(killer);
    }

    /**
     * Marks the kill as of a stronger or weaker foe. Only a victim in combat
     * counts. With two or more other fighters nearby, the victim is compared
     * to them; otherwise it is compared to the killer, where "weaker" means
     * at least three sequences below.
     */
    private static void stampStrengthVerdict(final LivingEntity killer, final LivingEntity victim) {
        final CompoundTag kTag = killer.getPersistentData();
        // Victims out of combat give neither a stronger nor a weaker verdict.
        if (!BeyonderUtil.inCombat(victim)) return;

        final List<LivingEntity> fighters = new ArrayList<>();
        // Neighbours are gathered around the victim within 16 blocks; the victim itself can be in
        // the list and is skipped in the comparison.
        for (final LivingEntity m : BeyonderUtil.getEntitiesNearby(victim, LivingEntity.class, 16)) {
            if (m != killer && BeyonderUtil.inCombat(m)) fighters.add(m);
        }
        boolean measuredStronger;
        boolean measuredBeneath;
        // Two entries may include the victim, leaving one real rival to compare against.
        if (fighters.size() >= 2) {
            measuredStronger = true;
            measuredBeneath = true;
            for (final LivingEntity m : fighters) {
                if (m == victim) continue;
                // Stronger only if no other fighter outranks the victim; beneath only if every
                // other fighter outranks it.
                if (isStronger(m, victim)) measuredStronger = false;
                else measuredBeneath = false;
            }
        } else {
            measuredStronger = isStronger(victim, killer);
            // Sequence numbers fall as power rises, so a victim at 8 under a killer at 5 is three
            // below and counts as weaker.
            measuredBeneath = BeyonderUtil.getSequence(victim) - BeyonderUtil.getSequence(killer) >= 3;
        }
        // When both or neither verdict hold, no flag is set and Protect Weak is unchanged.
        if (measuredStronger && !measuredBeneath) { kTag.putInt("justiceKilledStronger", 1200); score(killer, PROTECT_WEAK, 2); }
        else if (measuredBeneath && !measuredStronger) { kTag.putInt("justiceKilledWeaker", 1200); score(killer, PROTECT_WEAK, -2); }
    }

    /** True if {@code a} out-ranks {@code b} (lower sequence, else more max HP). */
    private static boolean isStronger(final LivingEntity a, final LivingEntity b) {
        final int sa = BeyonderUtil.getSequence(a), sb = BeyonderUtil.getSequence(b);
        // Only at equal sequence does max health decide; equal health means not stronger.
        if (sa != sb) return sa < sb;
        return a.getMaxHealth() > b.getMaxHealth();
    }

    // ----- survive / protect scoring ------------------------------------

    /**
     * Hurt hook: Stand-Alone damage scaling and mercy candidacy.
     * Keys on the victim/attacker pair; projectiles count as their owner.
     */
    public static void onHurt(final LivingHurtEvent event) {
        final LivingEntity victim = event.getEntity();
        if (victim.level().isClientSide()) return;

        final Entity attackerEnt = event.getSource().getEntity();
        // Projectile damage is credited to its living owner; other sources stay as they are.
        final Entity finalAttacker = (attackerEnt instanceof Projectile projectile && projectile.getOwner() instanceof LivingEntity owner) ? owner : attackerEnt;
        if (finalAttacker instanceof LivingEntity attacker && attacker != victim) {
            // Locked Stand-Alone: more damage when fighting alone, less with allies (inverted when reversed).
            final int locked = attacker.getPersistentData().getInt("justiceLockedId");
            // Only the attacker's lock is checked, so this scales outgoing damage and never
            // incoming.
            if (locked == STAND_ALONE) {
                // Up to one ally nearby still counts as alone, matching the threshold in bardTick
                // and judge.
                final boolean alone = BeyonderUtil.getAlliesNearby(attacker, 16f).size() <= 1;
                final boolean reversed = attacker.getPersistentData().getBoolean("justiceLockedReversed");
                final boolean standAloneActive = reversed ? !alone : alone;
                // A 25 percent boost or a 25 percent cut; 8 damage becomes 10 or 6.
                event.setAmount(event.getAmount() * (standAloneActive ? 1.25f : 0.75f));
            }

            // Mercy candidacy - a close-sequence Beyonder left alive below
            // 20% health becomes a mercy candidate of the attacker.
            final float hp = victim.getHealth();
            // Uses the amount after Stand-Alone scaling; the hit must leave the victim alive and
            // under 20 percent of max health.
            if (BeyonderUtil.isBeyonder(victim)
                    && BeyonderUtil.isCloseSequence(attacker, victim)
                    && hp - event.getAmount() > 0f && hp - event.getAmount() < victim.getMaxHealth() * 0.20f
                    && !victim.getPersistentData().contains("justiceMercyCandidateOwner")) {
                // The 600-tick window is kept on the victim, so the loop is started on the victim.
                victim.getPersistentData().putInt("justiceMercyCandidate", 600);
                victim.getPersistentData().putUUID("justiceMercyCandidateOwner", attacker.getUUID());
                startRecentActionsLoop(victim);
            }
        }
    }

    // ----- passive Bard engine ------------------------------------------

    /**
     * Passive Bard tick. Locks Justice once the Bard reaches Sequence 3.
     * While unlocked, or locked to Stand-Alone on the trial, it samples the
     * Stand-Alone principle during combat every 100 ticks.
     */
    public static void bardTick(final LivingEntity bard) {
        if (!BeyonderUtil.currentPathwayMatchesNoException(bard, BeyonderClassInit.BARD.get())) return;
        final CompoundTag tag = bard.getPersistentData();
        final int locked = tag.getInt("justiceLockedId");

        // Locking takes the whole tick, so no Stand-Alone sample is taken on that tick.
        if (locked == 0 && BeyonderUtil.getSequence(bard) <= MIN_SEQUENCE) {
            lockJustice(bard);
            return;
        }

        // Stand-Alone sampling runs before lock, or when locked to
        // Stand-Alone while on the trial.
        final boolean accrueStandAlone = (locked == 0) || (locked == STAND_ALONE && isOnJusticeTrial(bard));
        if (accrueStandAlone && BeyonderUtil.inCombat(bard)) {
            final int pending = tag.getInt("justiceStandAloneTicker");
            // The countdown only runs during combat; out of combat it holds its value.
            if (pending > 0) { tag.putInt("justiceStandAloneTicker", pending - 1); return; }
            // The first combat tick samples at once, then waits 100 ticks.
            tag.putInt("justiceStandAloneTicker", 100); // one sample per 100 ticks of combat
            // Fighting with at most one ally nearby counts as alone.
            final boolean alone = BeyonderUtil.getAlliesNearby(bard, 16f).size() <= 1;
            score(bard, STAND_ALONE, alone ? 1 : -1);
        }
    }

    // ----- trial state machine ------------------------------------------

    /**
     * Locks the principle with the largest absolute score (the earliest on
     * ties, Non-Hostile when all are zero). A negative winner locks reversed.
     */
    public static void lockJustice(final LivingEntity bard) {
        final CompoundTag tag = bard.getPersistentData();
        final int[] raw = {
            tag.getInt("justiceNonHostileScore"),
            tag.getInt("justiceWeakScore"),
            tag.getInt("justiceGoodScore"),
            tag.getInt("justiceMercyScore"),
            tag.getInt("justiceStandAloneScore")};

        // Pick by absolute value, keeping the sign for the reversed flag.
        int id = NON_HOSTILE, best = 0;
        // Strict greater-than keeps the earliest principle on ties; all zeros leave Non-Hostile
        // unreversed.
        for (int i = 1; i <= 5; i++) {
            if (Math.abs(raw[i - 1]) > Math.abs(best)) { best = raw[i - 1]; id = i; }
        }
        // Only a negative winner locks reversed, so a zero score never does.
        final boolean negative = best < 0;
        tag.putInt("justiceLockedId", id);
        tag.putBoolean("justiceLockedReversed", negative);
        // Stores the signed winner; trial percent reads the principle's own score, not this value.
        tag.putInt("justiceLockedScore", best);

        if (bard instanceof Player plr)
            plr.displayClientMessage(Component.literal(
                    "Your sense of Justice has crystallized: " + justiceName(id, negative))
                    .withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD), false);
    }

    /**
     * Directly locks the given principle and direction, re-signing that
     * principle's score to match the chosen direction.
     */
    public static void setLockedJustice(final LivingEntity bard, final int id, final boolean isReversed) {
        final CompoundTag tag = bard.getPersistentData();
        tag.putInt("justiceLockedId", id);
        tag.putBoolean("justiceLockedReversed", isReversed);
        // The score keeps its size but takes the sign of the chosen direction.
        final int raw = tag.getInt(scoreTag(id));
        // Score -40 locked unreversed becomes 40; 40 locked reversed becomes -40, so the trial
        // percent keeps the old size.
        final int signed = isReversed ? -Math.abs(raw) : Math.abs(raw);
        tag.putInt(scoreTag(id), signed);
        tag.putInt("justiceLockedScore", signed);

        if (bard instanceof Player plr)
            plr.displayClientMessage(Component.literal(
                    "Your sense of Justice has crystallized: " + justiceName(id, isReversed))
                    .withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD), false);
    }

    // ----- progression / respawn ----------------------------------------

    /**
     * Respawn re-seating: copies the five principle scores, the locked id/
     * reversed/score triplet and the trial milestone to the new entity so
     * the Bard does not have to re-earn their trial after spawning again.
     */
    public static void copyOnDeath(final Player original,
                                    final Player respawned) {
        final CompoundTag from = original.getPersistentData();
        final CompoundTag to   = respawned.getPersistentData();
        for (int i = 1; i <= 5; i++) {
            final String k = scoreTag(i);
            // Missing scores are skipped instead of written as 0.
            if (from.contains(k)) to.putInt(k, from.getInt(k));
        }
        // The lock triple is copied only when set, so an unlocked Bard's new entity keeps its
        // defaults.
        if (from.getInt("justiceLockedId") != 0) {
            to.putInt("justiceLockedId",       from.getInt("justiceLockedId"));
            to.putBoolean("justiceLockedReversed", from.getBoolean("justiceLockedReversed"));
            to.putInt("justiceLockedScore",    from.getInt("justiceLockedScore"));
        }
        if (from.contains("justiceTrialMilestone"))
            to.putInt("justiceTrialMilestone", from.getInt("justiceTrialMilestone"));
    }

    // ----- naming -------------------------------------------------------

    public static String justiceName(final int id, final boolean reversed) {
        return switch (id) {
            case NON_HOSTILE   -> reversed ? "Only the Hostile Shall Be Spared" : "Non-Hostile Mobs Will Not Be Hurt";
            case PROTECT_WEAK  -> reversed ? "The Weak Shall Perish"           : "The Weak Will Be Protected";
            case GOOD_PREVAILS -> reversed ? "Evil Will Prevail"               : "The Good Will Prevail";
            case MERCY         -> reversed ? "No Mercy"                        : "Mercy Above All";
            case STAND_ALONE   -> reversed ? "Strength In Numbers"             : "I Stand Alone";
            default            -> "None";
        };
    }

    // ----- judge --------------------------------------------------------

    /**
     * 1 = target fits the locked principle, -1 = opposes, 0 = neutral.
     * Reversed flips the sign. Reads the target's recent-action flags.
     *
     * <ul>
     *   <li>NON_HOSTILE  : recently killed a non-hostile mob -> -1; a hostile one -> +1</li>
     *   <li>PROTECT_WEAK : recently killed a weaker foe -> -1; a stronger one -> +1</li>
     *   <li>GOOD_PREVAILS: killed a good Beyonder or is on an evil pathway -> -1; killed an evil one -> +1</li>
     *   <li>MERCY        : killed anything recently -> -1; recently spared -> +1</li>
     *   <li>STAND_ALONE  : in combat alone -> +1; with allies -> -1; out of combat -> 0</li>
     * </ul>
     */
    public static int judge(final LivingEntity bard, final LivingEntity target) {
        final int locked = getLockedJustice(bard);
        if (locked == 0 || target == bard) return 0;
        final CompoundTag t = target.getPersistentData();
        // In each case the negative evidence is checked first, so a target flagged both ways
        // scores -1.
        int category = switch (locked) {
            case NON_HOSTILE  -> t.getInt("justiceKilledNonHostile") > 0 ? -1
                               : t.getInt("justiceKilledHostile") > 0    ?  1 : 0;
            case PROTECT_WEAK -> t.getInt("justiceKilledWeaker") > 0    ? -1
                               : t.getInt("justiceKilledStronger") > 0   ?  1 : 0;
            // An evil pathway scores -1 even with no recent kill.
            case GOOD_PREVAILS-> t.getInt("justiceKilledGood") > 0
                || BeyonderUtil.isEvilPathway(target)? -1
                               : t.getInt("justiceKilledEvil") > 0       ?  1 : 0;
            case MERCY        -> t.getInt("justiceKilledRecently") > 0   ? -1
                               : t.getInt("justiceSparedRecently") > 0   ?  1 : 0;
            // Unlike the other cases, this one reads live state rather than flags.
            case STAND_ALONE  -> !BeyonderUtil.inCombat(target) ? 0
                               : BeyonderUtil.getAlliesNearby(target, 16f).size() <= 1 ? 1 : -1;
            default -> 0;
        };
        // Reversal flips only the sign; neutral stays 0.
        return isJusticeReversed(bard) ? -category : category;
    }

    // ----- internal loop ------------------------------------------------

    /**
     * Adds the Justice recent-actions function to the entity's regular loop
     * if it isn't already running.
     */
    public static void startRecentActionsLoop(final LivingEntity living) {
        // The check keeps the function from being added twice to an entity's loop.
        if (!EventManager.isInRegularLoop(living, EFunctions.JUSTICE_RECENT_ACTIONS.get()))
            EventManager.addToRegularLoop(living, EFunctions.JUSTICE_RECENT_ACTIONS.get());
    }
}
