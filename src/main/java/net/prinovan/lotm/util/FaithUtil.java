/*
 * Tracks, in the persistent NBT of each eligible NPC, a faith, a devotion clamped to 0..100 and a
 * per-entity likeness map clamped to -100..100, and turns what those NPCs witness into accumulated
 * faith for players and non-clone PlayerMobEntities. Event entry points collect witnesses within
 * 24 blocks that have line of sight, shift their likeness by category tables, and call awardFaith,
 * which multiplies a config base by the spirituality scale, the sequence tier, likeness and
 * devotion. Enough positive likeness can convert an NPC to the actor's pathway faith, and after a
 * kill the most devoted witness may preach its faith to the others.
 */
package net.prinovan.lotm.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.monster.AbstractSkeleton;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.npc.AbstractVillager;
import net.minecraft.world.entity.npc.Npc;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.raid.Raider;
import net.neoforged.neoforge.event.entity.living.LivingChangeTargetEvent;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.TradeWithVillagerEvent;
import net.prinovan.lotm.beyonder.api.BeyonderClass;
import net.prinovan.lotm.beyonder.api.Faith;
import net.prinovan.lotm.caps.BeyonderHolder;
import net.prinovan.lotm.caps.BeyonderHolderAttacher;
import net.prinovan.lotm.client.Configs;
import net.prinovan.lotm.entity.Mobs.MobTypes.LOTMob;
import net.prinovan.lotm.entity.Mobs.PlayerMobEntity;
import net.prinovan.lotm.networking.LOTMNetworkHandler;
import net.prinovan.lotm.networking.packet.ClientFaithDataS2C;
import net.prinovan.lotm.world.worlddata.Sequence0Data;

/**
 * The faith subsystem: NPC faith, devotion and likeness toward other entities, and the
 * accumulated faith that witnessing NPCs grant to players and PlayerMobEntities.
 *
 * NPC data lives in the NPC's persistent NBT; nearby faiths are sent to players via
 * {@link net.prinovan.lotm.networking.packet.ClientFaithDataS2C}.
 */
public class FaithUtil {

    public enum NpcCategory {
        VILLAGER, ILLAGER, ZOMBIE, SKELETON, ANIMAL, PLAYER_MOB, OTHER
    }

    /**
     * The first matching check wins, so the order sets priority: a PlayerMobEntity is PLAYER_MOB
     * even if it also matches a later type. Anything unmatched is OTHER, and the kill table scores
     * an OTHER victim as 0.
     */
    public static NpcCategory categorize(LivingEntity entity) {
        if (entity instanceof PlayerMobEntity) return NpcCategory.PLAYER_MOB;
        if (entity instanceof Zombie) return NpcCategory.ZOMBIE;
        if (entity instanceof AbstractSkeleton) return NpcCategory.SKELETON;
        if (entity instanceof Raider) return NpcCategory.ILLAGER;
        if (entity instanceof Npc) return NpcCategory.VILLAGER;
        if (entity instanceof Animal) return NpcCategory.ANIMAL;
        return NpcCategory.OTHER;
    }

    /** NPCs that participate in faith: ambient townspeople and non-clone PlayerMobEntities. */
    public static boolean isFaithEligibleNpc(Entity entity) {
        // LOTMob instances are rejected before any other test, and PlayerMobEntity clones are also
        // rejected; anything else qualifies only if it is an Npc.
        if (entity instanceof LOTMob) return false;
        if (entity instanceof PlayerMobEntity playerMob) return !playerMob.getIsClone();
        return entity instanceof Npc;
    }

    // ---------- faith / devotion ----------

    public static Faith getFaith(LivingEntity entity) {
        // Players never hold an NPC faith. A PlayerMobEntity keeps its faith on itself, and every
        // other entity reads the "lotmFaith" tag that setFaith writes.
        if (entity instanceof Player) return Faith.NONE;
        if (entity instanceof PlayerMobEntity playerMob) return playerMob.getFaith();
        return Faith.byPathwayName(entity.getPersistentData().getString("lotmFaith"));
    }

    public static void setFaith(LivingEntity entity, Faith faith) {
        // A no-op for players, which matches getFaith always reporting NONE for them.
        if (entity instanceof Player) return;
        if (entity instanceof PlayerMobEntity playerMob) playerMob.setFaith(faith);
        else entity.getPersistentData().putString("lotmFaith", faith.getPathwayName());
    }

