/*
 * Stores and reads each player's acting progress through the acting-data capability, keyed by
 * sequence id: raw digestion points, an immersion percentage, and sets of unlocked description ids
 * for digestion and immersion. Readers turn missing data into 0 or empty sets, and writers clamp
 * values before storing them. Views built on these readers filter sequences by acting type, by
 * whether digestion is below 100%, and by whether the sequence is the player's current one. The
 * death and hurt handlers pass events to those filtered sequences for the victim and for the
 * resolved attacker. A per-tick method drains sanity, decays immersion, syncs the current numbers
 * to the client and rolls for loss of control; a snapshot builder feeds the chat printout.
 */
package net.prinovan.lotm.capabilities.acting_data;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Random;
import java.util.TreeSet;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.prinovan.lotm.beyonder.api.ActingType;
import net.prinovan.lotm.beyonder.api.BeyonderClass;
import net.prinovan.lotm.beyonder.pathway.SequenceClass;
import net.prinovan.lotm.capabilities.ritual_data.RitualUtils;
import net.prinovan.lotm.capabilities.sanity_data.SanityUtil;
import net.prinovan.lotm.caps.BeyonderHolder;
import net.prinovan.lotm.caps.BeyonderHolderAttacher;
import net.prinovan.lotm.client.Configs;
import net.prinovan.lotm.entity.Mobs.PlayerMobEntity;
import net.prinovan.lotm.events.LivingHurtEvent;
import net.prinovan.lotm.init.SequenceInit;
import net.prinovan.lotm.util.BeyonderUtil;

/**
 * Every member is static. Progress lives in the player's capability and persistent data; the only
 * shared state held here is the Random used for loss-of-control rolls.
 */
public class ActingUtils {

    /**
     * Persistent-data key prefixes treated as acting data. Any CompoundTag key starting with one of
     * these is copied by {@link #copyOnDeath(Player, Player)}.
     */
    private static final List<String> ACTING_TAG_PREFIXES = List.of(
            "LOTMActing",
            "LOTMApprenticeActing",
            "LOTMGeneric", "LOTMAstrologer", "LOTMScribe", "LOTMTraveler",
            "LOTMTrickmaster", "LOTMWarrior", "LOTMPugilist", "LOTMWeaponMaster",
            "LOTMDawnPaladin", "LOTMGuardian", "LOTMDemonHunter", "LOTMSilverKnight",
            "LOTMGlory", "LOTMHandOfGod", "LOTMTwilightGiant"
    );

    public static boolean isActingKey(String key) {
        // Matching is by prefix and stops at the first hit, so any key that extends a listed
        // prefix also counts as acting data.
        for (String prefix : ACTING_TAG_PREFIXES) {
            if (key.startsWith(prefix)) return true;
        }
        return false;
    }

    /**
     * Transfers all acting / progress data from the pre-death player to the post-respawn player.
     */
    public static void copyOnDeath(Player original, Player player) {
        // Only keys that pass isActingKey are copied. A matching key already on the respawned
        // player is overwritten, and every other key on it is left as it is.
        CompoundTag from = original.getPersistentData();
        CompoundTag to = player.getPersistentData();
        for (String key : from.getAllKeys()) {
            if (isActingKey(key)) {
                // Each tag is copied, so the old and new player do not share one tag object.
                to.put(key, from.get(key).copy());
            }
        }
    }

    public static Optional<IActingDataCapability> getActingData(Player player) {
        // The readers below map an empty result to 0 or to an empty collection, so callers never
        // have to handle a missing capability themselves.
        return ActingDataProvider.ACTING_DATA.getFrom(player).resolve();
    }

    private static int digestionRequiredForFull(int sequence) {
        // Sequence 9 needs 100 points, sequence 8 needs 200, and sequence 0 needs 1000. The lower
        // the sequence number, the more points a full digestion takes.
        return 100 + (9 - sequence) * 100;
    }

    public static int getRawDigestion(Player player, SequenceClass sequence) {
        // Optional.map turns a null lookup into an empty Optional, so a sequence id with no stored
        // entry reads as 0.
        return getActingData(player).map(data -> data.digestionPoints().get(sequence.getId())).orElse(0);
    }

    public static int getDigestionPercentage(Player player, SequenceClass sequence) {
        int required = digestionRequiredForFull(sequence.getSequence());
        // The division is integer division and the result is capped at 100. Example: sequence 7
        // needs 300 points, so 150 raw points gives 15000 / 300 = 50.
        return Math.min(100, (getRawDigestion(player, sequence) * 100) / required);
    }

