package net.prinovan.lotm.beyonder;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.Multimap;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.prinovan.lotm.beyonder.api.BeyonderClass;
import net.prinovan.lotm.beyonder.pathway.SequenceClass;
import net.prinovan.lotm.capabilities.criminal_pathway_data.CriminalUtils;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EFunctions;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EventManager;
import net.prinovan.lotm.init.ItemInit;
import net.prinovan.lotm.init.SequenceInit;
import net.prinovan.lotm.item.BeyonderAbilities.SimpleAbilityItem;

/**
 * Criminal pathway; every per-sequence list is indexed by sequence number, index 0 being
 * sequence 0 and index 9 being sequence 9.
 */
public class CriminalClass implements BeyonderClass {

    /**
     * The demonic words of the Language of Foulness, each with its cooldown in seconds. A spoken
     * word's cooldown is kept in persistent data under the lowercased word plus
     * "FoulnessCooldown", and CriminalTickLayer lowers it by one each second.
     */
    public static final Map<String, Integer> FOULNESS_WORDS;

    static {
        // LinkedHashMap keeps the words in insertion order, Slowness first. The unmodifiable view
        // below keeps that order.
        Map<String, Integer> words = new LinkedHashMap<>();
        words.put("Slowness", 20);
        words.put("Flames", 30);
        words.put("Smoke", 30);
        // For example, speaking "Suffering" stores 40 under "sufferingFoulnessCooldown", so the
        // word is usable again after 40 seconds.
        words.put("Suffering", 40);
        // Callers get a read-only view, and the backing map is never exposed. Cooldowns cannot be
        // changed through this field.
        FOULNESS_WORDS = Collections.unmodifiableMap(words);
    }

    @Override
    public List<Component> sequenceNames() {
        return List.of(
                Component.translatable("pathway.criminal.sequence0"),
                Component.translatable("pathway.criminal.sequence1"),
                Component.translatable("pathway.criminal.sequence2"),
                Component.translatable("pathway.criminal.sequence3"),
                Component.translatable("pathway.criminal.sequence4"),
                Component.translatable("pathway.criminal.sequence5"),
                Component.translatable("pathway.criminal.sequence6"),
                Component.translatable("pathway.criminal.sequence7"),
                Component.translatable("pathway.criminal.sequence8"),
                Component.translatable("pathway.criminal.sequence9")
        );
    }

    @Override
    public List<String> sequenceIds() {
        // Index 9 is "criminal", the sequence 9 id. This order must match sequenceNames and
        // sequences.
        return List.of("abyss", "filthy_monarch", "bloody_archduke", "blatherer", "demon", "desire_apostle", "devil", "serial_killer", "unwinged_angel", "criminal");
    }

    @Override
    public List<SequenceClass> sequences() {
        return List.of(
                SequenceInit.ABYSS,
                SequenceInit.FILTHY_MONARCH,
                SequenceInit.BLOODY_ARCHDUKE,
                SequenceInit.BLATHERER,
                SequenceInit.DEMON,
                SequenceInit.DESIRE_APOSTLE,
                SequenceInit.DEVIL,
                SequenceInit.SERIAL_KILLER,
                SequenceInit.UNWINGED_ANGEL,
                SequenceInit.CRIMINAL
        );
    }

    @Override
    public List<Integer> antiDivination() {
        // The values are identical to divination. They fall from 20 at sequence 0 to 1 at
        // sequences 6 to 9.
        return List.of(20, 15, 13, 9, 5, 2, 1, 1, 1, 1);
    }

    @Override
    public List<Integer> divination() {
        return List.of(20, 15, 13, 9, 5, 2, 1, 1, 1, 1);
    }

    @Override
    public List<Integer> spiritualityLevels() {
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
        items.put(9, ItemInit.ALLY_MAKER.get());
        // Demonic attributes are granted one by one, so only those the entity owns are listed.
        if (living != null) {
            // Each attribute is a SimpleAbilityItem, so it is always keyed by its own required
            // sequence and never by the 8 passed below. A null entity skips this loop and gets
            // only the fixed items.
            for (SimpleAbilityItem attribute : CriminalUtils.getDemonicAttributes(living)) {
                putAbility(items, attribute, 8);
            }
        }
        putAbility(items, ItemInit.DEVIL_KNOWLEDGE.get(), 7);
        putAbility(items, ItemInit.LANGUAGE_OF_FOULNESS.get(), 6);
        return items;
    }

    @Override
    public ChatFormatting getColorFormatting() {
        return ChatFormatting.DARK_AQUA;
    }

    @Override
    public void removeAllEvents(LivingEntity entity) {
        // This must name the same EFunctions entry that addAllEvents adds, or the layer would keep
        // running after removal.
        EventManager.removeFromRegularLoop(entity, EFunctions.CRIMINAL_TICK.get());
    }

    /**
     * The layer is added at every sequence, because the sequence argument is not read.
     */
    @Override
    public void addAllEvents(LivingEntity entity, int sequence) {
        // The tick layer removes itself once the entity leaves the pathway.
        EventManager.addToRegularLoop(entity, EFunctions.CRIMINAL_TICK.get());
    }

    @Override
    public void sanityEvent(LivingEntity entity, int seq, int sanity) {

    }

    private static void putAbility(Multimap<Integer, Item> items, Item item, int sequence) {
        // A repeated key and item pair is stored once, because HashMultimap holds each pair only
        // once.
        items.put(item instanceof SimpleAbilityItem ability ? ability.getRequiredSequence() : sequence, item);
    }
}
