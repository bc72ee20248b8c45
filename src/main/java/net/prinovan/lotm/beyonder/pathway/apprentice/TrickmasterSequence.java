/*
 * Defines the Trickmaster sequence of the apprentice pathway, scoring acting progress from trick
 * ability use, from tricks used against harmless targets, and from escaping a fatal attack. The
 * constructor links sets of trick items to action ids through the parent's register methods. The
 * map entries then work out each gain from the player, a key or the hurt event. Digestion and
 * immersion ids are numbered separately, so the same number can mean different entries in each
 * map.
 */
package net.prinovan.lotm.beyonder.pathway.apprentice;

import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.function.Supplier;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.prinovan.lotm.beyonder.api.ActingClass;
import net.prinovan.lotm.beyonder.api.ActingResolution;
import net.prinovan.lotm.beyonder.pathway.SequenceClass;
import net.prinovan.lotm.capabilities.ability_data.AbilityUseUtils;
import net.prinovan.lotm.events.LivingHurtEvent;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.ItemInit;
import net.prinovan.lotm.init.SequenceInit;
import net.prinovan.lotm.util.BeyonderUtil;

public class TrickmasterSequence extends SequenceClass {

    private static final Supplier<SequenceClass> sequenceBefore = () -> SequenceInit.APPRENTICE;
    private static final Supplier<SequenceClass> sequenceAfter = () -> SequenceInit.ASTROLOGER;

    private static final int TRICK_RELIANCE = 0;
    private static final int EXPANDED_REPERTOIRE = 1;
    private static final int DODGED_FATAL_ATTACK = 2;

    /**
     * These reuse the numbers 1 and 2 that the digestion ids also use; they are only looked up in
     * the immersion map.
     */
    private static final int TRICK_WITHOUT_DANGER = 1;
    private static final int DECEIVED_INNOCENT = 2;

    private static final int HEALTHY_TRICK_USES = 10;
    private static final int TRICK_DECAY_TICKS = 1200;

    private static final String EXPANDED_REPERTOIRE_TAG_KEY = "LOTMTrickmasterExpandedRepertoire";

    private static final Predicate<Item> IS_TRICK = item -> Set.of(
            ItemInit.TRICKBURNING.get(),
            ItemInit.TRICKFREEZING.get(),
            ItemInit.TRICKESCAPETRICK.get(),
            ItemInit.TRICKTUMBLE.get(),
            ItemInit.TRICKWIND.get(),
            ItemInit.TRICKFOG.get(),
            ItemInit.TRICKELECTRICSHOCK.get(),
            ItemInit.TRICKTELEKENISIS.get(),
            ItemInit.TRICKLOUDNOISE.get(),
            ItemInit.TRICKBLACKCURTAIN.get()
    ).contains(item);

    /**
     * A narrower set than IS_TRICK that leaves out the escape, electric shock and telekinesis
     * tricks.
     */
    private static final Predicate<Item> IS_TRICK_USE = item -> Set.of(
            ItemInit.TRICKBURNING.get(),
            ItemInit.TRICKFREEZING.get(),
            ItemInit.TRICKTUMBLE.get(),
            ItemInit.TRICKWIND.get(),
            ItemInit.TRICKFOG.get(),
            ItemInit.TRICKLOUDNOISE.get(),
            ItemInit.TRICKBLACKCURTAIN.get()
    ).contains(item);

    private static final Map<Integer, ActingClass> digestionActing = Map.of(
            TRICK_RELIANCE, ActingClass.ability("Performed a trick at a healthy pace.", ActingResolution.repeatable(3)),
            EXPANDED_REPERTOIRE, ActingClass.ability("Added a new trick to your repertoire.", ActingResolution.once(EXPANDED_REPERTOIRE_TAG_KEY, 10)),
            DODGED_FATAL_ATTACK, ActingClass.custom("Escaped certain death through a trick.", (player, extra) -> 8)
    );

    private static final Map<Integer, ActingClass> immersionActing = Map.of(
            TRICK_RELIANCE, ActingClass.ability("Leans on tricks for everything, forgot how to act without one.", ActingResolution.repeatable(3)),
            TRICK_WITHOUT_DANGER, ActingClass.ability("Pulled a trick with nothing at stake.", (player, key) -> {
                if (key == null) {
                    return 0;
                }
                // Gives something only when a per-ability boolean stored under
                // EXPANDED_REPERTOIRE_TAG_KEY + ":" + key is set. It then gives 3 if the player is
                // not in danger and 0 if they are.
                boolean isAbilityOfSequence = player.getPersistentData().getBoolean(EXPANDED_REPERTOIRE_TAG_KEY + ":" + key);
                if (!isAbilityOfSequence) {
                    return 0;
                }
                return isInDanger(player) ? 0 : 3;
            }),
            DECEIVED_INNOCENT, ActingClass.hurt("Used a trick against someone who posed no threat.", (player, extra) -> {
                if (!(extra instanceof LivingHurtEvent event)) {
                    return 0;
                }
                LivingEntity target = event.getEntity();
                // The target counts as harmless if it is a villager, an animal or an ally. The
                // gain also needs an ability used within the last 20 ticks.
                boolean harmless = target instanceof Villager || target instanceof Animal || BeyonderUtil.areAllies(player, target);
                if (!harmless) {
                    return 0;
                }
                if (!AbilityUseUtils.usedAbilityWithinTicks(player, 20)) {
                    return 0;
                }
                return 3;
            })
    );

    public TrickmasterSequence() {
        super("trickmasterSequence", 8, BeyonderClassInit.APPRENTICE::get, "Trickmaster", sequenceBefore, sequenceAfter, digestionActing, immersionActing, null);
        registerAbilityDigestionOverflow(TRICK_RELIANCE, IS_TRICK_USE, HEALTHY_TRICK_USES, TRICK_DECAY_TICKS);
        // Because EXPANDED_REPERTOIRE and TRICK_WITHOUT_DANGER are both 1, this registration
        // selects the immersion entry TRICK_WITHOUT_DANGER.
        registerAbilityImmersion(EXPANDED_REPERTOIRE, IS_TRICK_USE);
        registerAbilityDigestion(EXPANDED_REPERTOIRE, IS_TRICK);
    }

    @Override
    public void resetActingProgressKeys(Player player) {
        super.resetActingProgressKeys(player);
        ActingClass.resetOnce(player, EXPANDED_REPERTOIRE_TAG_KEY);
    }

    /**
     * Any missing health, or any mob within 16 blocks that targets this player, counts as danger.
     */
    private static boolean isInDanger(Player player) {
        if (player.getHealth() < player.getMaxHealth()) {
            return true;
        }
        return !BeyonderUtil.getEntitiesNearby(player, Mob.class, 16.0D, mob -> mob.getTarget() == player).isEmpty();
    }

    /**
     * Nothing here looks at the damage: every call for a player triggers DODGED_FATAL_ATTACK,
     * whose entry ignores the event and gives 8. Calls for non-players are dropped.
     */
    public void computeDodgingFatal(LivingEntity entity, LivingIncomingDamageEvent event) {
        if (!(entity instanceof Player player)) {
            return;
        }
        triggerDigestion(player, DODGED_FATAL_ATTACK, event);
    }
}
