package net.prinovan.lotm.beyonder.api;

import java.util.ArrayList;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.prinovan.lotm.beyonder.pathway.SequenceClass;
import net.prinovan.lotm.capabilities.ability_data.LastAbilityUse;
import net.prinovan.lotm.capabilities.acting_data.ActingUtils;
import net.prinovan.lotm.events.LivingHurtEvent;

/**
 * Pairs an acting type and its description with the rule that scores one acting event for a
 * player.
 */
public class ActingClass {
    private final ActingType actingType;
    private final String description;
    private final ActingComputation computation;

    public ActingClass(ActingType actingType, String description, ActingComputation computation) {
        this.actingType = actingType;
        this.description = description;
        this.computation = computation;
    }

    /**
     * Returns whatever the computation yields. addDigestion and addImmersion treat zero or less as
     * no progress.
     */
    public int compute(Player player, Object event) {
        return computation.compute(player, event);
    }

    public ActingType getActingType() {
        return actingType;
    }

    public String getDescription() {
        return description;
    }

    // -------------------------------------------------------------------------
    //  Factories: each one fixes the acting type and, where given, the filter that decides
    //  whether an event counts before its points are worked out.
    // -------------------------------------------------------------------------

    /** Triggered only by id from the sequence's own hooks. */
    public static ActingClass custom(String description, ActingComputation computation) {
        return new ActingClass(ActingType.CUSTOM, description, computation);
    }

    /** Fed by the death events that the player takes part in. */
    public static ActingClass kill(String description, ActingComputation computation) {
        return new ActingClass(ActingType.KILL, description, computation);
    }

    /** Fed by the damage events that the player takes part in. */
    public static ActingClass hurt(String description, ActingComputation computation) {
        return new ActingClass(ActingType.HURT, description, computation);
    }

    /**
     * As hurt, but only damage events whose hurt entity passes the matcher reach the
     * computation.
     */
    public static ActingClass hurt(String description, ActingComputation computation, Predicate<LivingEntity> targetMatcher) {
        return new ActingClass(ActingType.HURT, description, (player, event) ->
                event instanceof LivingHurtEvent hurtEvent && targetMatcher.test(hurtEvent.getEntity())
                        ? computation.compute(player, event)
                        : 0);
    }

    /**
     * The event is the entity the player dealt with. Entities that pass the matcher are resolved
     * under their UUID, so a once resolution pays once per entity.
     */
    public static ActingClass social(String description, ActingResolution resolution, Predicate<LivingEntity> targetMatcher) {
        return new ActingClass(ActingType.SOCIAL, description, (player, event) ->
                event instanceof LivingEntity target && targetMatcher.test(target)
                        ? resolution.resolve(player, target.getStringUUID())
                        : 0);
    }

    /** The event is the crafted stack (or item); only the given item counts. */
    public static ActingClass craft(String description, ActingResolution resolution, Item item) {
        return new ActingClass(ActingType.CRAFT, description, (player, event) -> {
            Item crafted = event instanceof ItemStack stack ? stack.getItem() : event instanceof Item eventItem ? eventItem : null;
            return crafted == item ? resolution.resolve(player, BuiltInRegistries.ITEM.getKey(item)) : 0;
        });
    }

    /**
     * The event is the recorded ability use. It is resolved under the ability's item id, so a once
     * resolution pays once per ability.
     */
    public static ActingClass ability(String description, ActingResolution resolution) {
        return new ActingClass(ActingType.ABILITY, description, (player, event) -> resolution.resolve(player, abilityKey(event)));
    }

    /**
     * As above, but the computation gets the ability's item id (null when the event is not an
     * ability use) in place of the event.
     */
    public static ActingClass ability(String description, ActingComputation computation) {
        return new ActingClass(ActingType.ABILITY, description, (player, event) -> computation.compute(player, abilityKey(event)));
    }

    /**
     * Checked each time the sequence triggers it: while the condition holds the streak kept under
     * streakTag grows, and every checks-th check in a row pays the points and starts the streak
     * again. A check where the condition fails clears the streak.
     */
    public static ActingClass timedState(String description, String streakTag, int checks, int points, Predicate<Player> condition) {
        return new ActingClass(ActingType.STATE, description, (player, event) -> {
            CompoundTag tag = player.getPersistentData();
            if (!condition.test(player)) {
                tag.remove(streakTag);
                return 0;
            }
            int streak = tag.getInt(streakTag) + 1;
            if (streak >= checks) {
                tag.remove(streakTag);
                return points;
            }
            tag.putInt(streakTag, streak);
            return 0;
        });
    }

    @Nullable
    private static String abilityKey(Object event) {
        if (!(event instanceof LastAbilityUse use) || use.ability() == null) return null;
        return BuiltInRegistries.ITEM.getKey(use.ability()).toString();
    }

    // -------------------------------------------------------------------------
    //  Gain helpers used inside computations. Each keeps its record in the player's persistent
    //  data; sequences clear these keys in resetActingProgressKeys.
    // -------------------------------------------------------------------------

    /**
     * Pays the points the first time the key is seen under tagKey and nothing afterwards. The
     * flag is stored as the boolean "<tagKey>:<key>".
     */
    public static int onceGain(Player player, String tagKey, String key, int points) {
        CompoundTag tag = player.getPersistentData();
        String flag = tagKey + ":" + key;
        if (tag.getBoolean(flag)) return 0;
        tag.putBoolean(flag, true);
        return points;
    }

    /** Removes every once-flag recorded under tagKey. */
    public static void resetOnce(Player player, String tagKey) {
        CompoundTag tag = player.getPersistentData();
        String prefix = tagKey + ":";
        for (String key : new ArrayList<>(tag.getAllKeys())) {
            if (key.startsWith(prefix)) tag.remove(key);
        }
    }

    /** Pays the points for the first cap calls counted under key, then nothing. */
    public static int countedGain(Player player, String key, int cap, int points) {
        CompoundTag tag = player.getPersistentData();
        int count = tag.getInt(key);
        if (count >= cap) return 0;
        tag.putInt(key, count + 1);
        return points;
    }

    /**
     * Progress measured in parts of scale, where scale parts fill the sequence's whole digestion.
     * The worth is turned into whole digestion points; the remainder too small to make a point is
     * kept under tag and counts towards the next call. For example, worth 10 of 10000 on a
     * sequence needing 100 points pays a point every tenth call.
     */
    public static int fractionalGain(Player player, String tag, SequenceClass sequence, int worth, int scale) {
        if (worth <= 0 || scale <= 0) return 0;
        CompoundTag data = player.getPersistentData();
        long required = ActingUtils.digestionPointsForPercent(sequence, 100);
        long total = data.getLong(tag) + (long) worth * required;
        int points = (int) (total / scale);
        data.putLong(tag, total % scale);
        return points;
    }
}