    public static int digestionPointsForPercent(SequenceClass sequence, int percent) {
        // This is the inverse of getDigestionPercentage and rounds down. Example: sequence 8 at 25
        // percent gives 200 * 25 / 100 = 50 points. Percentages above 100 give more points than
        // setDigestionPoints will store.
        return (digestionRequiredForFull(sequence.getSequence()) * percent) / 100;
    }

    public static int getImmersionPercentage(Player player, SequenceClass sequence) {
        return getActingData(player).map(data -> data.immersionPercentage().get(sequence.getId())).orElse(0);
    }

    public static void setDigestionPoints(Player player, SequenceClass sequence, int rawPoints) {
        int required = digestionRequiredForFull(sequence.getSequence());
        // The value is clamped to 0..required before it is written, so stored points never go
        // negative or past the full amount. Nothing is written if the capability is absent.
        ActingDataProvider.ACTING_DATA.getFrom(player).ifPresent(data -> data.setDigestionPoints(sequence.getId(), Math.max(0, Math.min(required, rawPoints))));
    }

    public static void addDigestionPoints(Player player, SequenceClass sequence, int points) {
        // The percentages before and after are both read from stored, clamped data, so a gain past
        // the cap does not count beyond 100.
        int before = getDigestionPercentage(player, sequence);
        setDigestionPoints(player, sequence, getRawDigestion(player, sequence) + points);
        int after = getDigestionPercentage(player, sequence);
        // The message appears only when the gain crosses a 25% step. Example: sequence 9 at 20
        // points is 20%; adding 10 gives 30%, and 20/25 = 0 while 30/25 = 1, so the message
        // reports 25%.
        if (points > 0 && (after / 25) > (before / 25)) {
            player.displayClientMessage(Component.literal("You feel your " + sequence.getName() + " Characteristic being digested... (" + ((after / 25) * 25) + "%)").withStyle(ChatFormatting.BOLD).withStyle(ChatFormatting.GREEN), false);
        }
    }

    public static void removeDigestionPoints(Player player, SequenceClass sequence, int points) {
        // The result is floored at 0 by the clamp in setDigestionPoints.
        setDigestionPoints(player, sequence, getRawDigestion(player, sequence) - points);
    }

    public static boolean hasFullyDigested(Player player, SequenceClass sequenceClass) {
        return getDigestionPercentage(player, sequenceClass) >= 100;
    }

    public static void setImmersionPercentage(Player player, SequenceClass sequence, int percentage) {
        ActingDataProvider.ACTING_DATA.getFrom(player).ifPresent(data -> data.setImmersionPercentage(sequence.getId(), Math.max(0, Math.min(100, percentage))));
    }

    public static void addImmersionPercentage(Player player, SequenceClass sequence, int percentage) {
        if (percentage > 0) {
            // The message is keyed on the requested amount, not the stored change. It still shows
            // when immersion is already at 100 and the clamp leaves the value unchanged.
            player.displayClientMessage(Component.literal("You feel more immersed in your " + sequence.getName() + " Characteristic...").withStyle(ChatFormatting.BOLD).withStyle(ChatFormatting.RED), false);
        }
        addImmersionPercentageSilently(player, sequence, percentage);
    }

    public static void addImmersionPercentageSilently(Player player, SequenceClass sequence, int percentage) {
        // This is a read, add, then clamped write to 0..100, with no message.
        setImmersionPercentage(player, sequence, getImmersionPercentage(player, sequence) + percentage);
    }

    public static void removeImmersionPercentage(Player player, SequenceClass sequence, int percentage) {
        // Removing more than the current value leaves immersion at 0.
        setImmersionPercentage(player, sequence, getImmersionPercentage(player, sequence) - percentage);
    }

    public static HashSet<Integer> getUnlockedDigestionDescription(Player player, SequenceClass sequence) {
        // The stored set is copied into a new HashSet, so changes a caller makes to the result do
        // not reach the capability until they are passed back through the setter.
        return new HashSet<>(getActingData(player).map(data -> data.unlockedDigestionDescription().get(sequence.getId())).orElse(new HashSet<>()));
    }

    public static boolean unlockedDigestionDescription(Player player, SequenceClass sequence, int id) {
        return getUnlockedDigestionDescription(player, sequence).contains(id);
    }

    public static void setUnlockedDigestionDescription(Player player, SequenceClass sequence, HashSet<Integer> ids) {
        // The given set is handed straight to the capability. The unlock and lock helpers always
        // pass a fresh copy.
        ActingDataProvider.ACTING_DATA.getFrom(player).ifPresent(data -> data.setUnlockedDigestionDescription(sequence.getId(), ids));
    }

    public static void unlockDigestionDescription(Player player, SequenceClass sequence, int id) {
        // This is a copy, modify, write-back sequence. Adding an id that is already unlocked
        // leaves the set unchanged.
        HashSet<Integer> ids = getUnlockedDigestionDescription(player, sequence);
        ids.add(id);
        setUnlockedDigestionDescription(player, sequence, ids);
    }

