package net.prinovan.lotm.beyonder.api;

import com.google.common.collect.Multimap;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.prinovan.lotm.beyonder.pathway.SequenceClass;

/**
 * One Beyonder pathway. Every per-sequence list is indexed by sequence number: index 0 is sequence
 * 0 (the strongest) and index 9 is sequence 9, so each list holds ten entries in that order.
 * Instances are registered once in BeyonderClassInit and compared by identity.
 */
public interface BeyonderClass {

    List<Component> sequenceNames();

    List<String> sequenceIds();

    List<SequenceClass> sequences();

    List<Integer> antiDivination();

    List<Integer> divination();

    /** Maximum spirituality at each sequence. */
    List<Integer> spiritualityLevels();

    List<Integer> mentalStrength();

    /** Spirituality regained per regeneration step at each sequence. */
    List<Integer> spiritualityRegen();

    /** Sets the pathway's attribute modifiers on the entity for the given sequence. */
    void applyAllModifiers(LivingEntity living, int sequence);

    /** Ability items keyed by the sequence that unlocks them. */
    Multimap<Integer, Item> getItems(LivingEntity living);

    ChatFormatting getColorFormatting();

    /** Takes the pathway's passive loop layers off the entity. */
    void removeAllEvents(LivingEntity living);

    /** Puts the pathway's passive loop layers on the entity for the given sequence. */
    void addAllEvents(LivingEntity living, int sequence);

    void sanityEvent(LivingEntity living, int sequence, int sanity);

    /**
     * The abilities a holder of the given sequence can use, from sequence 9 down to the given one,
     * each sequence's items sorted by description id so the layout stays the same between calls.
     * Items beyond the 45 slots are left out.
     */
    default SimpleContainer getAbilityItemsContainer(int sequence, LivingEntity living) {
        // The container is fixed at 45 slots. Overflow is cut off in the loop below, never
        // reported.
        SimpleContainer container = new SimpleContainer(45);
        Map<Integer, List<ItemStack>> orderedItems = new LinkedHashMap<>();
        // LinkedHashMap keeps insertion order, so the buckets run from 9 down to the holder's
        // sequence. For sequence 7 that is 9, 8, then 7. A sequence above 9 makes no buckets and
        // gives an empty container.
        for (int i = 9; i >= sequence; i--) {
            orderedItems.put(i, new ArrayList<>());
        }
        for (Map.Entry<Integer, Item> entry : this.getItems(living).entries()) {
            List<ItemStack> bucket = orderedItems.get(entry.getKey());
            // Items keyed outside the range of buckets have no bucket and are dropped. This covers
            // sequences stronger than the holder's and any key above 9.
            if (bucket != null) {
                bucket.add(entry.getValue().getDefaultInstance());
            }
        }
        int slotIndex = 0;
        for (List<ItemStack> levelItems : orderedItems.values()) {
            // The sort is stable and ignores case, so the order of the multimap never shows in the
            // layout.
            levelItems.sort((first, second) -> first.getItem().getDescriptionId().compareToIgnoreCase(second.getItem().getDescriptionId()));
            for (ItemStack stack : levelItems) {
                // Stops at the first item that has no slot left. Later items, and the weaker
                // buckets' remaining ones, never appear.
                if (slotIndex >= container.getContainerSize()) return container;
                container.setItem(slotIndex++, stack);
            }
        }
        return container;
    }
}