    /** Assigns faith + devotion to eligible NPCs on world join. Never overwrites existing values. */
    public static void assignFaithOnJoin(LivingEntity entity) {
        if (!Configs.COMMON.faithEnabled.get()) return;
        if (!isFaithEligibleNpc(entity)) return;
        BeyonderClass pathway = BeyonderUtil.getPathway(entity);
        // Only NONE is replaced, so a faith gained earlier by conversion or spreading survives
        // rejoining the world.
        if (getFaith(entity) == Faith.NONE) {
            // Beyonders follow their own pathway; everyone else gets a random faith.
            Faith faith = pathway != null ? Faith.fromPathway(pathway) : Faith.random(entity.getRandom());
            setFaith(entity, faith);
        }
        // This tests for the key rather than the value, so a stored devotion of 0 is kept.
        if (!entity.getPersistentData().contains("lotmDevotion")) {
            // Beyonders start fully devoted at 80; everyone else gets 10 + nextInt(41), which is
            // 10..50 inclusive.
            int devotion = pathway != null ? 80 : 10 + entity.getRandom().nextInt(41);
            setDevotion(entity, devotion);
        }
    }

    public static int getDevotion(LivingEntity entity) {
        // The clamp on read keeps hand-edited NBT within 0..100, and an absent tag reads as 0.
        return Mth.clamp(entity.getPersistentData().getInt("lotmDevotion"), 0, 100);
    }

    public static void setDevotion(LivingEntity entity, int devotion) {
        entity.getPersistentData().putInt("lotmDevotion", Mth.clamp(devotion, 0, 100));
    }

    public static void addDevotion(LivingEntity entity, int delta) {
        // The sum is clamped by setDevotion, e.g. 95 + 10 is stored as 100 and 3 - 10 as 0.
        setDevotion(entity, getDevotion(entity) + delta);
    }

    // ---------- likeness ----------

    public static int getLikeness(LivingEntity npc, LivingEntity toward) {
        // Both a null target and an entity with no entry read as neutral 0.
        if (toward == null) return 0;
        return npc.getPersistentData().getCompound("lotmLikeness").getInt(toward.getStringUUID());
    }

    /**
     * Likeness is a map from UUID string to value, clamped to -100..100, holding at most 8
     * entries. A value of 0 deletes the entry instead of storing it.
     */
    public static void setLikeness(LivingEntity npc, UUID toward, int value) {
        CompoundTag root = npc.getPersistentData();
        CompoundTag likeness = root.getCompound("lotmLikeness");
        int clamped = Mth.clamp(value, -100, 100);
        String key = toward.toString();
        if (clamped == 0) likeness.remove(key);
        else {
            // Eviction happens only when a new key arrives while 8 are already stored; updating an
            // existing key never evicts. Example: with the values 40, -5, 70 and five others of
            // magnitude 10 or more, the -5 entry is removed. Because the comparison is strict, the
            // first of several equally weak entries goes.
            if (!likeness.contains(key) && likeness.getAllKeys().size() >= 8) {
                // Evict the weakest (smallest absolute) entry to make room.
                String weakest = null;
                int weakestStrength = Integer.MAX_VALUE;
                for (String k : likeness.getAllKeys()) {
                    int strength = Math.abs(likeness.getInt(k));
                    if (strength < weakestStrength) {
                        weakestStrength = strength;
                        weakest = k;
                    }
                }
                if (weakest != null) likeness.remove(weakest);
            }
            likeness.putInt(key, clamped);
        }
        // The put re-attaches the map, which matters when the tag was absent and getCompound
        // handed back a fresh detached tag; an empty map drops the whole tag.
        if (likeness.isEmpty()) root.remove("lotmLikeness");
        else root.put("lotmLikeness", likeness);
    }

    public static void addLikeness(LivingEntity npc, LivingEntity toward, int delta) {
        // toward must be non-null here because its UUID is read. Only gains can trigger a
        // conversion.
        if (delta == 0) return;
        setLikeness(npc, toward.getUUID(), getLikeness(npc, toward) + delta);
        if (delta > 0) maybeConvertByInfluence(npc, toward);
    }