    public static void lockDigestionDescription(Player player, SequenceClass sequence, int id) {
        // Removing an id that is not present changes nothing, but the set is still written back.
        HashSet<Integer> ids = getUnlockedDigestionDescription(player, sequence);
        ids.remove(id);
        setUnlockedDigestionDescription(player, sequence, ids);
    }

    public static HashSet<Integer> getUnlockedImmersionDescription(Player player, SequenceClass sequence) {
        // This behaves like the digestion variant: it returns a detached copy, or an empty set
        // when nothing is stored.
        return new HashSet<>(getActingData(player).map(data -> data.unlockedImmersionDescription().get(sequence.getId())).orElse(new HashSet<>()));
    }

    public static boolean unlockedImmersionDescription(Player player, SequenceClass sequence, int id) {
        return getUnlockedImmersionDescription(player, sequence).contains(id);
    }

    public static void setUnlockedImmersionDescription(Player player, SequenceClass sequence, HashSet<Integer> ids) {
        ActingDataProvider.ACTING_DATA.getFrom(player).ifPresent(data -> data.setUnlockedImmersionDescription(sequence.getId(), ids));
    }

    public static void unlockImmersionDescription(Player player, SequenceClass sequence, int id) {
        HashSet<Integer> ids = getUnlockedImmersionDescription(player, sequence);
        ids.add(id);
        setUnlockedImmersionDescription(player, sequence, ids);
    }

    public static void lockImmersionDescription(Player player, SequenceClass sequence, int id) {
        HashSet<Integer> ids = getUnlockedImmersionDescription(player, sequence);
        ids.remove(id);
        setUnlockedImmersionDescription(player, sequence, ids);
    }

    public static HashMap<String, Integer> getAllDigestionPointsAsString(Player player) {
        // Keys are sequence id strings exactly as stored, including any id that no longer resolves
        // to a sequence.
        return new HashMap<>(getActingData(player).map(IActingDataCapability::digestionPoints).orElse(new HashMap<>()));
    }

    public static HashMap<SequenceClass, Integer> getAllDigestionPercentage(Player player) {
        HashMap<SequenceClass, Integer> digestions = new HashMap<>();
        getAllDigestionPointsAsString(player).forEach((id, rawPoints) -> {
            // Ids that SequenceInit cannot resolve are dropped from the result without any
            // message.
            SequenceClass sequence = SequenceInit.getById(id);
            if (sequence != null) {
                // This uses the same formula as getDigestionPercentage, so values stay in 0..100
                // even if more points than required were stored.
                digestions.put(sequence, Math.min(100, (rawPoints * 100) / digestionRequiredForFull(sequence.getSequence())));
            }
        });
        return digestions;
    }

    public static HashMap<SequenceClass, Integer> getAllCurrentlyDigestionPercentage(Player player) {
        HashMap<SequenceClass, Integer> digestions = new HashMap<>();
        getAllDigestionPercentage(player).forEach((sequence, value) -> {
            // Only sequences that are still partly digested are kept. Full ones (100) are left
            // out.
            if (value < 100) {
                digestions.put(sequence, value);
            }
        });
        return digestions;
    }

    public static HashMap<SequenceClass, HashSet<Integer>> getAllDigestionClass(Player player) {
        HashMap<SequenceClass, HashSet<Integer>> digestions = new HashMap<>();
        getAllDigestionPercentage(player).forEach((sequence, value) -> {
            // The value is the full set of digestion acting ids defined by the sequence, not the
            // player's unlocked set. The stored percentage only decides which sequences appear.
            HashSet<Integer> ids = new HashSet<>(sequence.getDigestionActing().keySet());
            digestions.put(sequence, ids);
        });
        return digestions;
    }

    public static HashMap<SequenceClass, HashSet<Integer>> getAllCurrentlyDigestionClass(Player player) {
        HashMap<SequenceClass, HashSet<Integer>> digestions = new HashMap<>();
        getAllDigestionClass(player).forEach((sequence, values) -> {
            // The percentage is recomputed from the capability for each sequence instead of using
            // the value the map was built from.
            if (getDigestionPercentage(player, sequence) < 100) {
                digestions.put(sequence, values);
            }
        });
        return digestions;
    }

