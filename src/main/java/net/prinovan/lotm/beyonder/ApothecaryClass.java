/*
 * Describes one pathway as parallel ten-entry tables indexed by sequence, plus its chat color and
 * items. Index 0 is the highest sequence (moon) and index 9 the lowest (apothecary). The name, id
 * and SequenceClass lists line up by index, and the numeric tables for divination, spirituality,
 * mental strength and regeneration follow the same order, shrinking as the index grows. Every
 * table is an unmodifiable List.of list, so callers cannot alter it.
 */
package net.prinovan.lotm.beyonder;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.Multimap;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.prinovan.lotm.beyonder.api.BeyonderClass;
import net.prinovan.lotm.beyonder.pathway.SequenceClass;
import net.prinovan.lotm.init.ItemInit;
import net.prinovan.lotm.init.SequenceInit;

public class ApothecaryClass implements BeyonderClass {

    /**
     * Each translation key ends in its own index, so element N is pathway.apothecary.sequenceN.
     */
    public List<Component> sequenceNames() {
        return List.of(
                Component.translatable("pathway.apothecary.sequence0"),
                Component.translatable("pathway.apothecary.sequence1"),
                Component.translatable("pathway.apothecary.sequence2"),
                Component.translatable("pathway.apothecary.sequence3"),
                Component.translatable("pathway.apothecary.sequence4"),
                Component.translatable("pathway.apothecary.sequence5"),
                Component.translatable("pathway.apothecary.sequence6"),
                Component.translatable("pathway.apothecary.sequence7"),
                Component.translatable("pathway.apothecary.sequence8"),
                Component.translatable("pathway.apothecary.sequence9")
        );
    }

    /**
     * Kept in the same order as sequences() and sequenceNames(). For example, index 3 is
     * high_summoner here and SequenceInit.HIGH_SUMMONER there. Reordering one list alone would
     * pair the wrong id, name and sequence object.
     */
    public List<String> sequenceIds() {
        return List.of(
                "moon",
                "beauty_goddess",
                "life_giver",
                "high_summoner",
                "shaman_king",
                "scarlet_scholar",
                "potions_professor",
                "vampire",
                "beast_tamer",
                "apothecary"
        );
    }

    public List<SequenceClass> sequences() {
        return List.of(
                SequenceInit.MOON,
                SequenceInit.BEAUTY_GODDESS,
                SequenceInit.LIFE_GIVER,
                SequenceInit.HIGH_SUMMONER,
                SequenceInit.SHAMAN_KING,
                SequenceInit.SCARLET_SCHOLAR,
                SequenceInit.POTIONS_PROFESSOR,
                SequenceInit.VAMPIRE,
                SequenceInit.BEAST_TAMER,
                SequenceInit.APOTHECARY
        );
    }

    /**
     * antiDivination and divination hold identical values here: 20 at index 0, falling to 1 for
     * indices 6 through 9.
     */
    public List<Integer> antiDivination() {
        return List.of(
                20,
                15,
                13,
                9,
                5,
                2,
                1,
                1,
                1,
                1
        );
    }

    public List<Integer> divination() {
        return List.of(
                20,
                15,
                13,
                9,
                5,
                2,
                1,
                1,
                1,
                1
        );
    }

    @Override
    public void applyAllModifiers(LivingEntity living, int sequence) {

    }


    /**
     * Spirituality falls from 10000 at index 0 to 125 at index 9. The regeneration value at the
     * same index comes from spiritualityRegen.
     */
    public List<Integer> spiritualityLevels() {
        return List.of(
                10000,
                5000,
                3000,
                1800,
                1200,
                700,
                450,
                300,
                175,
                125
        );
    }

    /**
     * These values differ from the arbiter pathway's mental strength table, for example 520 rather
     * than 480 at index 0.
     */
    public List<Integer> mentalStrength() {
        return List.of(
                520,
                374,
                238,
                188,
                165,
                119,
                91,
                75,
                50,
                40
        );
    }

    public List<Integer> spiritualityRegen() {
        return List.of(
                34,
                22,
                16,
                12,
                10,
                8,
                6,
                5,
                3,
                2
        );
    }


    /**
     * Builds a new multimap on each call, keyed by sequence number. Only key 9 is filled, so
     * HashMultimap.get for any other sequence returns an empty collection. The ALLY_MAKER item is
     * resolved through .get() at call time rather than stored.
     */
    public Multimap<Integer, Item> getItems(LivingEntity living) {
        var items = HashMultimap.<Integer, Item>create();
        items.put(9, ItemInit.ALLY_MAKER.get());
        return items;
    }

    @Override
    public ChatFormatting getColorFormatting() {
        return ChatFormatting.DARK_GREEN;
    }

    @Override
    public void removeAllEvents(LivingEntity living) {

    }

    @Override
    public void addAllEvents(LivingEntity living, int sequence) {

    }

    @Override
    public void sanityEvent(LivingEntity living, int sequence, int sanity) {

    }
}
