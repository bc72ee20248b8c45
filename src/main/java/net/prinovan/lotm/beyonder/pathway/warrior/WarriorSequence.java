/*
 * Defines the first sequence of the warrior pathway, number 9, which leads to Pugilist, together
 * with the acting rules that score its digestion and immersion. Hooks in the class feed the
 * digestion entries: kills of hostile foes go to the fight entry, successful shield blocks go to
 * the drill entry, and a gear score goes to the equipment entry. Each digestion entry passes its
 * result to fractionalGain under its own persistent-data key, and resetActingProgressKeys clears
 * those keys along with the inherited ones.
 */
package net.prinovan.lotm.beyonder.pathway.warrior;

import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.npc.AbstractVillager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.projectile.ThrownTrident;
import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SwordItem;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingShieldBlockEvent;
import net.prinovan.lotm.beyonder.api.ActingClass;
import net.prinovan.lotm.beyonder.pathway.SequenceClass;
import net.prinovan.lotm.events.LivingHurtEvent;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.SequenceInit;
import net.prinovan.lotm.util.BeyonderUtil;

public class WarriorSequence extends SequenceClass {

    private static final Supplier<SequenceClass> sequenceBefore = null;
    private static final Supplier<SequenceClass> sequenceAfter = () -> SequenceInit.PUGILIST;

    /**
     * Keys shared by both acting maps; WON_A_FIGHT appears in both, while KILLED_THE_HARMLESS is
     * used only for immersion.
     */
    private static final int WON_A_FIGHT = 0;
    private static final int DRILLED_WITH_ARMS = 1;
    private static final int WELL_EQUIPPED = 2;
    private static final int KILLED_THE_HARMLESS = 3;

    /**
     * Persistent-data keys handed to fractionalGain by the digestion entries and removed on reset.
     */
    private static final String WON_A_FIGHT_TAG = "LOTMWarriorWonFightProgress";
    private static final String DRILLED_WITH_ARMS_TAG = "LOTMWarriorDrilledProgress";
    private static final String WELL_EQUIPPED_TAG = "LOTMWarriorEquippedProgress";

    private static final Map<Integer, ActingClass> digestionActing = Map.of(
            WON_A_FIGHT, ActingClass.custom(
                    "Win a real fight against something hostile.",
                    (player, level) -> level instanceof LivingDeathEvent event
                            ? ActingClass.fractionalGain(player, WON_A_FIGHT_TAG, SequenceInit.WARRIOR, fightWorth(event.getEntity()), 10_000)
                            : 0),
            DRILLED_WITH_ARMS, ActingClass.hurt(
                    "Train your hand with sword, axe, bow and shield.",
                    (player, level) -> {
                        // computeShieldBlock filters blocks before triggering this entry, so a
                        // block that reaches here is granted 5 with a divisor of 10,000.
                        if (level instanceof LivingShieldBlockEvent) {
                            return ActingClass.fractionalGain(player, DRILLED_WITH_ARMS_TAG, SequenceInit.WARRIOR, 5, 10_000);
                        }
                        // Only hits the player caused count, and hits on themself, armor stands or
                        // allies grant nothing.
                        if (level instanceof LivingHurtEvent event && event.getSource().getEntity() == player) {
                            LivingEntity target = event.getEntity();
                            if (target == player || target instanceof ArmorStand || BeyonderUtil.areAllies(player, target)) {
                                return 0;
                            }
                            // A melee hit with a sword or axe in the main hand grants 3 and an
                            // arrow grants 8; tridents are excluded because they are AbstractArrow
                            // subclasses, and any other hit passes 0.
                            int grant = 0;
                            if (event.getSource().getDirectEntity() == player && isBlade(player.getMainHandItem())) {
                                grant = 3;
                            } else if (event.getSource().getDirectEntity() instanceof AbstractArrow arrow
                                    && !(arrow instanceof ThrownTrident)) {
                                grant = 8;
                            }
                            return ActingClass.fractionalGain(player, DRILLED_WITH_ARMS_TAG, SequenceInit.WARRIOR, grant, 10_000);
                        }
                        return 0;
                    }),
            WELL_EQUIPPED, ActingClass.custom(
                    "Carry yourself in the best arms and armor you can find.",
                    (player, level) -> {
                        // computeEquipment delivers its rounded gear score as an Integer; any
                        // other input gives nothing.
                        if (level instanceof Integer strength) {
                            return ActingClass.fractionalGain(player, WELL_EQUIPPED_TAG, SequenceInit.WARRIOR, strength, 80_000);
                        }
                        return 0;
                    })
    );

    private static final Map<Integer, ActingClass> immersionActing = Map.of(
            WON_A_FIGHT, ActingClass.custom(
                    "Kill, and keep on killing, long past any need.",
                    (player, level) -> 1),
            KILLED_THE_HARMLESS, ActingClass.kill(
                    "Kill the harmless for no reason at all.",
                    (player, level) -> {
                        if (level instanceof LivingDeathEvent event && event.getSource().getEntity() == player) {
                            LivingEntity victim = event.getEntity();
                            if (victim == player || BeyonderUtil.areAllies(player, victim)) {
                                return 0;
                            }
                            // Villagers always count as harmless; an animal counts only if it is
                            // not also an Enemy and was not targeting the player, so killing an
                            // animal that attacked you is not counted.
                            boolean harmless = victim instanceof AbstractVillager
                                    || (victim instanceof Animal animal && !(animal instanceof Enemy)
                                    && animal.getTarget() != player);
                            return harmless ? 1 : 0;
                        }
                        return 0;
                    })
    );

