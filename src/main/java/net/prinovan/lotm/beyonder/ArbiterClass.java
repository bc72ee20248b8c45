/*
 * Describes the arbiter pathway as parallel ten-entry tables indexed by sequence, where index 0 is
 * justiciar and index 9 arbiter, together with a gold chat color and items. The name, id and
 * SequenceClass lists must stay aligned by index. The numeric tables follow the same order and
 * shrink from index 0 to index 9. Apart from the names, ids, sequences, color and mental strength,
 * every table and the item map hold the same values as the apothecary pathway.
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

public class ArbiterClass implements BeyonderClass {

    /**
     * The translation key suffix equals the index, so pathway.arbiter.sequence6 pairs with judge
     * in sequenceIds().
     */
    public List<Component> sequenceNames() {
        return List.of(
                Component.translatable("pathway.arbiter.sequence0"),
                Component.translatable("pathway.arbiter.sequence1"),
                Component.translatable("pathway.arbiter.sequence2"),
                Component.translatable("pathway.arbiter.sequence3"),
                Component.translatable("pathway.arbiter.sequence4"),
                Component.translatable("pathway.arbiter.sequence5"),
                Component.translatable("pathway.arbiter.sequence6"),
                Component.translatable("pathway.arbiter.sequence7"),
                Component.translatable("pathway.arbiter.sequence8"),
                Component.translatable("pathway.arbiter.sequence9"));
    }

    /**
     * Same index order as sequences(): justiciar at 0 pairs with SequenceInit.JUSTICIAR, and
     * arbiter at 9 pairs with SequenceInit.ARBITER.
     */
    public List<String> sequenceIds() {
        return List.of("justiciar",
                "hand_of_order",
                "balancer",
                "chaos_hunter",
                "imperative_mage",
                "disciplinary_paladin",
                "judge",
                "interrogator",
                "sheriff",
                "arbiter");
    }

    public List<SequenceClass> sequences() {
        return List.of(SequenceInit.JUSTICIAR,
                SequenceInit.HAND_OF_ORDER,
                SequenceInit.BALANCER,
                SequenceInit.CHAOS_HUNTER,
                SequenceInit.IMPERATIVE_MAGE,
                SequenceInit.DISCIPLINARY_PALADIN,
                SequenceInit.JUDGE,
                SequenceInit.INTERROGATOR,
                SequenceInit.SHERIFF,
                SequenceInit.ARBITER);
    }

    /**
     * Identical to divination() and to the apothecary anti-divination table: 20 at index 0, 1 from
     * index 6 onward.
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

    /**
     * Spirituality runs from 10000 at index 0 down to 125 at index 9, matching the apothecary
     * pathway entry for entry.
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
     * Mental strength is the only numeric table that differs from the apothecary pathway: 480
     * rather than 520 at index 0, and 35 rather than 40 at index 9.
     */
    public List<Integer> mentalStrength() {
        return List.of(
                480,
                335,
                230,
                187,
                163,
                120,
                88,
                72,
                47,
                35
        );
    }

    /**
     * Regeneration follows the same index order, from 34 at index 0 to 2 at index 9.
     */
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
    public void applyAllModifiers(LivingEntity living, int sequence) {

    }


    /**
     * A new multimap is built on each call, with a single entry under sequence key 9. Lookups for
     * any other key get an empty collection.
     */
    public Multimap<Integer, Item> getItems(LivingEntity living) {
        var items = HashMultimap.<Integer, Item>create();
        items.put(9, ItemInit.ALLY_MAKER.get());
        return items;
    }

    @Override
    public ChatFormatting getColorFormatting() {
        return ChatFormatting.GOLD;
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