    private static void maybeConvertByInfluence(LivingEntity npc, LivingEntity toward) {
        // Conversion needs likeness at or above the configured threshold, a target whose pathway
        // maps to a faith other than NONE, and a faith different from the NPC's current one.
        if (getLikeness(npc, toward) < Configs.COMMON.faithConversionLikeness.get()) return;
        Faith love = Faith.fromPathway(BeyonderUtil.getPathway(toward));
        if (love == Faith.NONE || getFaith(npc) == love) return;
        BeyonderClass owned = BeyonderUtil.getPathway(npc);
        // A beyonder NPC converts only if its sequence is above 2 and its own pathway is allowed
        // for the new faith.
        if (owned != null && (BeyonderUtil.getSequence(npc) <= 2
                || !BeyonderUtil.isPathwayAllowedForFaith(love, owned))) return;
        setFaith(npc, love);
        // Converts start with devotion of at least 40, and a higher existing devotion is kept.
        setDevotion(npc, Math.max(getDevotion(npc), 40));
    }

    // ---------- accumulated faith ----------

    public static double getAccumulatedFaith(LivingEntity entity) {
        // Players keep accumulated faith in their beyonder holder and PlayerMobEntities in their
        // own field; every other entity reads 0, and the setters below ignore it.
        if (entity instanceof Player player) return BeyonderHolderAttacher.getHolderUnwrap(player).getFaith();
        if (entity instanceof PlayerMobEntity playerMob) return playerMob.getAccumulatedFaith();
        return 0;
    }

    public static void setAccumulatedFaith(LivingEntity entity, double value) {
        if (entity instanceof Player player) BeyonderHolderAttacher.getHolderUnwrap(player).setFaith(value);
        else if (entity instanceof PlayerMobEntity playerMob) playerMob.setAccumulatedFaith(value);
    }

    public static void addAccumulatedFaith(LivingEntity entity, double amount) {
        if (entity instanceof Player player) BeyonderHolderAttacher.getHolderUnwrap(player).addFaith(amount);
        else if (entity instanceof PlayerMobEntity playerMob) playerMob.addAccumulatedFaith(amount);
    }

    private static boolean isFaithActor(LivingEntity entity) {
        // Only players and non-clone PlayerMobEntities can earn faith or drive likeness changes.
        if (entity instanceof Player) return true;
        return entity instanceof PlayerMobEntity playerMob && !playerMob.getIsClone();
    }

    /** Faith-eligible NPCs within 24 blocks that have line of sight to the actor. */
    public static List<LivingEntity> getWitnesses(LivingEntity actor) {
        List<LivingEntity> witnesses = new ArrayList<>();
        // Excludes the actor itself, dead entities, ineligible NPCs and any candidate without line
        // of sight to the actor.
        for (LivingEntity candidate : BeyonderUtil.getEntitiesNearby(actor, LivingEntity.class, 24.0)) {
            if (candidate == actor || !candidate.isAlive()) continue;
            if (!isFaithEligibleNpc(candidate)) continue;
            if (!candidate.hasLineOfSight(actor)) continue;
            witnesses.add(candidate);
        }
        return witnesses;
    }

    /** Sends the faiths of nearby NPCs to a beyonder player of sequence 3 or higher. */
    public static void syncFaithIcons(ServerPlayer player) {
        if (!Configs.COMMON.faithEnabled.get()) return;
        BeyonderHolder holder = BeyonderHolderAttacher.getHolderUnwrap(player);
        // Lower numbers are stronger sequences, so only beyonders at sequence 3 or lower receive
        // the icons.
        if (holder.getCurrentClass() == null || holder.getSequence() > 3) return;
        Map<Integer, Faith> faiths = new HashMap<>();
        for (LivingEntity entity : BeyonderUtil.getEntitiesNearby(player, LivingEntity.class, 24.0)) {
            if (!entity.isAlive() || !isFaithEligibleNpc(entity)) continue;
            Faith faith = getFaith(entity);
            // Entity ids map to faiths, and NONE is left out. The packet is sent even when the map
            // is empty.
            if (faith != Faith.NONE) faiths.put(entity.getId(), faith);
        }
        LOTMNetworkHandler.sendToPlayer(new ClientFaithDataS2C(faiths), player);
    }

