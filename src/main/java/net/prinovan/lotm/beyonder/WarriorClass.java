/*
 * Supplies one pathway's data, its ability items and its attribute bonuses through the
 * BeyonderClass interface. The ten-entry tables are positional, with index n meaning sequence n in
 * every list. Attribute bonuses go on through WarriorAttributes.applyAll in applyAllModifiers and
 * come off through WarriorAttributes.cleanAll in removeAllEvents, so the pair crosses two hooks.
 * getItems keys abilities by unlocking sequence for the default getAbilityItemsContainer. No loop
 * layer is added.
 */
package net.prinovan.lotm.beyonder;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.Multimap;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.prinovan.lotm.attributes.PathwayAttributes.WarriorAttributes;
import net.prinovan.lotm.beyonder.api.BeyonderClass;
import net.prinovan.lotm.beyonder.pathway.SequenceClass;
import net.prinovan.lotm.init.ItemInit;
import net.prinovan.lotm.init.SequenceInit;
import net.prinovan.lotm.item.BeyonderAbilities.SimpleAbilityItem;

/**
 * Warrior pathway; every per-sequence list is indexed by sequence number, index 0 being
 * sequence 0 and index 9 being sequence 9. Its attribute bonuses come from WarriorAttributes.
 */
public class WarriorClass implements BeyonderClass {

    @Override
    public List<Component> sequenceNames() {
        // Each key ends in its index's sequence number, for example get(0) is
        // "pathway.warrior.sequence0".
        return List.of(
                Component.translatable("pathway.warrior.sequence0"),
                Component.translatable("pathway.warrior.sequence1"),
                Component.translatable("pathway.warrior.sequence2"),
                Component.translatable("pathway.warrior.sequence3"),
                Component.translatable("pathway.warrior.sequence4"),
                Component.translatable("pathway.warrior.sequence5"),
                Component.translatable("pathway.warrior.sequence6"),
                Component.translatable("pathway.warrior.sequence7"),
                Component.translatable("pathway.warrior.sequence8"),
                Component.translatable("pathway.warrior.sequence9")
        );
    }

    @Override
    public List<String> sequenceIds() {
        // Index 0 "twilight_giant" pairs with SequenceInit.TWILIGHT_GIANT. The order must match
        // the other two name lists.
        return List.of("twilight_giant", "hand_of_god", "glory", "silver_knight", "demon_hunter", "guardian", "dawn_paladin", "weapon_master", "pugilist", "warrior");
    }

    @Override
    public List<SequenceClass> sequences() {
        return List.of(
                SequenceInit.TWILIGHT_GIANT,
                SequenceInit.HAND_OF_GOD,
                SequenceInit.GLORY,
                SequenceInit.SILVER_KNIGHT,
                SequenceInit.DEMON_HUNTER,
                SequenceInit.GUARDIAN,
                SequenceInit.DAWN_PALADIN,
                SequenceInit.WEAPON_MASTER,
                SequenceInit.PUGILIST,
                SequenceInit.WARRIOR
        );
    }

    @Override
    public List<Integer> antiDivination() {
        // This common table is identical to divination(), running from 1 at sequence 9 to 20 at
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

    @Override
    public List<Integer> mentalStrength() {
        // This is the common mental strength table, from 40 at sequence 9 to 520 at sequence 0.
        return List.of(520, 374, 238, 188, 165, 119, 91, 75, 50, 40);
    }

    @Override
    public List<Integer> spiritualityRegen() {
        // The holder regains 2 per step at sequence 9, and 34 at sequence 0.
        return List.of(34, 22, 16, 12, 10, 8, 6, 5, 3, 2);
    }

    @Override
    public void applyAllModifiers(LivingEntity entity, int seq) {
        // The sequence is passed through unchanged, so WarriorAttributes decides which bonus fits
        // each sequence.
        WarriorAttributes.applyAll(entity, seq);
    }

    @Override
    public Multimap<Integer, Item> getItems(LivingEntity living) {
        // Keys are the sequence at which each ability becomes available: an ability item's own
        // required sequence, or the given one for a plain item.
        HashMultimap<Integer, Item> items = HashMultimap.create();
        // This is keyed directly at 9, so it is visible at every sequence whatever its item type.
        items.put(9, ItemInit.ALLY_MAKER.get());
        // For a non-ability item the fallback key is 6. Then a holder at sequence 7 would see only
        // the Ally Maker, and one at 6 would add Gigantification and Light of Dawn.
        putAbility(items, ItemInit.GIGANTIFICATION.get(), 6);
        putAbility(items, ItemInit.LIGHT_OF_DAWN.get(), 6);
        putAbility(items, ItemInit.EYE_OF_DEMON_HUNTING.get(), 4);
        putAbility(items, ItemInit.SILVER_RAPIER.get(), 3);
        putAbility(items, ItemInit.PROXY_AUTHORITY.get(), 1);
        // Both sequence 0 items need a sequence 0 holder unless their own required sequence says
        // otherwise.
        putAbility(items, ItemInit.SKILL_REVOKE.get(), 0);
        putAbility(items, ItemInit.TWILIGHT_FREEZE.get(), 0);
        return items;
    }

    @Override
    public ChatFormatting getColorFormatting() {
        // Gold is also the Savant pathway's colour.
        return ChatFormatting.GOLD;
    }

    @Override
    public void removeAllEvents(LivingEntity entity) {
        // Leaving the pathway takes the Warrior attribute bonuses away again.
        WarriorAttributes.cleanAll(entity);
    }

    /**
     * The sequence is ignored, and nothing is registered with the event loop.
     */
    @Override
    public void addAllEvents(LivingEntity entity, int sequence) {
        // The pathway has no passive loop layers of its own.
    }

    @Override
    public void sanityEvent(LivingEntity entity, int seq, int sanity) {

    }

    /**
     * A SimpleAbilityItem's getRequiredSequence overrides the passed number, which is used only
     * for other items.
     */
    private static void putAbility(Multimap<Integer, Item> items, Item item, int sequence) {
        items.put(item instanceof SimpleAbilityItem ability ? ability.getRequiredSequence() : sequence, item);
    }
}
