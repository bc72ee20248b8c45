/*
 * Defines the sequence-4 Warrior step between Guardian and Silver Knight, whose digestion comes
 * from killing demons (evil-pathway Beyonders or purifiable entities) and whose immersion rewards
 * hunting without pause. Kill events pass through preyKilledBy, which keeps only demons the player
 * killed, and each acting rule turns such a kill into fractional progress stored in the player's
 * persistent NBT under its own key. The tracking rule reads only what tickSightings has recorded
 * while the Eye is open. The avenging rule reads victim records that trackPreying writes onto
 * demons when they hurt someone. resetActingProgressKeys clears the player-side keys.
 */
package net.prinovan.lotm.beyonder.pathway.warrior;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.npc.AbstractVillager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.prinovan.lotm.beyonder.api.ActingClass;
import net.prinovan.lotm.beyonder.api.RitualClass;
import net.prinovan.lotm.beyonder.pathway.SequenceClass;
import net.prinovan.lotm.capabilities.acting_data.ActingUtils;
import net.prinovan.lotm.entity.Mobs.PlayerMobEntity;
import net.prinovan.lotm.events.LivingHurtEvent;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.SequenceInit;
import net.prinovan.lotm.util.AllyInformation.PlayerAllyData;
import net.prinovan.lotm.util.BeyonderUtil;

public class DemonHunterSequence extends SequenceClass {
    private static final Supplier<SequenceClass> sequenceBefore;
    private static final Supplier<SequenceClass> sequenceAfter;
    /**
     * Rule numbers for the acting maps; the maps in the static block use the same numbers as
     * literals.
     */
    private static final int SLEW_A_GREAT_DEMON = 0;
    private static final int HUNTED_LESSER_DEMONS = 1;
    private static final int TRACKED_PREY = 2;
    private static final int AVENGED_THE_HUNTED = 3;
    private static final int SAW_DEMONS_EVERYWHERE = 4;
    private static final int NEVER_CLOSED_THE_EYE = 5;
    private static final String SLEW_A_GREAT_DEMON_TAG = "LOTMDemonHunterGreatProgress";
    private static final String HUNTED_LESSER_DEMONS_TAG = "LOTMDemonHunterLesserProgress";
    private static final String TRACKED_PREY_TAG = "LOTMDemonHunterTrackedProgress";
    private static final String AVENGED_THE_HUNTED_TAG = "LOTMDemonHunterAvengedProgress";
    private static final String NEVER_CLOSED_THE_EYE_STREAK_TAG = "LOTMDemonHunterEyeStreak";
    private static final String SIGHTINGS_TAG = "LOTMDemonHunterSightings";
    /**
     * These three keys are written on the demon's persistent data, not the player's, so they are
     * not cleared by resetActingProgressKeys.
     */
    private static final String PREYED_ON_TAG = "LOTMDemonHunterPreyedOn";
    private static final String PREYED_TICK_TAG = "LOTMDemonHunterPreyedTick";
    private static final String PREYED_INNOCENT_TAG = "LOTMDemonHunterPreyedInnocent";
    private static final Map<Integer, ActingClass> digestionActing;
    private static final Map<Integer, ActingClass> immersionActing;
    private static final RitualClass ritual;

    public DemonHunterSequence() {
        super("demonHunterSequence", 4, BeyonderClassInit.WARRIOR::get, "Demon Hunter", sequenceBefore, sequenceAfter, digestionActing, immersionActing, ritual);
    }

    /**
     * Runs the default kill digestion first, then triggers overflow only for demons weaker than
     * sequence 4; higher sequence numbers are weaker here, so a sequence 5 to 9 demon qualifies.
     */
    public void computeKillTypeDigestionDefault(Player player, LivingDeathEvent event) {
        super.computeKillTypeDigestionDefault(player, event);
        LivingEntity prey = preyKilledBy(player, event);
        if (prey != null && BeyonderUtil.getSequence(prey) > 4) {
            this.triggerDigestionOverflow(player, 1, 40, 1200, event);
        }

    }