    public static HashMap<SequenceClass, HashSet<Integer>> getAllDigestionClassOfType(Player player, ActingType type) {
        HashMap<SequenceClass, HashSet<Integer>> digestions = new HashMap<>();
        getAllDigestionClass(player).forEach((sequence, values) -> {
            HashSet<Integer> ids = new HashSet<>();
            for (Integer i : values) {
                // Every id comes from the sequence's own keySet, so each lookup finds an entry. A
                // sequence with no acting of this type stays in the map with an empty set.
                if (sequence.getDigestionActing().get(i).getActingType().equals(type)) {
                    ids.add(i);
                }
            }
            digestions.put(sequence, ids);
        });
        return digestions;
    }

    public static HashMap<SequenceClass, HashSet<Integer>> getAllCurrentlyDigestionClassOfType(Player player, ActingType type) {
        HashMap<SequenceClass, HashSet<Integer>> digestions = new HashMap<>();
        getAllDigestionClassOfType(player, type).forEach((sequence, values) -> {
            // isCurrentSequence can hold for only one sequence, so this map has at most one entry:
            // the player's current sequence, if it still has digestion left.
            if (isCurrentSequence(player, sequence) && getDigestionPercentage(player, sequence) < 100) {
                digestions.put(sequence, values);
            }
        });
        return digestions;
    }

    public static int getAllRemainingDigestion(Player player) {
        int remainingDigestion = 0;
        HashMap<SequenceClass, Integer> digestions = getAllCurrentlyDigestionPercentage(player);
        for (Map.Entry<SequenceClass, Integer> entry : digestions.entrySet()) {
            // This sums the percentage still missing across partly digested sequences. Example:
            // sequences at 40% and 90% give 60 + 10 = 70.
            remainingDigestion += 100 - entry.getValue();
        }
        return remainingDigestion;
    }

    public static HashMap<String, Integer> getAllImmersionPercentageAsString(Player player) {
        // This is a copy of the stored id-to-percentage map, or an empty map when no data is
        // present.
        return new HashMap<>(getActingData(player).map(IActingDataCapability::immersionPercentage).orElse(new HashMap<>()));
    }

    public static HashMap<SequenceClass, Integer> getAllImmersionsPercentage(Player player) {
        HashMap<SequenceClass, Integer> immersions = new HashMap<>();
        getAllImmersionPercentageAsString(player).forEach((id, value) -> {
            SequenceClass sequence = SequenceInit.getById(id);
            if (sequence != null) {
                immersions.put(sequence, value);
            }
        });
        return immersions;
    }

    public static HashMap<SequenceClass, HashSet<Integer>> getAllImmersionClass(Player player) {
        HashMap<SequenceClass, HashSet<Integer>> immersions = new HashMap<>();
        getAllImmersionsPercentage(player).forEach((sequence, value) -> {
            // This lists the sequence's defined immersion acting ids. The immersion value only
            // decides which sequences are included.
            HashSet<Integer> ids = new HashSet<>(sequence.getImmersionActing().keySet());
            immersions.put(sequence, ids);
        });
        return immersions;
    }

    public static HashMap<SequenceClass, HashSet<Integer>> getAllCurrentlyImmersionClass(Player player) {
        HashMap<SequenceClass, HashSet<Integer>> immersions = new HashMap<>();
        getAllImmersionClass(player).forEach((sequence, values) -> {
            // The filter uses digestion, not immersion. Once a sequence reaches 100% digestion,
            // its immersion acting is no longer offered here.
            if (!hasFullyDigested(player, sequence)) {
                immersions.put(sequence, values);
            }
        });
        return immersions;
    }

    public static HashMap<SequenceClass, HashSet<Integer>> getAllImmersionClassOfType(Player player, ActingType type) {
        HashMap<SequenceClass, HashSet<Integer>> immersions = new HashMap<>();
        getAllImmersionClass(player).forEach((sequence, values) -> {
            HashSet<Integer> ids = new HashSet<>();
            for (Integer i : values) {
                // As with digestion, a sequence with no acting of the given type remains in the
                // map with an empty id set.
                if (sequence.getImmersionActing().get(i).getActingType().equals(type)) {
                    ids.add(i);
                }
            }
            immersions.put(sequence, ids);
        });
        return immersions;
    }

    public static HashMap<SequenceClass, HashSet<Integer>> getAllCurrentlyImmersionClassOfType(Player player, ActingType type) {
        HashMap<SequenceClass, HashSet<Integer>> immersions = new HashMap<>();
        getAllImmersionClassOfType(player, type).forEach((sequence, values) -> {
            // This is at most one entry: the current sequence, and only while its digestion is
            // below 100%.
            if (isCurrentSequence(player, sequence) && !hasFullyDigested(player, sequence)) {
                immersions.put(sequence, values);
            }
        });
        return immersions;
    }