    // ---------- cascades ----------

    /** Likeness change for a witness of one category seeing a victim of another category killed. */
    private static int likenessDeltaForKill(NpcCategory witness, NpcCategory victim) {
        // Rows are keyed by victim and columns by witness. Example: a villager seeing a villager
        // killed loses 20 likeness for the killer, while an illager seeing the same kill gains 10.
        return switch (victim) {
            case VILLAGER -> switch (witness) {
                case VILLAGER -> -20;
                case ILLAGER -> 10;
                case ZOMBIE -> 8;
                case SKELETON -> 5;
                case ANIMAL -> -2;
                default -> 0;
            };
            case ILLAGER -> switch (witness) {
                case VILLAGER -> 15;
                case ILLAGER -> -20;
                default -> 0;
            };
            case ZOMBIE, SKELETON -> switch (witness) {
                case VILLAGER -> 10;
                // Undead punish the killing of their own kind harder: a zombie seeing a zombie
                // killed gives -15, and a zombie seeing a skeleton killed gives -8.
                case ZOMBIE, SKELETON -> witness == victim ? -15 : -8;
                case ANIMAL -> 2;
                default -> 0;
            };
            case ANIMAL -> witness == NpcCategory.VILLAGER ? -2 : (witness == NpcCategory.ANIMAL ? -10 : 0);
            default -> 0;
        };
    }

    /**
     * Faith multiplier for actors of sequence 0-2, reduced for each higher sequence of their
     * pathway that is already held; 0 for everyone else.
     */
    private static double sequenceTier(LivingEntity actor) {
        BeyonderClass pathway = BeyonderUtil.getPathway(actor);
        int sequence = BeyonderUtil.getSequence(actor);
        // Only sequences 0..2 earn faith at all.
        if (pathway == null || sequence < 0 || sequence > 2) return 0;
        MinecraftServer server = actor.getServer();
        int occupied = 0;
        if (server != null) {
            Sequence0Data data = Sequence0Data.get(server);
            // Counts how many of the stronger sequences below the actor's on its pathway already
            // have a holder. Example: for a sequence 2 actor where sequence 0 is held and sequence
            // 1 is not, occupied is 1 and the tier is 0.1. A sequence 0 actor skips the loop and
            // gets 1.0, as does any actor with no server.
            for (int s = 0; s < sequence; s++) if (data.countSequenceHolders(pathway, s) > 0) occupied++;
        }
        return occupied == 0 ? 1.0 : (occupied == 1 ? 0.1 : 0.02);
    }

    /** Witnesses of an ability use grant faith to the caster, scaled by the spirituality spent. */
    public static void onWitnessedAbility(LivingEntity caster, int spirituality) {
        if (!Configs.COMMON.faithEnabled.get()) return;
        if (caster.level().isClientSide() || !isFaithActor(caster)) return;
        // Example: spending 50 spirituality gives a scale of 0.5, and spending 450 is capped at
        // 3.0.
        double scale = Math.min(3.0, spirituality / 100.0);
        if (scale <= 0) return;
        // This early check skips the witness scan for actors who could never gain faith;
        // awardFaith still re-checks per witness.
        if (sequenceTier(caster) <= 0) return;
        for (LivingEntity witness : getWitnesses(caster)) awardFaith(caster, witness, scale);
    }

    /** A witness sharing the actor's pathway faith gains devotion and channels faith to the actor. */
    private static void awardFaith(LivingEntity actor, LivingEntity witness, double scale) {
        Faith witnessFaith = getFaith(witness);
        // The witness must already hold the faith of the actor's exact pathway; this does not
        // depend on likeness.
        if (witnessFaith == Faith.NONE || witnessFaith.getPathway() != BeyonderUtil.getPathway(actor)) return;
        // Devotion deepens merely by watching one of your own, even when no faith is earned.
        addDevotion(witness, scale >= 1.0 ? 3 : 1);
        double tier = sequenceTier(actor);
        if (tier <= 0) return;
        // With the players-only option, PlayerMobEntities get nothing, but the witness has already
        // gained devotion above.
        if (actor instanceof PlayerMobEntity && Configs.COMMON.faithPlayersOnly.get()) return;
        // Negative likeness contributes 0. Example: a base B with scale 1, tier 1, likeness 50 and
        // devotion 80 yields B * 0.5 * 0.8 = 0.4B.
        double amount = Configs.COMMON.faithActionBase.get() * scale * tier
                * Math.max(0, getLikeness(witness, actor)) / 100.0
                * getDevotion(witness) / 100.0;
        if (amount > 0) addAccumulatedFaith(actor, amount);
    }