    /**
     * Feeds immersion rule 5 with no event; that rule reads the Eye flag itself rather than using
     * an event.
     */
    public void computeEyeStreak(Player player) {
        this.triggerImmersion(player, 5, null);
    }

    /**
     * The ritual predicate decides on each death event and finishRitual runs only when it passes.
     */
    public void computeKillTypeRitualDefault(Player player, LivingDeathEvent event) {
        if (ritual.compute(player, event)) {
            this.finishRitual(player);
        }

    }

    /**
     * Clears each player-side progress key, including stored sightings, so a reset also forgets
     * demons seen before it.
     */
    public void resetActingProgressKeys(Player player) {
        super.resetActingProgressKeys(player);
        CompoundTag tag = player.getPersistentData();
        tag.remove("LOTMDemonHunterGreatProgress");
        tag.remove("LOTMDemonHunterLesserProgress");
        tag.remove("LOTMDemonHunterTrackedProgress");
        tag.remove("LOTMDemonHunterAvengedProgress");
        tag.remove("LOTMDemonHunterSightings");
        tag.remove("LOTMDemonHunterEyeStreak");
    }

    public static boolean isDemon(LivingEntity entity) {
        // Because && binds tighter than ||, any purifiable entity counts as a demon even when it
        // is not an evil-pathway Beyonder.
        return BeyonderUtil.isBeyonder(entity) && BeyonderUtil.isEvilPathway(entity) || BeyonderUtil.isPurifiable(entity);
    }

    private static LivingEntity preyKilledBy(Player player, Object e) {
        if (!(e instanceof LivingDeathEvent death)) {
            return null;
        } else {
            LivingEntity prey = death.getEntity();
            // Returns null unless the player dealt the killing blow and the victim is neither the
            // player nor an ally and is a demon.
            return death.getSource().getEntity() != player ? null : (prey != player && !BeyonderUtil.areAllies(player, prey) && isDemon(prey) ? prey : null);
        }
    }

    /**
     * Maps sequence to progress points out of 10000, so a sequence 7 demon adds 50/10000 and a
     * sequence 3 adds half; any value outside 3 to 9, including 0 to 2, yields the full 10000.
     */
    private static int demonWorth(LivingEntity prey) {
        int worth;
        switch(BeyonderUtil.getSequence(prey)) {
            case 3 -> worth = 5000;
            case 4 -> worth = 2000;
            case 5 -> worth = 400;
            case 6 -> worth = 150;
            case 7 -> worth = 50;
            case 8 -> worth = 15;
            case 9 -> worth = 5;
            default -> worth = 10000;
        }

        return worth;
    }

    public void tickSightings(Player player) {
        if (ActingUtils.isCurrentSequence(player, this)) {
            CompoundTag tag = player.getPersistentData();
            CompoundTag sightings = tag.getCompound("LOTMDemonHunterSightings");
            long now = player.level().getGameTime();
            // Drops sightings older than 12000 ticks; the keys are collected with toList first so
            // the compound is not modified while its key set is being streamed.
            sightings.getAllKeys().stream().filter((key) -> now - sightings.getCompound(key).getLong("tick") > 12000L).toList().forEach(sightings::remove);
            // Pruning runs every call, but new sightings are only recorded while the player's Eye
            // flag is set.
            if (tag.getBoolean("demonHuntingEye")) {
                List<LivingEntity> demons = BeyonderUtil.getEntitiesNearby(player, LivingEntity.class, (double)100.0F, (living) -> {
                    return living != player && living.isAlive() && isDemon(living) && !BeyonderUtil.areAllies(player, living);
                });
                Iterator<LivingEntity> demonIterator = demons.iterator();

                while(demonIterator.hasNext()) {
                    LivingEntity demon = demonIterator.next();
                    // Caps stored sightings at 64; once full, further demons in range are ignored
                    // until old entries expire.
                    if (sightings.size() >= 64) {
                        break;
                    }

                    String key = demon.getStringUUID();
                    // An existing entry is never overwritten, so the tick and position always
                    // describe the first sighting.
                    if (!sightings.contains(key)) {
                        CompoundTag sighting = new CompoundTag();
                        sighting.putLong("tick", now);
                        sighting.putDouble("x", demon.getX());
                        sighting.putDouble("y", demon.getY());
                        sighting.putDouble("z", demon.getZ());
                        sightings.put(key, sighting);
                    }
                }
            }

            // getCompound returns a detached empty tag when the key is absent, so the result is
            // written back; an empty set is removed instead of storing an empty compound.
            if (sightings.isEmpty()) {
                tag.remove("LOTMDemonHunterSightings");
            } else {
                tag.put("LOTMDemonHunterSightings", sightings);
            }
        }

    }

