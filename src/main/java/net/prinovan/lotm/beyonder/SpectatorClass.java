/*
 * Supplies one pathway's data, its ability items and its passive tick layer through the
 * BeyonderClass interface. The ten-entry tables are positional, with index n standing for sequence
 * n in every list. getItems keys each ability by the sequence that unlocks it, and the default
 * getAbilityItemsContainer then shows holders everything keyed from 9 down to their own sequence.
 * addAllEvents and removeAllEvents put the SPECTATOR_TICK layer into the EventManager's regular
 * loop and take it out again. Mental strength is the one table that differs from the common
 * values.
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
import net.prinovan.lotm.events.NewEventLoop.EventManager.EFunctions;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EventManager;
import net.prinovan.lotm.init.ItemInit;
import net.prinovan.lotm.init.SequenceInit;
import net.prinovan.lotm.item.BeyonderAbilities.SimpleAbilityItem;

/**
 * Spectator pathway; every per-sequence list is indexed by sequence number, index 0 being
 * sequence 0 and index 9 being sequence 9.
 */
public class SpectatorClass implements BeyonderClass {

    @Override
    public List<Component> sequenceNames() {
        // Each key ends in its index's sequence number, for example get(2) is
        // "pathway.spectator.sequence2".
        return List.of(
                Component.translatable("pathway.spectator.sequence0"),
                Component.translatable("pathway.spectator.sequence1"),
                Component.translatable("pathway.spectator.sequence2"),
                Component.translatable("pathway.spectator.sequence3"),
                Component.translatable("pathway.spectator.sequence4"),
                Component.translatable("pathway.spectator.sequence5"),
                Component.translatable("pathway.spectator.sequence6"),
                Component.translatable("pathway.spectator.sequence7"),
                Component.translatable("pathway.spectator.sequence8"),
                Component.translatable("pathway.spectator.sequence9")
        );
    }

    @Override
    public List<String> sequenceIds() {
        // Index 0 "visionary" pairs with SequenceInit.VISIONARY. The order must match sequences()
        // and sequenceNames().
        return List.of("visionary", "author", "discerner", "dream_weaver", "manipulator", "dreamwalker", "hypnotist", "psychiatrist", "telepathist", "spectator");
    }

    @Override
    public List<SequenceClass> sequences() {
        return List.of(
                SequenceInit.VISIONARY,
                SequenceInit.AUTHOR,
                SequenceInit.DISCERNER,
                SequenceInit.DREAM_WEAVER,
                SequenceInit.MANIPULATOR,
                SequenceInit.DREAMWALKER,
                SequenceInit.HYPNOTIST,
                SequenceInit.PSYCHIATRIST,
                SequenceInit.TELEPATHIST,
                SequenceInit.SPECTATOR
        );
    }

    @Override
    public List<Integer> antiDivination() {
        // This common table is identical to divination(): 1 at sequences 9 to 6, and 20 at
        // sequence 0.
        return List.of(20, 15, 13, 9, 5, 2, 1, 1, 1, 1);
    }

    @Override
    public List<Integer> divination() {
        return List.of(20, 15, 13, 9, 5, 2, 1, 1, 1, 1);
    }

    @Override
    public List<Integer> spiritualityLevels() {
        // The maximum runs from 125 at sequence 9 to 10000 at sequence 0.
        return List.of(10000, 5000, 3000, 1800, 1200, 700, 450, 300, 175, 125);
    }

    /**
     * The mind pathway: every value sits above the common table (520 at sequence 0), so
     * other pathways measure mental attacks against these numbers.
     */
    @Override
    public List<Integer> mentalStrength() {
        // For example, sequence 9 gets 50 against the common 40, and sequence 5 gets 170 against
        // 119.
        return List.of(720, 520, 360, 280, 230, 170, 120, 95, 70, 50);
    }

    @Override
    public List<Integer> spiritualityRegen() {
        // The holder regains 2 per step at sequence 9, and 34 at sequence 0.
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
        // This goes in directly rather than through putAbility, so its key stays 9 whatever type
        // the item is.
        items.put(9, ItemInit.ALLY_MAKER.get());
        // The numbers passed to putAbility apply only to items that are not SimpleAbilityItem. For
        // ability items, getRequiredSequence decides the key. If it is 8 here, holders at sequence
        // 8 and lower see Mind Reading.
        putAbility(items, ItemInit.MIND_READING.get(), 8);
        putAbility(items, ItemInit.PLACATE.get(), 7);
        putAbility(items, ItemInit.FRENZY.get(), 7);
        putAbility(items, ItemInit.AWE.get(), 7);
        putAbility(items, ItemInit.PSYCHOLOGICAL_INVISIBILITY.get(), 7);
        putAbility(items, ItemInit.HYPNOSIS.get(), 6);
        putAbility(items, ItemInit.ALTERATION.get(), 5);
        putAbility(items, ItemInit.CONSCIOUSNESS_STROLL.get(), 5);
        putAbility(items, ItemInit.VIRTUAL_PERSONA.get(), 3);
        putAbility(items, ItemInit.DISCERN.get(), 2);
        putAbility(items, ItemInit.DREAM_INTO_REALITY.get(), 1);
        // Two items share key 0, which the multimap allows. They appear only to a sequence 0
        // holder, sorted by description id.
        putAbility(items, ItemInit.ENVISION_LOCATION.get(), 0);
        putAbility(items, ItemInit.ENVISION_KINGDOM.get(), 0);
        // With fourteen items at most, the container's 45 slots are never exceeded for this
        // pathway.
        return items;
    }

    @Override
    public ChatFormatting getColorFormatting() {
        return ChatFormatting.AQUA;
    }

    @Override
    public void removeAllEvents(LivingEntity entity) {
        // This takes out the same function object that addAllEvents put in, so each add has a
        // matching removal.
        EventManager.removeFromRegularLoop(entity, EFunctions.SPECTATOR_TICK.get());
    }

    /**
     * The sequence argument is unused: the same tick layer is added at every sequence.
     */
    @Override
    public void addAllEvents(LivingEntity entity, int sequence) {
        // The tick layer removes itself once the entity leaves the pathway.
        EventManager.addToRegularLoop(entity, EFunctions.SPECTATOR_TICK.get());
    }

    @Override
    public void sanityEvent(LivingEntity entity, int seq, int sanity) {

    }

    /**
     * An ability item's own required sequence takes priority over the argument, which acts only as
     * a fallback key.
     */
    private static void putAbility(Multimap<Integer, Item> items, Item item, int sequence) {
        items.put(item instanceof SimpleAbilityItem ability ? ability.getRequiredSequence() : sequence, item);
    }
}
