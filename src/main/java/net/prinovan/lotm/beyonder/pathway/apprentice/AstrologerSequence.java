/*
 * Defines sequence 7 of the APPRENTICE pathway, linked between Trickmaster and Scribe, by passing
 * two maps of acting rules to the SequenceClass constructor. The public compute and record methods
 * turn gameplay moments into triggerDigestion, triggerImmersion or triggerDigestionOverflow calls.
 * Each call carries a rule index and an optional payload, which the matching lambda receives as
 * its second argument. State lives in the player's persistent data: once-only subject keys, the
 * last divined key, and per-target game-time stamps that recordDivinedTarget writes and the
 * weaponized-secret rule reads.
 */
package net.prinovan.lotm.beyonder.pathway.apprentice;

import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.prinovan.lotm.beyonder.api.ActingClass;
import net.prinovan.lotm.beyonder.pathway.SequenceClass;
import net.prinovan.lotm.events.LivingHurtEvent;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.SequenceInit;

public class AstrologerSequence extends SequenceClass {

    /**
     * The lambdas read the SequenceInit fields only when called, so neighbouring sequences need
     * not exist yet when this class initialises.
     */
    private static final Supplier<SequenceClass> sequenceBefore = () -> SequenceInit.TRICKMASTER;
    private static final Supplier<SequenceClass> sequenceAfter = () -> SequenceInit.SCRIBE;

    private static final int STARGAZING = 0;
    private static final int ACCURATE_DIVINATION = 1;
    private static final int DIVINED_RARE_SUBJECT = 2;

    /**
     * Indices are looked up per map, so 2 here does not collide with DIVINED_RARE_SUBJECT in the
     * digestion map.
     */
    private static final int OVERREACHING_DIVINATION = 2;
    private static final int WEAPONIZED_A_SECRET = 3;
    private static final int DIVINED_SAME_TWICE = 4;

    private static final int HEALTHY_STARGAZE_CHECKS = 5;
    /**
     * 1200 ticks, one minute at 20 ticks per second.
     */
    private static final int STARGAZE_DECAY_TICKS = 20 * 60;

    private static final int HEALTHY_DIVINATION_USES = 14;
    private static final int DIVINATION_DECAY_TICKS = 240;

    private static final String DIVINED_SUBJECT_TAG_KEY = "LOTMAstrologerDivinedSubject";
    private static final String DIVINED_TARGET_TAG_PREFIX = "LOTMAstrologerDivinedTarget:";
    private static final int WEAPONIZE_WINDOW_TICKS = 20 * 60;

    private static final String LAST_DIVINATION_KEY_TAG = "LOTMAstrologerLastDivinationKey";

    private static final Map<Integer, ActingClass> digestionActing = Map.of(
            STARGAZING, ActingClass.custom("Read the night sky with real patience.", (player, e) -> 8),
            ACCURATE_DIVINATION, ActingClass.custom("A divination rang true.", (player, e) -> {
                return 3;
            }),
            DIVINED_RARE_SUBJECT, ActingClass.custom("Divined something new.", (player, e) -> {
                // Only a String payload scores; onceGain records it under DIVINED_SUBJECT_TAG_KEY,
                // which resetActingProgressKeys clears.
                if (e instanceof String key) {
                    return ActingClass.onceGain(player, DIVINED_SUBJECT_TAG_KEY, key, 10);
                }
                return 0;
            })
    );