    public WarriorSequence() {
        super("warriorSequence", 9, BeyonderClassInit.WARRIOR::get, "Warrior",
                sequenceBefore, sequenceAfter, digestionActing, immersionActing, null);
    }

    /**
     * Removes this sequence's three progress keys after the inherited reset so that values stored
     * under them do not carry over.
     */
    @Override
    public void resetActingProgressKeys(Player player) {
        super.resetActingProgressKeys(player);
        CompoundTag data = player.getPersistentData();
        data.remove(WON_A_FIGHT_TAG);
        data.remove(DRILLED_WITH_ARMS_TAG);
        data.remove(WELL_EQUIPPED_TAG);
    }

    /**
     * After the inherited kill handling, a kill the player made of a foe that isHostileTo accepts
     * triggers the fight entry through triggerDigestionOverflow with 20 and 1200, handing the
     * death event to the fight lambda, which prices it with fightWorth.
     */
    @Override
    public void computeKillTypeDigestionDefault(Player player, LivingDeathEvent event) {
        super.computeKillTypeDigestionDefault(player, event);
        LivingEntity foe = event.getEntity();
        if (event.getSource().getEntity() == player && foe != player && isHostileTo(foe, player)) {
            triggerDigestionOverflow(player, WON_A_FIGHT, 20, 1200, event);
        }
    }

    /**
     * Unblocked hits and damage without a living source are ignored, and so are blocks against the
     * player's own damage or an ally's.
     */
    public void computeShieldBlock(Player player, LivingShieldBlockEvent event) {
        if (!event.getBlocked() || !(event.getDamageSource().getEntity() instanceof LivingEntity attacker)) {
            return;
        }
        if (attacker != player && !BeyonderUtil.areAllies(player, attacker)) {
            triggerDigestion(player, DRILLED_WITH_ARMS, event);
        }
    }

    /**
     * Rounds to the nearest integer, so 8.5 becomes 9 and 0.4 becomes 0, and skips the trigger
     * when nothing scores.
     */
    public void computeEquipment(Player player) {
        int strength = (int) Math.round(gearValue(player));
        if (strength > 0) {
            triggerDigestion(player, WELL_EQUIPPED, strength);
        }
    }

    /**
     * Non-Beyonders are worth 25; Beyonders are priced by sequence number, from 100 at sequence 9
     * up to 10,000 for any number not listed, such as 5.
     */
    private static int fightWorth(LivingEntity foe) {
        if (!BeyonderUtil.isBeyonder(foe)) {
            return 25;
        }
        return switch (BeyonderUtil.getSequence(foe)) {
            case 9 -> 100;
            case 8 -> 300;
            case 7 -> 1_000;
            case 6 -> 5_000;
            default -> 10_000;
        };
    }

    /**
     * Allies are ruled out first, so an allied Beyonder or Enemy never counts; otherwise any
     * Enemy, any Beyonder, or a mob targeting the player qualifies.
     */
    private static boolean isHostileTo(LivingEntity foe, Player player) {
        if (BeyonderUtil.areAllies(player, foe)) {
            return false;
        }
        return foe instanceof Enemy
                || BeyonderUtil.isBeyonder(foe)
                || (foe instanceof Mob mob && mob.getTarget() == player);
    }

    /**
     * Checks both class and tag, so items carrying the sword or axe tag count even when their
     * class is neither.
     */
    private static boolean isBlade(ItemStack stack) {
        return stack.getItem() instanceof SwordItem
                || stack.getItem() instanceof AxeItem
                || stack.is(ItemTags.SWORDS)
                || stack.is(ItemTags.AXES);
    }

    /**
     * Sums flat armor and toughness from the four worn slots plus flat attack damage from the main
     * hand; for example 6 armor, 2 toughness and a 5.5-damage sword total 13.5. The one-element
     * array lets the lambdas add to the total.
     */
    private static double gearValue(Player player) {
        double[] total = {0.0D};
        EquipmentSlot[] worn = {EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET};
        for (EquipmentSlot slot : worn) {
            player.getItemBySlot(slot).forEachModifier(slot, (attribute, modifier) -> {
                if (isFlat(modifier) && (attribute.equals(Attributes.ARMOR) || attribute.equals(Attributes.ARMOR_TOUGHNESS))) {
                    total[0] += modifier.amount();
                }
            });
        }
        player.getMainHandItem().forEachModifier(EquipmentSlot.MAINHAND, (attribute, modifier) -> {
            if (isFlat(modifier) && attribute.equals(Attributes.ATTACK_DAMAGE)) {
                total[0] += modifier.amount();
            }
        });
        return total[0];
    }

    /**
     * Only positive ADD_VALUE modifiers count, so multiplied bonuses and penalties add nothing.
     */
    private static boolean isFlat(AttributeModifier modifier) {
        return modifier.operation() == AttributeModifier.Operation.ADD_VALUE && modifier.amount() > 0;
    }
}
