/*
 * Defines sequence 4 of the APPRENTICE pathway, between Traveler and Wanderer, with no acting
 * rules but an action ritual. computeSealingRitual runs the ritual predicate on a player and an
 * entity and calls the inherited finishRitual only when it passes.
 */
package net.prinovan.lotm.beyonder.pathway.apprentice;

import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.prinovan.lotm.beyonder.api.ActingClass;
import net.prinovan.lotm.beyonder.api.RitualClass;
import net.prinovan.lotm.beyonder.api.RitualType;
import net.prinovan.lotm.beyonder.pathway.SequenceClass;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.SequenceInit;
import net.prinovan.lotm.util.BeyonderUtil;

public class SecretsSorcererSequence extends SequenceClass {

    private static final Supplier<SequenceClass> sequenceBefore = () -> SequenceInit.TRAVELER;
    private static final Supplier<SequenceClass> sequenceAfter = () -> SequenceInit.WANDERER;

    private static final Map<Integer, ActingClass> digestionActing = Map.of();
    private static final Map<Integer, ActingClass> immersionActing = Map.of();

    // The mob must be targeting the player and be a Beyonder of sequence 4 or higher
    private static final RitualClass ritual = new RitualClass(RitualType.ACTION, "Seal a hostile creature of demigod level.", true, (player, entity) -> {
        if (entity instanceof Mob targetedMob) {
            // A getSequence result of -1 is excluded first, and the rest must be below 5, so
            // sequences 0 through 4 qualify; in every case the mob's current target must be this
            // player.
            return targetedMob.getTarget() == player && BeyonderUtil.getSequence(targetedMob) != -1 && BeyonderUtil.getSequence(targetedMob) < 5;
        }
        return false;
    });

    public SecretsSorcererSequence() {
        super("secretsSorcererSequence", 4, BeyonderClassInit.APPRENTICE::get, "Secrets Sorcerer", sequenceBefore, sequenceAfter, digestionActing, immersionActing, ritual);
    }

    public void computeSealingRitual(Player player, LivingEntity entity) {
        // A failed check does nothing, so callers can pass any entity.
        if (ritual.compute(player, entity)) {
            finishRitual(player);
        }
    }
}