    private static final Map<Integer, ActingClass> immersionActing = Map.of(
            STARGAZING, ActingClass.custom("Lost yourself in the stars, forgot the world beneath them.", (player, e) -> 5),
            OVERREACHING_DIVINATION, ActingClass.custom("Reached for knowledge beyond your ability.", (player, e) -> 4),
            WEAPONIZED_A_SECRET, ActingClass.hurt("Used a divined secret to hurt someone.", (player, e) -> {
                if (e instanceof LivingHurtEvent event) {
                    // Only counts if the victim was divined within the recent window
                    long recordedTick = player.getPersistentData().getLong(DIVINED_TARGET_TAG_PREFIX + event.getEntity().getUUID());
                    // getLong yields 0 for a missing key, so a victim that was never recorded
                    // scores nothing.
                    if (recordedTick <= 0) return 0;
                    // Example: recorded at tick 1000, a hit at tick 2200 is 1200 ticks later and
                    // still scores 4; at tick 2201 it scores 0.
                    if (player.level().getGameTime() - recordedTick > WEAPONIZE_WINDOW_TICKS) return 0;
                    return 4;
                }
                return 0;
            }),
            ACCURATE_DIVINATION, ActingClass.custom("Divined so much, so fast, that none of it could have really settled in.", (player, e) -> {
                return 3;
            }),
            DIVINED_SAME_TWICE, ActingClass.custom("Divined the exact same thing again, as if asking twice would change the answer.", (player, e) -> {
                if (e instanceof String key) {
                    var tag = player.getPersistentData();
                    // The stored key is replaced on every call, including UUID strings from
                    // recordDivinedTarget, so only back-to-back repeats score: subject A, then
                    // target B, then subject A again returns 0.
                    String lastKey = tag.getString(LAST_DIVINATION_KEY_TAG);
                    tag.putString(LAST_DIVINATION_KEY_TAG, key);
                    return key.equals(lastKey) ? 3 : 0;
                }
                return 0;
            })
    );

    public AstrologerSequence() {
        super("astrologerSequence", 7, BeyonderClassInit.APPRENTICE::get, "Astrologer", sequenceBefore, sequenceAfter, digestionActing, immersionActing, null);
    }

    @Override
    public void resetActingProgressKeys(Player player) {
        // Clears the once-only subject set and the last divined key on top of the inherited reset.
        super.resetActingProgressKeys(player);
        var tag = player.getPersistentData();
        ActingClass.resetOnce(player, DIVINED_SUBJECT_TAG_KEY);
        tag.remove(LAST_DIVINATION_KEY_TAG);
    }

    public void computeStarGazing(Player player) {
        // Only counts while the spyglass is actively in use; the client then returns at the side
        // check below.
        if (!player.isUsingItem() || player.getUseItem().getItem() != Items.SPYGLASS) return;
        Level level = player.level();
        if (level.isClientSide) return;
        // getLookAngle is a unit vector, so y above 0.8 means looking up more than about 53
        // degrees from horizontal.
        boolean lookingUp = level.isNight() && player.getLookAngle().y > 0.8;
        if (!lookingUp) return;
        // Passes the healthy check count and decay window; STARGAZING, like ACCURATE_DIVINATION,
        // also keys an entry in the immersion map.
        triggerDigestionOverflow(player, STARGAZING, HEALTHY_STARGAZE_CHECKS, STARGAZE_DECAY_TICKS, null);
    }

    public void computeDivinationSuccess(Player player) {
        triggerDigestionOverflow(player, ACCURATE_DIVINATION, HEALTHY_DIVINATION_USES, DIVINATION_DECAY_TICKS, null);
    }

    public void computeDivinedSubject(Player player, String subjectKey) {
        // One subject key feeds both the once-only digestion reward and the back-to-back repeat
        // check.
        triggerDigestion(player, DIVINED_RARE_SUBJECT, subjectKey);
        triggerImmersion(player, DIVINED_SAME_TWICE, subjectKey);
    }

    public void computeDivinationOverreach(Player player) {
        triggerImmersion(player, OVERREACHING_DIVINATION, null);
    }

    public void recordDivinedTarget(Player player, Player target) {
        // Stamps the target's UUID with the current game time, which the weaponized-secret rule
        // compares against when the player later hurts that entity.
        player.getPersistentData().putLong(DIVINED_TARGET_TAG_PREFIX + target.getUUID(), player.level().getGameTime());
        triggerImmersion(player, DIVINED_SAME_TWICE, target.getUUID().toString());
    }
}