    public static void handleLivingDeathEvent(LivingDeathEvent event) {
        if (event.getEntity() instanceof Player attacked) {
            // The victim is handled first, then the resolved attacker. For each player, digestion
            // runs before immersion. The ids are not used: every listed sequence gets the event.
            ActingUtils.getAllCurrentlyDigestionClassOfType(attacked, ActingType.KILL).forEach((sequence, ids) -> {
                sequence.computeKillTypeDigestionDefault(attacked, event);
            });
        }
        if (event.getEntity() instanceof Player attacked) {
            // This filter is built after the digestion pass above. If that pass brought digestion
            // to 100%, the immersion pass for this player finds nothing.
            ActingUtils.getAllCurrentlyImmersionClassOfType(attacked, ActingType.KILL).forEach((sequence, ids) -> {
                sequence.computeKillTypeImmersionDefault(attacked, event);
            });
        }
        // The attacker is resolved through projectile owners and clones. If the victim is also the
        // resolved attacker, the same player is processed by both branches.
        if (getTrueAttacker(event.getSource()) instanceof Player attacker) {
            ActingUtils.getAllCurrentlyDigestionClassOfType(attacker, ActingType.KILL).forEach((sequence, ids) -> {
                sequence.computeKillTypeDigestionDefault(attacker, event);
            });
        }
        if (getTrueAttacker(event.getSource()) instanceof Player attacker) {
            ActingUtils.getAllCurrentlyImmersionClassOfType(attacker, ActingType.KILL).forEach((sequence, ids) -> {
                sequence.computeKillTypeImmersionDefault(attacker, event);
            });
        }
    }

    public static void handleLivingHurtEvent(LivingHurtEvent event) {
        if (event.getEntity() instanceof Player attacked) {
            // This follows the same order as the death handler, using HURT acting: victim
            // digestion, victim immersion, then the same two passes for the attacker.
            ActingUtils.getAllCurrentlyDigestionClassOfType(attacked, ActingType.HURT).forEach((sequence, ids) -> {
                sequence.computeHurtTypeDigestionDefault(attacked, event);
            });
        }
        if (event.getEntity() instanceof Player attacked) {
            ActingUtils.getAllCurrentlyImmersionClassOfType(attacked, ActingType.HURT).forEach((sequence, ids) -> {
                sequence.computeHurtTypeImmersionDefault(attacked, event);
            });
        }

        // A null source entity resolves to null and fails this pattern match, so environmental
        // damage only affects the victim.
        if (getTrueAttacker(event.getSource()) instanceof Player attacker) {
            ActingUtils.getAllCurrentlyDigestionClassOfType(attacker, ActingType.HURT).forEach((sequence, ids) -> {
                sequence.computeHurtTypeDigestionDefault(attacker, event);
            });
        }
        if (getTrueAttacker(event.getSource()) instanceof Player attacker) {
            ActingUtils.getAllCurrentlyImmersionClassOfType(attacker, ActingType.HURT).forEach((sequence, ids) -> {
                sequence.computeHurtTypeImmersionDefault(attacker, event);
            });
        }
    }

    private static Entity getTrueAttacker(DamageSource source) {
        // The result may be null when the damage has no source entity.
        Entity attacker = source.getEntity();
        // The projectile is unwrapped first, so a projectile fired by a clone resolves to its
        // owner and then to the clone's creator.
        if (attacker instanceof Projectile projectile && projectile.getOwner() != null) {
            attacker = projectile.getOwner();
        }
        if (attacker instanceof PlayerMobEntity pme && pme.getIsClone()) {
            // getCreator may return a non-player or null, in which case the handlers treat the hit
            // as having no player attacker.
            attacker = pme.getCreator();
        }
        return attacker;
    }

    /**
     * This is shared by every player and used only for the loss-of-control roll.
     */
    private static final Random RANDOM = new Random();
    /**
     * Above 75 immersion, sanity drains every 600 ticks. Above 85 it drains every 300 ticks.
     */
    private static final int SANITY_LOSS_IMMERSION_THRESHOLD = 75;
    private static final int SANITY_LOSS_FAST_IMMERSION_THRESHOLD = 85;
    private static final int SANITY_LOSS_INTERVAL_TICKS = 600;
    private static final int SANITY_LOSS_FAST_INTERVAL_TICKS = 300;
    /**
     * With no other change, immersion falls by 1 every 400 ticks, so going from 100 to 0 takes
     * 40000 ticks.
     */
    private static final int IMMERSION_DECAY_INTERVAL_TICKS = 400;
    private static final int IMMERSION_DECAY_AMOUNT = 1;

    /**
     * Loss-of-control rolls happen only at or below 20 sanity, once per 100 ticks, with at most a
     * 10 percent chance.
     */
    private static final int LOSS_OF_CONTROL_SANITY_THRESHOLD = 20;
    private static final int LOSS_OF_CONTROL_CHECK_INTERVAL_TICKS = 100;
    private static final int LOSS_OF_CONTROL_MAX_CHANCE_PERCENT = 10;

