/*
 * Defines Warrior-pathway sequence 6 and its three digestion tracks: purifying enemies, healing
 * the wounded, and bearing dawn gear. Each hook method passes the index that keys its digestion
 * entry to triggerDigestion or triggerDigestionOverflow, and that entry's lambda calls
 * ActingClass.fractionalGain with its own persistent-data tag. resetActingProgressKeys removes
 * those three tags. Immersion entries exist only for purifying and bearing the dawn's arms, and
 * each returns a constant 1.
 */
package net.prinovan.lotm.beyonder.pathway.warrior;

import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.prinovan.lotm.armor.DawnArmorItem;
import net.prinovan.lotm.beyonder.api.ActingClass;
import net.prinovan.lotm.beyonder.pathway.SequenceClass;
import net.prinovan.lotm.events.LivingHurtEvent;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.SequenceInit;
import net.prinovan.lotm.item.OtherItems.PickaxeOfDawn;
import net.prinovan.lotm.item.OtherItems.SpearOfDawn;
import net.prinovan.lotm.item.OtherItems.SwordOfDawn;
import net.prinovan.lotm.util.BeyonderUtil;

/**
 * Dawn Paladin (Seq 6): wears the dawn's armor and wields its arms. Follows Weapon Master
 * and precedes Guardian.
 */
public class DawnPaladinSequence extends SequenceClass {

    private static final Supplier<SequenceClass> sequenceBefore = () -> SequenceInit.WEAPON_MASTER;
    private static final Supplier<SequenceClass> sequenceAfter = () -> SequenceInit.GUARDIAN;

    /**
     * The indices key both acting maps and are the values the hook methods pass on; Map.of rejects
     * duplicate keys, so they must stay distinct.
     */
    private static final int PURIFIED_THE_CORRUPT = 0;
    private static final int SHELTERED_ALLIES = 1;
    private static final int BORE_THE_DAWN = 2;

    /**
     * Each track hands its own key to fractionalGain, so no two tracks can share a tag.
     */
    private static final String PURIFIED_THE_CORRUPT_TAG = "LOTMDawnPaladinPurifyProgress";
    private static final String SHELTERED_ALLIES_TAG = "LOTMDawnPaladinShelterProgress";
    private static final String BORE_THE_DAWN_TAG = "LOTMDawnPaladinArmsProgress";

    /**
     * The first two entries ignore the acting event and pass fixed amounts, 5 and 10, each against
     * the same 10_000.
     */
    private static final Map<Integer, ActingClass> digestionActing = Map.of(
            PURIFIED_THE_CORRUPT, ActingClass.custom("Burn away the corrupt with purifying light.",
                    (player, e) -> ActingClass.fractionalGain(player, PURIFIED_THE_CORRUPT_TAG, SequenceInit.DAWN_PALADIN, 5, 10_000)),
            SHELTERED_ALLIES, ActingClass.custom("Mend your allies' wounds in the light of dawn.",
                    (player, e) -> ActingClass.fractionalGain(player, SHELTERED_ALLIES_TAG, SequenceInit.DAWN_PALADIN, 10, 10_000)),
            BORE_THE_DAWN, ActingClass.custom("Go clad in the dawn's armor and carry its arms.",
                    (player, e) -> {
                        // The count from computeDawnArms arrives boxed as an Integer and becomes
                        // the amount: three pieces pass 3 against 10_000.
                        if (e instanceof Integer pieces) {
                            return ActingClass.fractionalGain(player, BORE_THE_DAWN_TAG, SequenceInit.DAWN_PALADIN, pieces, 10_000);
                        }
                        // Any event that is not an Integer adds nothing.
                        return 0;
                    })
    );

    /**
     * SHELTERED_ALLIES has no immersion entry, so only the other two indices key into this map.
     */
    private static final Map<Integer, ActingClass> immersionActing = Map.of(
            PURIFIED_THE_CORRUPT, ActingClass.custom("Purge without pause, as if the burning were the point.",
                    (player, e) -> 1),
            BORE_THE_DAWN, ActingClass.custom("Never set down the dawn's arms, not even for a moment.",
                    (player, e) -> 1)
    );

    public DawnPaladinSequence() {
        super("dawnPaladinSequence", 6, BeyonderClassInit.WARRIOR::get, "Dawn Paladin",
                sequenceBefore, sequenceAfter,
                digestionActing, immersionActing, null);
    }

    @Override
    public void resetActingProgressKeys(Player player) {
        // The base reset runs first; the three removals then clear the tags that only this class
        // hands to fractionalGain.
        super.resetActingProgressKeys(player);
        CompoundTag tag = player.getPersistentData();
        tag.remove(PURIFIED_THE_CORRUPT_TAG);
        tag.remove(SHELTERED_ALLIES_TAG);
        tag.remove(BORE_THE_DAWN_TAG);
    }

    /*
     * Purification damage the player deals to a non-allied target (not an armor stand)
     * counts as digestion acting.
     */
    @Override
    public void computeHurtTypeDigestionDefault(Player player, LivingHurtEvent event) {
        // The base digestion handling runs on every hurt event before the purification filter can
        // return early.
        super.computeHurtTypeDigestionDefault(player, event);
        // Damage the player did not cause, or that is not purification, stops here.
        if (event.getSource().getEntity() != player || !BeyonderUtil.isPurificationDamage(event.getSource())) {
            return;
        }
        LivingEntity target = event.getEntity();
        if (target == player || target instanceof ArmorStand
                || BeyonderUtil.areAllies(player, target)) {
            return;
        }
        // The event itself is passed as the acting event, and the PURIFIED_THE_CORRUPT lambda
        // ignores it.
        triggerDigestionOverflow(player, PURIFIED_THE_CORRUPT, 100, 100, event);
    }

    /*
     * Healing another, wounded entity counts as digestion acting.
     */
    public void computeAllyHealed(LivingEntity caster, LivingEntity ally) {
        // Non-player casters, self-healing and allies already at full health trigger nothing.
        if (caster instanceof Player player && ally != caster && ally.getHealth() < ally.getMaxHealth()) {
            // The ally is passed as the acting event, but the SHELTERED_ALLIES lambda ignores it
            // and always passes 10.
            triggerDigestion(player, SHELTERED_ALLIES, ally);
        }
    }

    /*
     * Counts worn dawn armor pieces plus a dawn weapon in the main hand; the count is passed
     * on as the acting event and scales the gain.
     */
    public void computeDawnArms(Player player) {
        // The count runs from 0 to 5: one for each dawn armor slot filled, plus one for a dawn
        // sword, pickaxe or spear in the main hand.
        int pieces = 0;
        for (EquipmentSlot slot : new EquipmentSlot[]{EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET}) {
            if (player.getItemBySlot(slot).getItem() instanceof DawnArmorItem) {
                pieces++;
            }
        }
        Item held = player.getMainHandItem().getItem();
        if (held instanceof SwordOfDawn || held instanceof PickaxeOfDawn || held instanceof SpearOfDawn) {
            pieces++;
        }
        // With no dawn gear, nothing is triggered.
        if (pieces > 0) {
            // The count is autoboxed to the Integer that the BORE_THE_DAWN lambda matches; a full
            // set with a sword passes 5.
            triggerDigestionOverflow(player, BORE_THE_DAWN, 60, 2400, pieces);
        }
    }
}
