/*
 * Supplies the Sailor pathway's fixed per-sequence tables, its chat colour and the map of
 * abilities it grants. The name, id and SequenceInit lists keep one order, sequence 0 first, so
 * index i in each refers to the same rank. getItems builds a new HashMultimap on each call and
 * files each ability under the rank the item itself requires, using putAbility's fallback only for
 * items that are not SimpleAbilityItem. The attribute, event and sanity hooks leave the entity
 * unchanged.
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
 * Sailor pathway; every per-sequence list is indexed by sequence number, index 0 being
 * sequence 0 and index 9 being sequence 9.
 */
public class SailorClass implements BeyonderClass {

    @Override
    public List<Component> sequenceNames() {
        // Key suffixes count 0 to 9 in list order.
        return List.of(
                Component.translatable("pathway.sailor.sequence0"),
                Component.translatable("pathway.sailor.sequence1"),
                Component.translatable("pathway.sailor.sequence2"),
                Component.translatable("pathway.sailor.sequence3"),
                Component.translatable("pathway.sailor.sequence4"),
                Component.translatable("pathway.sailor.sequence5"),
                Component.translatable("pathway.sailor.sequence6"),
                Component.translatable("pathway.sailor.sequence7"),
                Component.translatable("pathway.sailor.sequence8"),
                Component.translatable("pathway.sailor.sequence9")
        );
    }

    @Override
    public List<String> sequenceIds() {
        // Order must match sequenceNames and sequences; sailor, the entry rank, is index 9.
        return List.of("tyrant", "thunder_god", "calamity", "sea_king", "cataclysmic_interrer", "ocean_songster", "wind_blessed", "seafarer", "folk_of_rage", "sailor");
    }

    @Override
    public List<SequenceClass> sequences() {
        return List.of(
                SequenceInit.TYRANT,
                SequenceInit.THUNDER_GOD,
                SequenceInit.CALAMITY,
                SequenceInit.SEA_KING,
                SequenceInit.CATACLYSMIC_INTERRER,
                SequenceInit.OCEAN_SONGSTER,
                SequenceInit.WIND_BLESSED,
                SequenceInit.SEAFARER,
                SequenceInit.FOLK_OF_RAGE,
                SequenceInit.SAILOR
        );
    }

    @Override
    public List<Integer> antiDivination() {
        // Falls from 20 at sequence 0 to 1 at sequences 6 through 9.
        return List.of(20, 15, 13, 9, 5, 2, 1, 1, 1, 1);
    }

    @Override
    public List<Integer> divination() {
        return List.of(20, 15, 13, 9, 5, 2, 1, 1, 1, 1);
    }

    @Override
    public List<Integer> spiritualityLevels() {
        // For example get(3) is 1800 and get(8) is 175.
        return List.of(10000, 5000, 3000, 1800, 1200, 700, 450, 300, 175, 125);
    }

    @Override
    public List<Integer> mentalStrength() {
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
        // Placed under key 9 directly, so its rank never depends on the item's type.
        items.put(9, ItemInit.ALLY_MAKER.get());
        // Fallback ranks in this list run from 7 down to 1; none of them is 8.
        putAbility(items, ItemInit.WATER_MANIPULATION.get(), 7);
        putAbility(items, ItemInit.WIND_MANIPULATION.get(), 6);
        putAbility(items, ItemInit.SIREN_SONG.get(), 5);
        putAbility(items, ItemInit.ACIDIC_RAIN.get(), 5);
        putAbility(items, ItemInit.EXTREME_COLDNESS.get(), 4);
        putAbility(items, ItemInit.STAR_OF_LIGHTNING.get(), 4);
        putAbility(items, ItemInit.DESTRUCTIVE_WATER_DROPS.get(), 3);
        // The three matter abilities share fallback 3; a HashMultimap keeps several items under
        // one key, so none is lost unless the same item is added twice.
        putAbility(items, ItemInit.MATTER_ACCELERATION_SELF.get(), 3);
        putAbility(items, ItemInit.MATTER_ACCELERATION_ENTITIES.get(), 3);
        putAbility(items, ItemInit.MATTER_CONTROL.get(), 3);
        putAbility(items, ItemInit.LIGHT_TRANSFORMATION.get(), 2);
        putAbility(items, ItemInit.CALAMITY_INCARNATION_TSUNAMI.get(), 2);
        putAbility(items, ItemInit.OCEAN_OF_LIGHTNING.get(), 1);
        return items;
    }

    @Override
    public ChatFormatting getColorFormatting() {
        // The same BLUE that ApprenticeClass returns.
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
        // A SimpleAbilityItem's getRequiredSequence wins over the argument; an ability requiring
        // sequence 5 lands under key 5 even when passed 7.
        items.put(item instanceof SimpleAbilityItem ability ? ability.getRequiredSequence() : sequence, item);
    }
}