    private static final int SYNC_ACTING_DATA_INTERVAL_TICKS = 20;
    private static final double MENTOR_PROXIMITY_RADIUS = 16.0;
    /**
     * This is the value of a percentage in the same units as digestionPointsForPercent, where 100
     * is a full digestion.
     */
    public static final int MENTOR_PROXIMITY_DIGESTION_PERCENT = 150;

    public static void tickPassiveActing(Player player) {
        // current stays null when acting is disabled, so the sync below then sends the empty
        // packet.
        SequenceClass current = null;
        if (Configs.COMMON.actingAndRitualsEnabled.get()) {
            current = getCurrentSequence(player);
            if (current != null) {
                // Immersion is read once per tick, so both the sanity drain and the decay check
                // use the value from before this tick's decay.
                int immersion = getImmersionPercentage(player, current);
                // 1. Passive sanity loss from high immersion percentage
                if (immersion > SANITY_LOSS_IMMERSION_THRESHOLD) {
                    // The interval only shortens above 85; an immersion of exactly 85 still uses
                    // the 600-tick interval.
                    int interval = immersion > SANITY_LOSS_FAST_IMMERSION_THRESHOLD
                            ? SANITY_LOSS_FAST_INTERVAL_TICKS
                            : SANITY_LOSS_INTERVAL_TICKS;
                    // The timing follows the player's own tickCount, so different players drain on
                    // different ticks.
                    if (player.tickCount % interval == 0) {
                        // Example: immersion 90 gives 10 + 15 / 2 = 17 sanity every 300 ticks.
                        // Immersion 80 gives 10 + 2 = 12 every 600 ticks.
                        int drain = 10 + (immersion - SANITY_LOSS_IMMERSION_THRESHOLD) / 2;
                        SanityUtil.decreaseSanity(player, drain);
                    }
                }

                // 2. Natural immersion decay over time
                if (immersion > 0 && player.tickCount % IMMERSION_DECAY_INTERVAL_TICKS == 0) {
                    // Only the current sequence decays. Immersion stored for other sequences stays
                    // as it is.
                    removeImmersionPercentage(player, current, IMMERSION_DECAY_AMOUNT);
                }
            }
        }
        // The sync runs once a second whether or not acting is enabled, so the client is also told
        // when there is no current sequence.
        if (player.tickCount % SYNC_ACTING_DATA_INTERVAL_TICKS == 0) {
            syncActingData(player, current);
        }
        // 3. Loss of control chance: probabilistic trigger when sanity is critically low
        tickLossOfControlChance(player);
    }

    private static void syncActingData(Player player, SequenceClass current) {
        // Only server-side players are sent packets. A client-side Player does nothing here.
        if (player instanceof ServerPlayer serverPlayer) {
            if (current == null) {
                // A null sequence is sent as 0 digestion, 0 immersion and an empty name.
                net.prinovan.lotm.networking.LOTMNetworkHandler.sendToPlayer(
                        new net.prinovan.lotm.networking.packet.ClientActingDataS2C(0, 0, ""),
                        serverPlayer
                );
                return;
            }
            net.prinovan.lotm.networking.LOTMNetworkHandler.sendToPlayer(
                    new net.prinovan.lotm.networking.packet.ClientActingDataS2C(
                            getDigestionPercentage(player, current),
                            getImmersionPercentage(player, current),
                            current.getName()
                    ),
                    serverPlayer
            );
        }
    }

    private static void tickLossOfControlChance(Player player) {
        // This is gated by its own config flag, independent of actingAndRitualsEnabled.
        if (!Configs.COMMON.lossOfControlEnabled.get()) return;
        if (player.tickCount % LOSS_OF_CONTROL_CHECK_INTERVAL_TICKS != 0) return;
        int sanity = SanityUtil.getSanity(player);
        // The check passes at 20 or below, but at exactly 20 the chance works out to 0.
        if (sanity > LOSS_OF_CONTROL_SANITY_THRESHOLD) return;
        // Chance scales from 0% at threshold to LOSS_OF_CONTROL_MAX_CHANCE_PERCENT at 0 sanity
        int chance = (LOSS_OF_CONTROL_SANITY_THRESHOLD - sanity) * LOSS_OF_CONTROL_MAX_CHANCE_PERCENT / LOSS_OF_CONTROL_SANITY_THRESHOLD;
        // nextInt(100) yields 0..99, so a chance of 5 triggers on 5 of the 100 values. Example:
        // sanity 10 gives (20 - 10) * 10 / 20 = 5. Sanity 0 gives 10.
        if (RANDOM.nextInt(100) >= chance) return;
        net.prinovan.lotm.capabilities.acting_data.LossOfControlHandler.triggerFromSanityCollapse(player);
    }