    /** Witnessed lethal blow. */
    public static void onWitnessedKill(LivingDeathEvent event, LivingEntity attacker) {
        if (!Configs.COMMON.faithEnabled.get()) return;
        if (attacker.level().isClientSide() || !isFaithActor(attacker)) return;
        LivingEntity victim = event.getEntity();
        List<LivingEntity> witnesses = getWitnesses(attacker);
        // Dropping the victim keeps it from reacting to its own death and from being picked as
        // preacher or spread target.
        witnesses.remove(victim);
        NpcCategory victimCategory = categorize(victim);
        for (LivingEntity witness : witnesses) {
            int delta = likenessDeltaForKill(categorize(witness), victimCategory);
            // A victim that was targeting this witness makes the kill a rescue: +15 likeness, and
            // a faith scale of 10 instead of 1. This scale is not capped at 3 the way ability use
            // is.
            boolean defending = victim instanceof Mob mob && mob.getTarget() == witness;
            if (defending) delta += 15;
            // Likeness is updated before awardFaith, so the rescue bonus already counts toward the
            // faith earned.
            addLikeness(witness, attacker, delta);
            awardFaith(attacker, witness, defending ? 10 : 1);
        }
        // Spreading runs after all likeness updates, so fromActor chances use the new values.
        attemptFaithSpread(attacker, witnesses);
    }

    /** Witnessed violence that is less than a kill. */
    public static void onWitnessedDamage(LivingDamageEvent.Pre event) {
        if (!Configs.COMMON.faithEnabled.get()) return;
        LivingEntity victim = event.getEntity();
        // Hits below 1 damage are ignored.
        if (victim.level().isClientSide() || event.getNewDamage() < 1) return;
        Entity source = event.getSource().getEntity();
        // Projectiles credit their living owner as the attacker.
        if (source instanceof Projectile projectile && projectile.getOwner() instanceof LivingEntity shooter) {
            source = shooter;
        }
        if (!(source instanceof LivingEntity attacker) || attacker == victim || !isFaithActor(attacker)) return;
        NpcCategory victimCategory = categorize(victim);
        // Damage proceeds only when the table could score the victim's category, or when the
        // victim was targeting something.
        boolean tablesCare = victimCategory != NpcCategory.OTHER && victimCategory != NpcCategory.PLAYER_MOB;
        boolean defending = victim instanceof Mob mob && mob.getTarget() != null;
        if (!tablesCare && !defending) return;
        for (LivingEntity witness : getWitnesses(attacker)) {
            if (witness == victim) continue;
            // This is a quarter of the kill delta with integer division truncating toward zero:
            // -20 becomes -5, 10 becomes 2 and -2 becomes 0. Damage changes likeness only and
            // grants no faith.
            int delta = likenessDeltaForKill(categorize(witness), victimCategory) / 4;
            if (victim instanceof Mob mob && mob.getTarget() == witness) delta += 4;
            addLikeness(witness, attacker, delta);
        }
    }

    /** Villager trades deepen friendship; nearby townspeople who saw the deal like the player more. */
    public static void onVillagerTrade(TradeWithVillagerEvent event) {
        Player player = event.getEntity();
        if (!Configs.COMMON.faithEnabled.get() || player.level().isClientSide()) return;
        AbstractVillager traded = event.getAbstractVillager();
        // The traded villager gains 10 likeness and may channel faith, even when it is not a
        // witness.
        addLikeness(traded, player, 10);
        awardFaith(player, traded, 1);
        for (LivingEntity witness : getWitnesses(player)) {
            if (witness == traded) continue;
            // Only VILLAGER-category onlookers react, each with +5 likeness and a scale of 1.
            if (categorize(witness) == NpcCategory.VILLAGER) {
                addLikeness(witness, player, 5);
                awardFaith(player, witness, 1);
            }
        }
    }

