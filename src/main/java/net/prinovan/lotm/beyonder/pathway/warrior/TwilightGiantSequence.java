/*
 * Defines the sequence 0 stage of the warrior pathway, reached from Hand of God, with no stage set
 * after it and no acting entries for digestion or immersion. Its ritual is an action whose
 * predicate returns false for every input, so the ritual ends through completeRitual, and the
 * progress text shown to the player is built by TwilightGiantRitual.
 */
package net.prinovan.lotm.beyonder.pathway.warrior;

import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.world.entity.player.Player;
import net.prinovan.lotm.beyonder.api.ActingClass;
import net.prinovan.lotm.beyonder.api.RitualClass;
import net.prinovan.lotm.beyonder.pathway.SequenceClass;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.SequenceInit;

public class TwilightGiantSequence extends SequenceClass {

    private static final Supplier<SequenceClass> sequenceBefore = () -> SequenceInit.HAND_OF_GOD;
    private static final Supplier<SequenceClass> sequenceAfter = null;

    private static final Map<Integer, ActingClass> digestionActing = Map.of();
    private static final Map<Integer, ActingClass> immersionActing = Map.of();

    private static final RitualClass ritual = RitualClass.action("Witness a race's whole history: say \"I will witness the twilight of these (creatures)\", see them rise to 150 at once and 1000 in all within 200 blocks, then fall to nothing - over at least thirty days, ten of them witnessed.",
            false, (player, level) -> false);

    public TwilightGiantSequence() {
        super("twilightGiantSequence", 0, BeyonderClassInit.WARRIOR::get, "Twilight Giant",
                sequenceBefore, sequenceAfter, digestionActing, immersionActing, ritual);
    }

    /**
     * Lets ritual tracking code end the ritual for this player through the inherited finishRitual.
     */
    public void completeRitual(Player player) {
        finishRitual(player);
    }

    @Override
    public String getRitualProgress(Player player) {
        return TwilightGiantRitual.progress(player);
    }
}
