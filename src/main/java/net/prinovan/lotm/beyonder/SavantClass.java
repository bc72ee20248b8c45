/*
 * Supplies one pathway's fixed data through the BeyonderClass interface. It holds ten-entry tables
 * for names, ids, sequence objects, divination, spirituality, mental strength and regeneration,
 * plus hooks for attributes, items and events. The tables are positional, so the same index must
 * mean the same sequence in each of them. The default getAbilityItemsContainer reads getItems and
 * shows an item to a holder whose sequence is at or below the item's key. The entity hooks here
 * leave the entity unchanged.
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

/**
 * Savant pathway. It has no abilities of its own yet: only the shared sequence 9 item, no
 * attribute changes and no passive events. Every per-sequence list is indexed by sequence
 * number, index 0 being sequence 0 and index 9 sequence 9.
 */
public class SavantClass implements BeyonderClass {

    @Override
    public List<Component> sequenceNames() {
        // Each translation key ends in the sequence number of its index, so get(4) yields
        // "pathway.savant.sequence4". The list from List.of cannot be modified, and reading an
        // index outside 0 to 9 throws IndexOutOfBoundsException.
        return List.of(
                Component.translatable("pathway.savant.sequence0"),
                Component.translatable("pathway.savant.sequence1"),
                Component.translatable("pathway.savant.sequence2"),
                Component.translatable("pathway.savant.sequence3"),
                Component.translatable("pathway.savant.sequence4"),
                Component.translatable("pathway.savant.sequence5"),
                Component.translatable("pathway.savant.sequence6"),
                Component.translatable("pathway.savant.sequence7"),
                Component.translatable("pathway.savant.sequence8"),
                Component.translatable("pathway.savant.sequence9")
        );
    }

    @Override
    public List<String> sequenceIds() {
        // Index 0 "paragon" pairs with SequenceInit.PARAGON in sequences(). Reordering one list
        // without the other would pair an id with the wrong sequence object.
        return List.of("paragon", "illuminator", "knowledge_magister", "arcane_scholar", "alchemist", "astronomer", "artisan", "appraiser", "archeologist", "savant");
    }

    @Override
    public List<SequenceClass> sequences() {
        return List.of(
                SequenceInit.PARAGON,
                SequenceInit.ILLUMINATOR,
                SequenceInit.KNOWLEDGE_MAGISTER,
                SequenceInit.ARCANE_SCHOLAR,
                SequenceInit.ALCHEMIST,
                SequenceInit.ASTRONOMER,
                SequenceInit.ARTISAN,
                SequenceInit.APPRAISER,
                SequenceInit.ARCHEOLOGIST,
                SequenceInit.SAVANT
        );
    }

    @Override
    public List<Integer> antiDivination() {
        // This is the same table as divination(): 1 for sequences 9 down to 6, then rising to 20
        // at sequence 0.
        return List.of(20, 15, 13, 9, 5, 2, 1, 1, 1, 1);
    }

    @Override
    public List<Integer> divination() {
        return List.of(20, 15, 13, 9, 5, 2, 1, 1, 1, 1);
    }

    @Override
    public List<Integer> spiritualityLevels() {
        // A sequence 9 holder can hold at most 125 spirituality, and a sequence 0 holder 10000.
        return List.of(10000, 5000, 3000, 1800, 1200, 700, 450, 300, 175, 125);
    }

    @Override
    public List<Integer> mentalStrength() {
        return List.of(520, 374, 238, 188, 165, 119, 91, 75, 50, 40);
    }

    @Override
    public List<Integer> spiritualityRegen() {
        // A sequence 9 holder regains 2 per step, and a sequence 0 holder regains 34.
        return List.of(34, 22, 16, 12, 10, 8, 6, 5, 3, 2);
    }

    /**
     * The sequence argument is ignored.
     */
    @Override
    public void applyAllModifiers(LivingEntity living, int sequence) {

    }

    /**
     * Only sequence 9 maps to an item. A new multimap is built on every call.
     */
    @Override
    public Multimap<Integer, Item> getItems(LivingEntity living) {
        // Hash order does not matter here, because getAbilityItemsContainer sorts each sequence's
        // items by description id.
        HashMultimap<Integer, Item> items = HashMultimap.create();
        // Key 9 is the highest sequence the container loop starts from, so every holder, from
        // sequence 9 down to 0, gets this item.
        items.put(9, ItemInit.ALLY_MAKER.get());
        return items;
    }

    @Override
    public ChatFormatting getColorFormatting() {
        // Gold is the same colour WarriorClass returns, so the colour alone does not tell these
        // two pathways apart.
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