    /** Eligible NPCs won't target a player they like strongly. */
    public static void onChangeTarget(LivingChangeTargetEvent event) {
        if (!Configs.COMMON.faithEnabled.get()) return;
        LivingEntity mob = event.getEntity();
        if (mob.level().isClientSide()) return;
        if (!(event.getNewAboutToBeSetTarget() instanceof Player player)) return;
        if (!isFaithEligibleNpc(mob)) return;
        // Cancelling the event keeps the NPC from switching to a player it likes at 60 or more.
        // Other targets and ineligible mobs are unaffected.
        if (getLikeness(mob, player) >= 60) {
            event.setCanceled(true);
        }
    }

    /** The most devoted witness preaches its faith to the other witnesses; higher sequences resist. */
    private static void attemptFaithSpread(LivingEntity actor, List<LivingEntity> witnesses) {
        double baseChance = Configs.COMMON.faithSpreadChance.get();
        // Needs at least two witnesses, so there is someone to preach to.
        if (baseChance <= 0 || witnesses.size() < 2) return;
        LivingEntity preacher = null;
        for (LivingEntity witness : witnesses) {
            if (getFaith(witness) == Faith.NONE) continue;
            // Picks the highest devotion among witnesses that hold a faith; on a tie, the earlier
            // witness keeps the role.
            if (preacher == null || getDevotion(witness) > getDevotion(preacher)) preacher = witness;
        }
        if (preacher == null) return;
        Faith faith = getFaith(preacher);
        // When the preached faith is the actor's own pathway, each target's chance is further
        // scaled by its likeness for the actor, so disliked actors gain no converts.
        boolean fromActor = faith.getPathway() == BeyonderUtil.getPathway(actor) && faith.getPathway() != null;
        NpcCategory preacherCategory = categorize(preacher);
        for (LivingEntity target : witnesses) {
            if (target == preacher || getFaith(target) == faith) continue;
            double alignment = categoryAlignment(preacherCategory, categorize(target));
            if (alignment <= 0) continue;
            // Falls off linearly from 1 at the preacher's position to 0 at 24 blocks.
            double distanceFactor = 1.0 - preacher.distanceTo(target) / 24.0;
            if (distanceFactor <= 0) continue;
            // Example: a base of 0.5, preacher devotion 80, same category (1.5) and a distance of
            // 12 (factor 0.5) give 0.5 * 0.8 * 1.5 * 0.5 = 0.3.
            double chance = baseChance * getDevotion(preacher) / 100.0 * alignment * distanceFactor;
            if (fromActor) chance *= Math.max(0, getLikeness(target, actor)) / 100.0;
            BeyonderClass targetPathway = BeyonderUtil.getPathway(target);
            if (targetPathway != null) {
                if (!BeyonderUtil.isPathwayAllowedForFaith(faith, targetPathway)) continue;
                // Beyonder targets resist by sequence as (sequence - 2) / 7: sequence 2 and below
                // are immune, sequence 5 keeps 3/7 of the chance and sequence 9 keeps all of it.
                chance *= Math.max(0, BeyonderUtil.getSequence(target) - 2) / 7.0;
            }
            if (chance <= 0) continue;
            // On success the target takes the faith with devotion reset to 20 and the preacher
            // gains 5 devotion; on failure the target keeps its faith but gains 2 devotion.
            if (target.getRandom().nextDouble() < chance) {
                setFaith(target, faith);
                setDevotion(target, 20);
                addDevotion(preacher, 5);
            } else addDevotion(target, 2);
        }
    }

    private static double categoryAlignment(NpcCategory a, NpcCategory b) {
        // The same category boosts spread by 1.5. A pair with a villager on one side and a zombie,
        // skeleton or illager on the other blocks it with 0, and any other pair gives 1.0.
        if (a == b) return 1.5;
        boolean aVillager = a == NpcCategory.VILLAGER || b == NpcCategory.VILLAGER;
        boolean aHostile = a == NpcCategory.ZOMBIE || b == NpcCategory.ZOMBIE || a == NpcCategory.SKELETON
                || b == NpcCategory.SKELETON || a == NpcCategory.ILLAGER || b == NpcCategory.ILLAGER;
        if (aVillager && aHostile) return 0.0;
        return 1.0;
    }
}