    public static boolean currentlyHavePathway(LivingEntity entity, SequenceClass sequence) {
        // Non-players always return false.
        if (!(entity instanceof Player player)) {
            return false;
        }
        // The check is against the exact sequence object, not the pathway as a whole.
        return isCurrentSequence(player, sequence);
    }

    /**
     * Returns the sequence the player is currently on, derived from their
     * BeyonderHolder's pathway and sequence numbers.
     */
    public static SequenceClass getCurrentSequence(Player player) {
        // The holder's sequence number is used as an index into the pathway's sequence list.
        BeyonderHolder holder = BeyonderHolderAttacher.getHolderUnwrap(player);
        BeyonderClass currentPathway = holder.getCurrentClass();
        int currentSequenceId = holder.getSequence();
        // A missing pathway or an out-of-range index gives null. Every caller here treats null as
        // having no current sequence.
        if (currentPathway == null || currentSequenceId < 0 || currentSequenceId >= currentPathway.sequences().size()) {
            return null;
        }
        return currentPathway.sequences().get(currentSequenceId);
    }


    /**
     * Returns true if another Beyonder of the same pathway with a numerically lower
     * (more advanced) sequence than the given one is within {@code MENTOR_PROXIMITY_RADIUS} blocks.
     */
    public static boolean hasNearbyPathwayMentor(Player player, SequenceClass sequence) {
        BeyonderClass pathway = sequence.getPathway();
        int mySequence = sequence.getSequence();
        // Entities match when they are not the player, have the same pathway by reference, and
        // have a lower sequence number. Any one match is enough.
        List<LivingEntity> nearbyVisionGrantingEntities = BeyonderUtil.getEntitiesNearby(
                player,
                LivingEntity.class,
                MENTOR_PROXIMITY_RADIUS,
                (living) -> (living != player)
                        && (BeyonderUtil.getPathway(living) == pathway)
                        && (BeyonderUtil.getSequence(living) < mySequence)
        );
        return !nearbyVisionGrantingEntities.isEmpty();
    }

    public static boolean isCurrentSequence(Player player, SequenceClass sequence) {
        // This compares references, so it relies on each sequence existing as a single shared
        // instance.
        return getCurrentSequence(player) == sequence;
    }

    /**
     * Bundles every piece of acting data for one sequence into a snapshot.
     */
    public static SequenceActingSnapshot buildActingSnapshot(Player player, SequenceClass sequence) {
        // The digestion percentage is capped at 100, which matches the "/100" shown by
        // printSequenceActing.
        int digestion = getDigestionPercentage(player, sequence);
        int immersion = getImmersionPercentage(player, sequence);
        HashSet<Integer> unlockedDigestion = getUnlockedDigestionDescription(player, sequence);
        HashSet<Integer> unlockedImmersion = getUnlockedImmersionDescription(player, sequence);
        Map<Integer, net.prinovan.lotm.beyonder.api.ActingClass> digestionActing = sequence.getDigestionActing();
        Map<Integer, net.prinovan.lotm.beyonder.api.ActingClass> immersionActing = sequence.getImmersionActing();

        List<String> digestionDescriptions = new ArrayList<>();
        List<Boolean> digestionLocked = new ArrayList<>();
        // Keys are visited in ascending order through the TreeSet, so the description and lock
        // lists stay parallel and sorted. Example: keys {3,1,2} with {2} unlocked give ["???",
        // desc2, "???"] and [true, false, true].
        for (Integer key : new TreeSet<>(digestionActing.keySet())) {
            boolean locked = !unlockedDigestion.contains(key);
            digestionDescriptions.add(locked ? "???" : digestionActing.get(key).getDescription());
            digestionLocked.add(locked);
        }
        List<String> immersionDescriptions = new ArrayList<>();
        List<Boolean> immersionLocked = new ArrayList<>();
        for (Integer key : new TreeSet<>(immersionActing.keySet())) {
            boolean locked = !unlockedImmersion.contains(key);
            immersionDescriptions.add(locked ? "???" : immersionActing.get(key).getDescription());
            immersionLocked.add(locked);
        }

        // Ritual is defined by the NEXT sequence's getRitual()
        SequenceClass next = sequence.getSequenceAfter();
        // hasRitual requires both a following sequence and a ritual on it. When it is false, the
        // description is empty and fulfilled is false.
        boolean hasRitual = next != null && next.getRitual() != null;
        String ritualDescription = hasRitual ? next.getRitual().getDescription() : "";
        String ritualProgress = hasRitual ? next.getRitualProgress(player) : null;
        boolean ritualFulfilled = hasRitual && RitualUtils.ritualDone(player, next);
        return new SequenceActingSnapshot(
                digestion, immersion,
                digestionDescriptions, digestionLocked,
                immersionDescriptions, immersionLocked,
                hasRitual, ritualDescription, ritualProgress == null ? "" : ritualProgress, ritualFulfilled
        );
    }

