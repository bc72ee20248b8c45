/*
 * Supplies the Planter pathway's data for the BeyonderClass contract as ten-element lists.
 * Position i lines up with "pathway.planter.sequence<i>", from "mother" at sequence 0 to "planter"
 * at sequence 9. Unlike the other pathways, it applies no attribute modifiers and adds or removes
 * no events. Its only item grant is fixed and does not depend on the entity.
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

public class PlanterClass implements BeyonderClass {
    @Override
    public List<Component> sequenceNames() {
        return List.of(
                Component.translatable("pathway.planter.sequence0"),
                Component.translatable("pathway.planter.sequence1"),
                Component.translatable("pathway.planter.sequence2"),
                Component.translatable("pathway.planter.sequence3"),
                Component.translatable("pathway.planter.sequence4"),
                Component.translatable("pathway.planter.sequence5"),
                Component.translatable("pathway.planter.sequence6"),
                Component.translatable("pathway.planter.sequence7"),
                Component.translatable("pathway.planter.sequence8"),
                Component.translatable("pathway.planter.sequence9")
        );
    }

    @Override
    public List<String> sequenceIds() {
        // Ids follow the same index order as sequenceNames() and sequences(). For example, index 4
        // is "classical_alchemist", which matches SequenceInit.CLASSICAL_ALCHEMIST.
        return List.of(
                "mother",
                "naturewalker",
                "desolate_matriarch",
                "pallbearer",
                "classical_alchemist",
                "druid",
                "biologist",
                "harvest_priest",
                "doctor",
                "planter"
        );
    }


    @Override
    public List<SequenceClass> sequences() {
        return List.of(
                SequenceInit.MOTHER,
                SequenceInit.NATUREWALKER,
                SequenceInit.DESOLATE_MATRIARCH,
                SequenceInit.PALLBEARER,
                SequenceInit.CLASSICAL_ALCHEMIST,
                SequenceInit.DRUID,
                SequenceInit.BIOLOGIST,
                SequenceInit.HARVEST_PRIEST,
                SequenceInit.DOCTOR,
                SequenceInit.PLANTER
        );
    }

    @Override
    public List<Integer> antiDivination() {
        // The anti-divination values equal divination() and the other pathways' values: 20 at
        // sequence 0, falling to 1 from sequence 6 on.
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
    public List<Integer> spiritualityLevels() {
        // The values evaluate to 10000, 5000, 3000, 1800, 1200, 700, 450, 300, 175 and 125 for
        // sequences 0 to 9.
        return List.of(
                1000 * 10,
                500 * 10,
                300 * 10,
                180 * 10,
                120 * 10,
                70 * 10,
                45 * 10,
                30 * 10,
                175,
                125
        );
    }

    @Override
    public List<Integer> mentalStrength() {
        // Evaluated, these are 520, 374, 238, 188, 165, 119, 91, 75, 50 and 40. Every entry is at
        // or below the Marauder value at the same index.
        return List.of(
                200 * 2 + 120,
                125 * 2 + 124,
                100 * 2 + 38,
                90 * 2 + 8,
                70 * 2 + 25,
                45 * 2 + 29,
                35 * 2 + 21,
                30 * 2 + 15,
                70 - 20,
                40
        );
    }

    @Override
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
     * The body is empty, so a Planter's attributes are not changed for any sequence.
     */
    @Override
    public void applyAllModifiers(LivingEntity entity, int seq) {
    }

    @Override
    public Multimap<Integer, Item> getItems(LivingEntity living) {
        // A new multimap is built on each call. It maps only key 9 to the ally-maker item and
        // ignores living.
        HashMultimap<Integer, Item> items = HashMultimap.create();
        items.put(9, ItemInit.ALLY_MAKER.get());
        return items;
    }

    @Override
    public ChatFormatting getColorFormatting() {
        // GREEN is the formatting colour this pathway reports through getColorFormatting.
        return ChatFormatting.GREEN;
    }

    @Override
    public void removeAllEvents(LivingEntity entity) {
        //This pathway has no events to remove
    }

    @Override
    public void addAllEvents(LivingEntity entity, int sequence) {
        //This pathway has no events to add
    }

    @Override
    public void sanityEvent(LivingEntity entity, int seq, int sanity) {
        //nothing happens rn for sanity
    }
}
