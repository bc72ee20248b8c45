/*
 * Supplies the Marauder pathway's data for the BeyonderClass contract as ten-element lists.
 * Position i lines up with "pathway.marauder.sequence<i>", from "error" at sequence 0 to
 * "marauder" at sequence 9. Attribute application and cleanup go through MarauderAttributes.
 * getItems builds a map of items keyed by sequence number, and one of those grants depends on the
 * entity's current pathway and sequence. addAllEvents registers nothing, so removeAllEvents only
 * calls the attribute cleanup.
 */
package net.prinovan.lotm.beyonder;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.Multimap;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.prinovan.lotm.attributes.PathwayAttributes.MarauderAttributes;
import net.prinovan.lotm.beyonder.api.BeyonderClass;
import net.prinovan.lotm.beyonder.pathway.SequenceClass;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.ItemInit;
import net.prinovan.lotm.init.SequenceInit;
import net.prinovan.lotm.util.BeyonderUtil;

public class MarauderClass implements BeyonderClass {
    @Override
    public List<Component> sequenceNames() {
        return List.of(
                Component.translatable("pathway.marauder.sequence0"),
                Component.translatable("pathway.marauder.sequence1"),
                Component.translatable("pathway.marauder.sequence2"),
                Component.translatable("pathway.marauder.sequence3"),
                Component.translatable("pathway.marauder.sequence4"),
                Component.translatable("pathway.marauder.sequence5"),
                Component.translatable("pathway.marauder.sequence6"),
                Component.translatable("pathway.marauder.sequence7"),
                Component.translatable("pathway.marauder.sequence8"),
                Component.translatable("pathway.marauder.sequence9")
        );
    }

    @Override
    public List<String> sequenceIds() {
        // Ids follow the same order as sequenceNames() and sequences(). For example, index 6 is
        // "prometheus", which matches SequenceInit.PROMETHEUS.
        return List.of(
                "error",
                "worm_of_time",
                "trojan_horse_of_destiny",
                "mentor_of_deceit",
                "parasite",
                "dream_stealer",
                "prometheus",
                "cryptologist",
                "swindler",
                "marauder"
        );
    }


    @Override
    public List<SequenceClass> sequences() {
        return List.of(
                SequenceInit.ERROR,
                SequenceInit.WORM_OF_TIME,
                SequenceInit.TROJAN_HORSE_OF_DESTINY,
                SequenceInit.MENTOR_OF_DECEIT,
                SequenceInit.PARASITE,
                SequenceInit.DREAM_STEALER,
                SequenceInit.PROMETHEUS,
                SequenceInit.CRYPTOLOGIST,
                SequenceInit.SWINDLER,
                SequenceInit.MARAUDER
        );
    }

    @Override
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
        // The values evaluate to 10000 at sequence 0 and fall to 125 at sequence 9.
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
        // Each entry is a base times 2 plus an offset. Evaluated, they are 560, 380, 285, 220,
        // 180, 140, 100, 80, 65 and 40; index 8 is 70 - 5.
        return List.of(
                200 * 2 + 160,
                125 * 2 + 130,
                100 * 2 + 85,
                90 * 2 + 40,
                70 * 2 + 40,
                45 * 2 + 50,
                35 * 2 + 30,
                30 * 2 + 20,
                70 - 5,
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

    @Override
    public void applyAllModifiers(LivingEntity entity, int seq) {
        MarauderAttributes.applyAll(entity, seq);
    }

    @Override
    public Multimap<Integer, Item> getItems(LivingEntity living) {
        // HashMultimap lets one key hold several items, so key 9 carries two. Putting the same key
        // and item twice would keep only one entry.
        HashMultimap<Integer, Item> items = HashMultimap.create();
        items.put(9, ItemInit.ALLY_MAKER.get());
        items.put(9, ItemInit.RESOURCE_APPRAISAL.get());
        items.put(8, ItemInit.THOUGHT_MISDIRECTION.get());
        items.put(7, ItemInit.DECRYPTION.get());
        // The ability-theft item under key 6 is left out only when the check matches living
        // against the Marauder class and sequence 5. In every other case, it is added.
        if (!BeyonderUtil.currentPathwayAndSequenceMatchesNoException(living, BeyonderClassInit.MARAUDER.get(), 5)) {
            items.put(6, ItemInit.ABILITY_THEFT.get());
        }
        items.put(5, ItemInit.THOUGHTS_THEFT.get());
        return items;
    }

    @Override
    public ChatFormatting getColorFormatting() {
        return ChatFormatting.BLUE;
    }

    @Override
    public void removeAllEvents(LivingEntity entity) {
        // MarauderAttributes handles cleanup here, unlike the Lawyer class, which delegates
        // removal to a passive-events helper.
        MarauderAttributes.cleanAll(entity);
    }

    @Override
    public void addAllEvents(LivingEntity entity, int sequence) {

    }

    @Override
    public void sanityEvent(LivingEntity entity, int seq, int sanity) {
        //nothing happens rn for sanity
    }
}