    /**
     * Treats a kill as tracked when the demon was first seen at least 1200 ticks earlier or has
     * moved at least 50 blocks since; for example, seen 300 ticks ago but now 60 blocks away
     * counts.
     */
    private static boolean wasTracked(Player player, LivingEntity prey) {
        CompoundTag sightings = player.getPersistentData().getCompound("LOTMDemonHunterSightings");
        if (!sightings.contains(prey.getStringUUID())) {
            return false;
        } else {
            CompoundTag sighting = sightings.getCompound(prey.getStringUUID());
            // The sighting is consumed before the check, so even a kill that does not qualify
            // clears it.
            sightings.remove(prey.getStringUUID());
            long elapsed = player.level().getGameTime() - sighting.getLong("tick");
            double distance = prey.position().distanceTo(new Vec3(sighting.getDouble("x"), sighting.getDouble("y"), sighting.getDouble("z")));
            return elapsed >= 1200L || distance >= (double)50.0F;
        }
    }

    /**
     * On each hit a demon deals to a non-demon, the demon's record is overwritten with that latest
     * victim, the time, and whether the victim is a villager, player or player mob.
     */
    public static void trackPreying(LivingHurtEvent event) {
        if (event.getSource().getEntity() instanceof LivingEntity demon) {
            LivingEntity victim = event.getEntity();
            if (demon != victim && isDemon(demon) && !isDemon(victim)) {
                CompoundTag tag = demon.getPersistentData();
                tag.putString("LOTMDemonHunterPreyedOn", victim.getStringUUID());
                tag.putLong("LOTMDemonHunterPreyedTick", demon.level().getGameTime());
                tag.putBoolean("LOTMDemonHunterPreyedInnocent", victim instanceof AbstractVillager || victim instanceof Player || victim instanceof PlayerMobEntity);
            }
        }
    }

    /**
     * Counts only if the demon's last recorded hit was within 600 ticks; a demon that hurt the
     * hunter themselves gives no credit.
     */
    private static boolean hasHurtSomeoneToAvenge(Player player, LivingEntity prey) {
        CompoundTag tag = prey.getPersistentData();
        if (tag.contains("LOTMDemonHunterPreyedOn") && player.level().getGameTime() - tag.getLong("LOTMDemonHunterPreyedTick") <= 600L) {
            String victim = tag.getString("LOTMDemonHunterPreyedOn");
            if (victim.equals(player.getStringUUID())) {
                return false;
            } else if (tag.getBoolean("LOTMDemonHunterPreyedInnocent")) {
                return true;
            } else {
                // Non-innocent victims must be allies of the player, either by the saved ally list
                // or, when the victim entity is loaded, by BeyonderUtil.areAllies; outside a
                // server level this is always false.
                return player.level() instanceof ServerLevel level ? PlayerAllyData.get(level).areAllies(player.getUUID(), UUID.fromString(victim)) || level.getEntity(UUID.fromString(victim)) instanceof LivingEntity alive && BeyonderUtil.areAllies(player, alive) : false;
            }
        } else {
            return false;
        }
    }