    /**
     * Unlocks all acting descriptions for the player's current sequence,
     * prints them to the player, and returns true on success.
     */
    public static boolean unlockAndRevealCurrentActing(Player player) {
        SequenceClass current = getCurrentSequence(player);
        // The message goes to the player being checked.
        if (current == null) {
            player.sendSystemMessage(Component.literal(player.getName().getString() + " has no current sequence"));
            return false;
        }
        // Both unlocked sets are replaced with every defined id, and any ids outside the
        // definition are dropped. Printing comes afterwards so the snapshot shows everything
        // unlocked.
        setUnlockedDigestionDescription(player, current, new HashSet<>(current.getDigestionActing().keySet()));
        setUnlockedImmersionDescription(player, current, new HashSet<>(current.getImmersionActing().keySet()));
        printSequenceActing(player, current);
        return true;
    }

    /**
     * Wipes all acting progress data for the player's current sequence,
     * and clears the ritual tracking for the NEXT sequence (the one this sequence's
     * ritual unlocks access to).
     */
    public static boolean resetCurrentActingData(Player player) {
        SequenceClass current = getCurrentSequence(player);
        // With no current sequence, nothing is changed and false is returned.
        if (current == null) return false;

        // Clear all digestion/immersion progress for this sequence
        setDigestionPoints(player, current, 0);
        setImmersionPercentage(player, current, 0);
        setUnlockedDigestionDescription(player, current, new HashSet<>());
        setUnlockedImmersionDescription(player, current, new HashSet<>());
        current.resetActingProgressKeys(player);

        // Then clear the ritual tracking for the NEXT sequence so all rituals must be redone
        SequenceClass next = current.getSequenceAfter();
        if (next != null && next.getRitual() != null) {
            // Only the next sequence's ritual tracking is cleared. The digestion and immersion of
            // other sequences are left untouched.
            RitualUtils.removeRitual(player, next, false);
        }

        return true;
    }

    /**
     * Pretty-prints one sequence's digestion, immersion, and ritual data to a player.
     */
    private static void printSequenceActing(Player player, SequenceClass sequence) {
        // All numbers and lock flags come from one snapshot, so the printout matches what
        // buildActingSnapshot reports.
        SequenceActingSnapshot snapshot = buildActingSnapshot(player, sequence);
        player.sendSystemMessage(Component.literal("========================="));
        player.sendSystemMessage(Component.literal(sequence.getName()));
        player.sendSystemMessage(Component.literal(""));
        player.sendSystemMessage(Component.literal("Digestion: " + snapshot.digestion + "/" + 100));
        player.sendSystemMessage(Component.literal("Immersion: " + snapshot.immersion + "/" + 100));
        player.sendSystemMessage(Component.literal(""));
        player.sendSystemMessage(Component.literal("Digestion description:"));
        player.sendSystemMessage(Component.literal(""));
        for (String desc : snapshot.digestionDescriptions) {
            player.sendSystemMessage(Component.literal("- " + desc));
        }
        player.sendSystemMessage(Component.literal(""));
        player.sendSystemMessage(Component.literal("Immersion description:"));
        player.sendSystemMessage(Component.literal(""));
        for (String desc : snapshot.immersionDescriptions) {
            player.sendSystemMessage(Component.literal("- " + desc));
        }
        if (snapshot.hasRitual) {
            // hasRitual already required getSequenceAfter to be non-null, so next can be
            // dereferenced here.
            SequenceClass next = sequence.getSequenceAfter();
            player.sendSystemMessage(Component.literal(""));
            player.sendSystemMessage(Component.literal("Ritual to advance to " + next.getName() + ":"));
            player.sendSystemMessage(Component.literal("- " + snapshot.ritualDescription));
            // The progress line is left out when the sequence reported none.
            if (!snapshot.ritualProgress.isEmpty()) {
                player.sendSystemMessage(Component.literal("Progress: " + snapshot.ritualProgress)
                        .withStyle(net.minecraft.ChatFormatting.AQUA));
            }
            player.sendSystemMessage(Component.literal(snapshot.ritualFulfilled ? "Fulfilled: YES" : "Fulfilled: NO")
                    .withStyle(snapshot.ritualFulfilled
                            ? net.minecraft.ChatFormatting.GREEN
                            : net.minecraft.ChatFormatting.RED));
        }
        player.sendSystemMessage(Component.literal("========================="));
    }

}
