/*
 * Describes the Apprentice pathway as fixed per-sequence tables plus a map of the abilities it
 * grants. The name, id and SequenceInit lists share one order, top rank first, so position i in
 * each refers to the same rank. getItems routes each ability through putAbility, which takes the
 * rank from the item itself when it is a SimpleAbilityItem. The modifier, event and sanity hooks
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
import net.prinovan.lotm.item.BeyonderAbilities.SimpleAbilityItem;

/**
 * Apprentice pathway; every per-sequence list is indexed by sequence number, index 0 being
 * sequence 0 and index 9 being sequence 9.
 */
public class ApprenticeClass implements BeyonderClass {

    @Override
    public List<Component> sequenceNames() {
        // Key suffixes count 0 to 9 in list order, so reordering entries would show the wrong name
        // for a rank.
        return List.of(
                Component.translatable("pathway.apprentice.sequence0"),
                Component.translatable("pathway.apprentice.sequence1"),
                Component.translatable("pathway.apprentice.sequence2"),
                Component.translatable("pathway.apprentice.sequence3"),
                Component.translatable("pathway.apprentice.sequence4"),
                Component.translatable("pathway.apprentice.sequence5"),
                Component.translatable("pathway.apprentice.sequence6"),
                Component.translatable("pathway.apprentice.sequence7"),
                Component.translatable("pathway.apprentice.sequence8"),
                Component.translatable("pathway.apprentice.sequence9")
        );
    }

    @Override
    public List<String> sequenceIds() {
        // Must stay in the same order as sequenceNames and sequences; apprentice, the entry rank,
        // is index 9.
        return List.of("door", "key_of_stars", "planeswalker", "wanderer", "secrets_sorcerer", "traveler", "scribe", "astrologer", "trickmaster", "apprentice");
    }

    @Override
    public List<SequenceClass> sequences() {
        return List.of(
                SequenceInit.DOOR,
                SequenceInit.KEY_OF_STARS,
                SequenceInit.PLANESWALKER,
                SequenceInit.WANDERER,
                SequenceInit.SECRETS_SORCERER,
                SequenceInit.TRAVELER,
                SequenceInit.SCRIBE,
                SequenceInit.ASTROLOGER,
                SequenceInit.TRICKMASTER,
                SequenceInit.APPRENTICE
        );
    }

    @Override
    public List<Integer> antiDivination() {
        // Values fall as the sequence number rises: get(0) is 20, get(5) is 2, and get(6) through
        // get(9) are 1.
        return List.of(20, 15, 13, 9, 5, 2, 1, 1, 1, 1);
    }

    @Override
    public List<Integer> divination() {
        // Same numbers as antiDivination at every index.
        return List.of(20, 15, 13, 9, 5, 2, 1, 1, 1, 1);
    }

    @Override
    public List<Integer> spiritualityLevels() {
        // For example get(5) is 700 and get(9) is 125.
        return List.of(10000, 5000, 3000, 1800, 1200, 700, 450, 300, 175, 125);
    }

    @Override
    public List<Integer> mentalStrength() {
        // Strictly decreasing with the index, from 520 at sequence 0 to 40 at sequence 9.
        return List.of(520, 374, 238, 188, 165, 119, 91, 75, 50, 40);
    }

    @Override
    public List<Integer> spiritualityRegen() {
        return List.of(34, 22, 16, 12, 10, 8, 6, 5, 3, 2);
    }

    @Override
    public void applyAllModifiers(LivingEntity entity, int seq) {
        // No attribute changes for this pathway.
    }

    @Override
    public Multimap<Integer, Item> getItems(LivingEntity living) {
        // Keys are the sequence at which each ability becomes available: an ability item's own
        // required sequence, or the given one for a plain item.
        HashMultimap<Integer, Item> items = HashMultimap.create();
        // Added directly instead of through putAbility, so it sits under key 9 whatever type the
        // item has.
        items.put(9, ItemInit.ALLY_MAKER.get());
        // For a SimpleAbilityItem this 9 is only a fallback; the key comes from the item's own
        // required sequence.
        putAbility(items, ItemInit.SPIRIT_VISION.get(), 9);
        // A HashMultimap keeps many items under one key, so these eleven tricks sharing fallback 8
        // lose none of them unless the same item is added twice.
        putAbility(items, ItemInit.TRICKESCAPETRICK.get(), 8);
        putAbility(items, ItemInit.TRICKFREEZING.get(), 8);
        putAbility(items, ItemInit.TRICKWIND.get(), 8);
        putAbility(items, ItemInit.TRICKBURNING.get(), 8);
        putAbility(items, ItemInit.TRICKFOG.get(), 8);
        putAbility(items, ItemInit.TRICKTUMBLE.get(), 8);
        putAbility(items, ItemInit.TRICKLOUDNOISE.get(), 8);
        putAbility(items, ItemInit.TRICKBLACKCURTAIN.get(), 8);
        putAbility(items, ItemInit.TRICKELECTRICSHOCK.get(), 8);
        putAbility(items, ItemInit.TRICKTELEKENISIS.get(), 8);
        putAbility(items, ItemInit.TRICKFLASH.get(), 8);
        putAbility(items, ItemInit.INVISIBLEHAND.get(), 7);
        putAbility(items, ItemInit.SYMBOLIZATION.get(), 6);
        putAbility(items, ItemInit.BLINK.get(), 5);
        putAbility(items, ItemInit.BLINKAFTERIMAGE.get(), 5);
        putAbility(items, ItemInit.SEALING.get(), 4);
        putAbility(items, ItemInit.DOOR_CONCEALMENT.get(), 4);
        putAbility(items, ItemInit.CONCEPTUALIZATION.get(), 1);
        return items;
    }

    @Override
    public ChatFormatting getColorFormatting() {
        return ChatFormatting.BLUE;
    }

    @Override
    public void removeAllEvents(LivingEntity entity) {
        // The pathway has no passive loop layers of its own.
    }

    @Override
    public void addAllEvents(LivingEntity entity, int sequence) {
        // The pathway has no passive loop layers of its own.
    }

    @Override
    public void sanityEvent(LivingEntity entity, int seq, int sanity) {

    }

    private static void putAbility(Multimap<Integer, Item> items, Item item, int sequence) {
        // The pattern binds the cast item as ability, so its getRequiredSequence overrides the
        // sequence argument; any other Item falls back to that argument.
        items.put(item instanceof SimpleAbilityItem ability ? ability.getRequiredSequence() : sequence, item);
    }
}