    static {
        sequenceBefore = () -> SequenceInit.GUARDIAN;
        sequenceAfter = () -> SequenceInit.SILVER_KNIGHT;
        // Each digestion rule accumulates demonWorth against 10000 in its own key, so the rules
        // progress independently from the same kill.
        digestionActing = Map.of(
                0, ActingClass.kill("Slay a great demon.", (player, e) -> {
                    LivingEntity prey = preyKilledBy(player, e);
                    // Only demons of sequence 4 or stronger count here; for example, a sequence 4
                    // kill adds 2000/10000.
                    return (prey != null && BeyonderUtil.getSequence(prey) <= 4L) ? ActingClass.fractionalGain(player, "LOTMDemonHunterGreatProgress", SequenceInit.DEMON_HUNTER, demonWorth(prey), 10000) : 0;
                }),
                1, ActingClass.custom("Hunt down the lesser demons too.", (player, e) ->
                        e instanceof LivingDeathEvent event ? ActingClass.fractionalGain(player, "LOTMDemonHunterLesserProgress", SequenceInit.DEMON_HUNTER, demonWorth(event.getEntity()), 10000) : 0),
                2, ActingClass.kill("Track a demon down rather than let it come to you.", (player, e) -> {
                    LivingEntity prey = preyKilledBy(player, e);
                    // wasTracked removes the sighting, so the same demon cannot be counted as
                    // tracked twice from one sighting.
                    return (prey != null && wasTracked(player, prey)) ? ActingClass.fractionalGain(player, "LOTMDemonHunterTrackedProgress", SequenceInit.DEMON_HUNTER, demonWorth(prey), 10000) : 0;
                }),
                3, ActingClass.kill("Avenge those a demon has hurt.", (player, e) -> {
                    LivingEntity prey = preyKilledBy(player, e);
                    return (prey != null && hasHurtSomeoneToAvenge(player, prey)) ? ActingClass.fractionalGain(player, "LOTMDemonHunterAvengedProgress", SequenceInit.DEMON_HUNTER, demonWorth(prey), 10000) : 0;
                })
        );
        // Rule 1 returns a constant 1 whatever event it is given.
        immersionActing = Map.of(
                1, ActingClass.custom("Cull the lesser demons without end, until the hunt is all you are.", (player, e) -> 1),
                4, ActingClass.kill("See demons in everyone, and hunt them as such.", (player, e) -> {
                    // Rule 4 scores 2 only for kills the player made of a non-demon, non-allied
                    // person.
                    if (!(e instanceof LivingDeathEvent event)) {
                        return 0;
                    } else if (event.getSource().getEntity() != player) {
                        return 0;
                    } else {
                        LivingEntity victim = event.getEntity();
                        if (victim != player && !isDemon(victim) && !BeyonderUtil.areAllies(player, victim)) {
                            // A person here is any player, villager or Beyonder, so non-demon
                            // Beyonders of other pathways count too.
                            boolean person = victim instanceof Player || victim instanceof AbstractVillager || BeyonderUtil.isBeyonder(victim);
                            return person ? 2 : 0;
                        } else {
                            return 0;
                        }
                    }
                }),
                5, ActingClass.timedState("Never close the Eye of Demon Hunting.", "LOTMDemonHunterEyeStreak", 20, 2, (player) -> {
                    return player.getPersistentData().getBoolean("demonHuntingEye");
                })
        );
        // The ritual looks only at the dying entity, not at the damage source, and excludes the
        // player and allies before requiring a demon of sequence 4 or lower.
        ritual = RitualClass.kill("Slay a Sequence 4 or stronger Beyonder of an evil pathway, or a purifiable entity of that strength.", false, (player, e) -> {
            if (!(e instanceof LivingDeathEvent event)) {
                return false;
            } else {
                LivingEntity prey = event.getEntity();
                return prey != player && !BeyonderUtil.areAllies(player, prey) ? BeyonderUtil.getSequence(prey) <= 4L && isDemon(prey) : false;
            }
        });
    }
}
