package net.prinovan.lotm.util;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.concurrent.ThreadLocalRandom;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.tags.EntityTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.npc.AbstractVillager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.prinovan.lotm.beyonder.api.BeyonderClass;
import net.prinovan.lotm.beyonder.pathway.SequenceClass;
import net.prinovan.lotm.caps.BeyonderHolder;
import net.prinovan.lotm.caps.BeyonderHolderAttacher;
import net.prinovan.lotm.capabilities.concealed_data.ConcealedUtils;
import net.prinovan.lotm.capabilities.grazed_abilities.GrazedUtils;
import net.prinovan.lotm.capabilities.passive_inventory.PassiveInventoryUtil;
import net.prinovan.lotm.capabilities.scribed_abilities.ScribedUtils;
import net.prinovan.lotm.capabilities.sealed_data.ABILITIES_SEAL_TYPES;
import net.prinovan.lotm.capabilities.sealed_data.SealedUtils;
import net.prinovan.lotm.client.Configs;
import net.prinovan.lotm.entity.CustomFallingBlockEntity;
import net.prinovan.lotm.entity.Mobs.MobTypes.LOTMSpirit;
import net.prinovan.lotm.entity.Mobs.MobTypes.LOTMob;
import net.prinovan.lotm.entity.Mobs.PlayerMobEntity;
import net.prinovan.lotm.events.LivingTickEvent;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EFunctions;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EventManager;
import net.prinovan.lotm.events.NewEventLoop.EventManager.IFunction;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.DamageTypeInit;
import net.prinovan.lotm.init.ItemInit;
import net.prinovan.lotm.item.BeyonderAbilities.SimpleAbilityItem;
import net.prinovan.lotm.item.passive.PassiveStat;
import net.prinovan.lotm.networking.LOTMNetworkHandler;
import net.prinovan.lotm.networking.packet.ClientAgeDataS2C;
import net.prinovan.lotm.networking.packet.ClientColorOverlayS2C;
import net.prinovan.lotm.networking.packet.ClientCorruptionDataS2C;
import net.prinovan.lotm.networking.packet.ClientInputDelayPacketS2C;
import net.prinovan.lotm.networking.packet.ClientSensitivityPacketS2C;
import net.prinovan.lotm.networking.packet.ClientShouldntMovePacketS2C;
import net.prinovan.lotm.networking.packet.ForceLookPacketS2C;
import net.prinovan.lotm.networking.packet.SyncGhastlyDataS2C;
import net.prinovan.lotm.networking.packet.SyncShadowSizePacketS2C;
import net.prinovan.lotm.networking.packet.SyncShouldntRenderInvisibilityPacketS2C;
import net.prinovan.lotm.util.AllyInformation.PlayerAllyData;
import net.prinovan.lotm.world.worlddata.Faction.FactionData;
import net.prinovan.lotm.world.worlddata.Sequence0Data;
import virtuoel.pehkui.api.ScaleData;
import virtuoel.pehkui.api.ScaleTypes;

/**
 * The shared Beyonder helpers every pathway, ability and mob goes through.
 *
 * <p>Where the state lives:
 * <ul>
 *   <li>Players keep pathway, sequence and spirituality in their {@link BeyonderHolder}. The
 *       mod's own mobs ({@link LOTMob}, {@link PlayerMobEntity}) keep them in their synced data.
 *       Any other entity has no pathway and reports sequence -1, unless purification left a
 *       "purificationSequenceOverride" on it.</li>
 *   <li>Corruption, the short afflictions (stun, awe, paralysis, frenzy, bleeding, ...) and the
 *       other per-entity marks are persistent-data entries, so they are saved with the entity and
 *       wiped by {@link #removeTags}.</li>
 *   <li>Alliances are the mutual listings of {@link PlayerAllyData}, plus the owner links of
 *       summons and copies.</li>
 * </ul>
 *
 * <p>The main rules: a lower sequence number is stronger. {@link #getDamage} is an ability's base
 * value, raised by a quarter for every sequence the user stands above the ability's own sequence,
 * by half while "abilityStrengthened" runs, and lowered by Ability Weakness. Spending spirituality
 * never takes it below zero. Area effects go through the non-ally queries, which leave out the
 * user, its allies and creative players.
 */
public final class BeyonderUtil {

    private BeyonderUtil() {
    }

    // =========================================================================================
    // Pathway and sequence
    // =========================================================================================

    /** Sequence reported for an entity that has none. */
    public static final int NO_SEQUENCE = -1;

    /**
     * Pathway display names ("Secrets Supplicant") to pathways, read from the pathway registry on
     * every access, so it is complete once registration has run.
     */
    public static final Map<String, BeyonderClass> NAME_TO_BEYONDER = new AbstractMap<>() {
        // The map is rebuilt on every call, and AbstractMap's get and containsKey go through here,
        // so each lookup walks the whole registry. If two pathways share a display name, the later
        // one in registry order wins.
        @Override
        public Set<Entry<String, BeyonderClass>> entrySet() {
            Map<String, BeyonderClass> names = new LinkedHashMap<>();
            for (BeyonderClass pathway : BeyonderClassInit.getRegistry()) {
                names.put(getPathwayName(pathway), pathway);
            }
            return names.entrySet();
        }
    };

    /** The entity's pathway, or null for a non-Beyonder. */
    @Nullable
    public static BeyonderClass getPathway(@Nullable LivingEntity entity) {
        // A null entity has no pathway.
        if (entity == null) return null;
        if (entity instanceof Player player) {
            // Players ignore the purification mark; only their holder counts.
            return BeyonderHolderAttacher.getHolderUnwrap(player).getCurrentClass();
        }
        // Purification can strip a mob's pathway for good.
        if (entity.getPersistentData().getBoolean("purificationPathwayRemoved")) return null;
        if (entity instanceof LOTMob mob) return mob.getCurrentPathway();
        if (entity instanceof PlayerMobEntity mob) return mob.getCurrentPathway();
        return null;
    }

    /**
     * The sequence the entity holds. A Beyonder (or one of the mod's mobs) reports its own; any
     * other living thing is rated by its strength (see {@link #strengthSequence}), so a zombie
     * counts as sequence 9 and a warden as sequence 4. -1 only for no entity at all.
     */
    public static int getActualSequence(@Nullable LivingEntity entity) {
        if (entity == null) return NO_SEQUENCE;
        if (entity instanceof Player player) {
            BeyonderHolder holder = BeyonderHolderAttacher.getHolderUnwrap(player);
            // A player without a pathway is rated by health like any creature, so a 20-health
            // player reports 9, not -1.
            if (holder.hasPathway()) return holder.getSequence();
            return strengthSequence(entity);
        }
        CompoundTag tag = entity.getPersistentData();
        // Purification writes its regressed sequence here for every non-player it regresses.
        if (tag.contains("purificationSequenceOverride")) return tag.getInt("purificationSequenceOverride");
        if (entity instanceof LOTMob mob) return mob.getCurrentSequence();
        if (entity instanceof PlayerMobEntity mob) return mob.getCurrentSequence();
        return strengthSequence(entity);
    }

    /**
     * The sequence an ordinary creature's strength matches, by its maximum health: up to 20 is
     * sequence 9, up to 40 sequence 8, 80 sequence 7, 150 sequence 6, 300 sequence 5, 500 sequence
     * 4, anything stronger sequence 3.
     */
    private static int strengthSequence(LivingEntity entity) {
        float health = entity.getMaxHealth();
        // Each bound is inclusive: exactly 20 health is sequence 9, while 20.5 is sequence 8.
        if (health <= 20) return 9;
        if (health <= 40) return 8;
        if (health <= 80) return 7;
        if (health <= 150) return 6;
        if (health <= 300) return 5;
        if (health <= 500) return 4;
        return 3;
    }

    /** The sequence abilities and checks go by (see {@link #getActualSequence}). */
    public static int getSequence(@Nullable LivingEntity entity) {
        return getActualSequence(entity);
    }

    public static boolean isBeyonder(@Nullable LivingEntity entity) {
        return getPathway(entity) != null;
    }

    /** The sequence object the entity stands at, or null for a non-Beyonder. */
    @Nullable
    public static SequenceClass getSequenceClass(LivingEntity entity) {
        BeyonderClass pathway = getPathway(entity);
        int sequence = getSequence(entity);
        if (pathway == null) return null;
        List<SequenceClass> sequences = pathway.sequences();
        // The list is indexed by sequence number, with index 0 as Sequence 0. A sequence outside
        // the list gives null.
        return sequence >= 0 && sequence < sequences.size() ? sequences.get(sequence) : null;
    }

    public static boolean currentPathwayMatchesNoException(@Nullable LivingEntity entity, @Nullable BeyonderClass pathway) {
        return pathway != null && getPathway(entity) == pathway;
    }

    /** Same pathway and at least as strong as the given sequence (a number at or below it). */
    public static boolean currentPathwayAndSequenceMatchesNoException(@Nullable LivingEntity entity, @Nullable BeyonderClass pathway, int sequence) {
        if (!currentPathwayMatchesNoException(entity, pathway)) return false;
        int own = getSequence(entity);
        // own >= 0 keeps out the -1 of a missing entity. Sequence 3 passes a limit of 5, while
        // sequence 6 does not.
        return own >= 0 && own <= sequence;
    }

    /** How many sequences {@code first} stands below {@code second}: positive when second is stronger. */
    public static int sequenceGap(LivingEntity first, LivingEntity second) {
        return effectiveSequence(first) - effectiveSequence(second);
    }

    private static int effectiveSequence(LivingEntity entity) {
        int sequence = getSequence(entity);
        // A missing sequence counts as 10, weaker than sequence 9. For example, first at 7 and
        // second at 4 gives a gap of 3.
        return sequence < 0 ? 10 : sequence;
    }

    /** Both within one sequence of each other. */
    public static boolean isCloseSequence(LivingEntity first, LivingEntity second) {
        return Math.abs(sequenceGap(first, second)) <= 1;
    }

    /** The pathway's display name from its registry path: "secrets_supplicant" gives "Secrets Supplicant". */
    public static String getPathwayName(@Nullable BeyonderClass pathway) {
        if (pathway == null) return "";
        ResourceLocation key = BeyonderClassInit.getRegistry().getKey(pathway);
        // Without a registry key, a trailing "Class" is cut from the class name. A camel-case name
        // then stays one word, since only underscores split it.
        String path = key != null ? key.getPath() : pathway.getClass().getSimpleName().replaceAll("Class$", "");
        StringBuilder name = new StringBuilder();
        for (String word : path.split("_")) {
            // Doubled or edge underscores give empty pieces, which are skipped. Only each word's
            // first letter is raised; the rest is left as it is.
            if (word.isEmpty()) continue;
            if (name.length() > 0) name.append(' ');
            name.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
        }
        return name.toString();
    }

    /**
     * The pathway with this name, in any of the forms names are stored in ("Secrets Supplicant",
     * "secrets_supplicant", "lotm:secrets_supplicant"); null for an unknown name or "null".
     */
    @Nullable
    public static BeyonderClass getPathwayByName(@Nullable String name) {
        if (name == null) return null;
        // Surrounding blanks are trimmed and inner spaces become underscores, so "Secrets
        // Supplicant" is looked up as "Secrets_Supplicant". Any further matching is up to
        // getBeyonderClassByName.
        return BeyonderClassInit.getBeyonderClassByName(name.trim().replace(' ', '_')).orElse(null);
    }

    @Nullable
    public static BeyonderClass getPathwayFromName(@Nullable String name) {
        return getPathwayByName(name);
    }

    /** Sets the sequence on the pathway the entity already has. */
    public static void setSequence(LivingEntity entity, int sequence) {
        if (entity instanceof Player player) {
            BeyonderHolderAttacher.getHolderUnwrap(player).setSequence(sequence);
            // Only a server player is synced; a client-side call changes just the local holder.
            if (player instanceof ServerPlayer serverPlayer) syncSequenceAndPathwayClient(serverPlayer);
        } else if (entity instanceof LOTMob mob) {
            mob.setSequence(sequence);
            // The override is read before the mob's own sequence, so it must go for the new value
            // to show.
            entity.getPersistentData().remove("purificationSequenceOverride");
        } else if (entity instanceof PlayerMobEntity mob) {
            mob.setSequence(sequence);
            entity.getPersistentData().remove("purificationSequenceOverride");
        } else {
            // Other entities have no sequence field. The override makes getActualSequence report
            // this value instead of the health rating, but the entity still has no pathway.
            entity.getPersistentData().putInt("purificationSequenceOverride", sequence);
        }
    }

    public static void setPathwayAndSequence(LivingEntity entity, BeyonderClass pathway, int sequence) {
        if (entity instanceof Player player) {
            BeyonderHolderAttacher.getHolderUnwrap(player).setPathwayAndSequence(pathway, sequence);
            if (player instanceof ServerPlayer serverPlayer) syncSequenceAndPathwayClient(serverPlayer);
            return;
        }
        // Both purification marks are cleared first. Otherwise getPathway would keep returning
        // null and the override would mask the new sequence. For entities of other types this is
        // all that happens.
        entity.getPersistentData().remove("purificationPathwayRemoved");
        entity.getPersistentData().remove("purificationSequenceOverride");
        if (entity instanceof LOTMob mob) {
            mob.setPathway(pathway);
            mob.setSequence(sequence);
        } else if (entity instanceof PlayerMobEntity mob) {
            mob.setPathway(pathway);
            mob.setSequence(sequence);
        }
    }

    /** Makes the entity a non-Beyonder. */
    public static void removePathway(LivingEntity entity) {
        if (entity instanceof Player player) {
            BeyonderHolderAttacher.getHolderUnwrap(player).removePathway();
            if (player instanceof ServerPlayer serverPlayer) syncSequenceAndPathwayClient(serverPlayer);
            return;
        }
        if (entity instanceof LOTMob mob) {
            // The purification marks other than the override are left as they are; with a null
            // pathway, getPathway reports null either way.
            mob.setPathway(null);
        } else if (entity instanceof PlayerMobEntity mob) {
            mob.setPathway(null);
        }
        entity.getPersistentData().remove("purificationSequenceOverride");
    }

    /** Sends the player's current pathway and sequence to that player's client. */
    public static void syncSequenceAndPathwayClient(ServerPlayer player) {
        BeyonderHolderAttacher.getHolderUnwrap(player).updateTracking();
    }

    /** The evil pathways: Assassin, Criminal, Secrets Supplicant and Prisoner. */
    public static boolean isEvilPathway(@Nullable BeyonderClass pathway) {
        if (pathway == null) return false;
        return pathway == BeyonderClassInit.ASSASSIN.get()
                || pathway == BeyonderClassInit.CRIMINAL.get()
                || pathway == BeyonderClassInit.SECRETSSUPPLICANT.get()
                || pathway == BeyonderClassInit.PRISONER.get();
    }

    public static boolean isEvilPathway(@Nullable LivingEntity entity) {
        return isEvilPathway(getPathway(entity));
    }

    // =========================================================================================
    // Spirituality
    // =========================================================================================

    /** Current spirituality; 0 for an entity that holds none. */
    public static int getSpirituality(@Nullable LivingEntity entity) {
        if (entity == null) return 0;
        if (entity instanceof Player player) {
            // The holder's value is truncated to a whole number.
            return (int) BeyonderHolderAttacher.getHolderUnwrap(player).getSpirituality();
        }
        if (entity instanceof LOTMob mob) return mob.getSpirituality();
        return 0;
    }

    /** The most spirituality the entity can hold at its pathway and sequence. */
    public static int getMaxSpirituality(@Nullable LivingEntity entity) {
        if (entity == null) return 0;
        if (entity instanceof Player player) {
            return BeyonderHolderAttacher.getHolderUnwrap(player).getMaxSpirituality();
        }
        if (entity instanceof LOTMob mob) return mob.getMaxSpirituality();
        BeyonderClass pathway = getPathway(entity);
        // Among non-players, getPathway gives a pathway only to the mod's mobs, and LOTMob
        // returned above, so only PlayerMobEntity reads the table here.
        return pathway == null ? 0 : tableValue(pathway.spiritualityLevels(), getSequence(entity));
    }

    /** Sets spirituality, held between 0 and the maximum. */
    public static void setSpirituality(LivingEntity entity, int amount) {
        // A maximum of 0 forces the result to 0. The outer max also turns any negative result into
        // 0.
        int clamped = Math.max(0, Math.min(amount, getMaxSpirituality(entity)));
        if (entity instanceof Player player) {
            BeyonderHolderAttacher.getHolderUnwrap(player).setSpirituality(clamped);
        } else if (entity instanceof LOTMob mob) {
            // Other entities store no spirituality, so for them this does nothing.
            mob.setSpirituality(clamped);
        }
    }

    /**
     * Spends spirituality. A cost larger than what is held empties it rather than going below
     * zero; callers that must refuse a cast check {@link #getSpirituality} first.
     */
    public static void useSpirituality(LivingEntity entity, int amount) {
        // Zero and negative costs are ignored, so a negative cost can never add spirituality.
        if (amount <= 0) return;
        setSpirituality(entity, getSpirituality(entity) - amount);
    }

    /** Restores spirituality, never above the maximum. */
    public static void addSpirituality(LivingEntity entity, int amount) {
        if (amount <= 0) return;
        setSpirituality(entity, getSpirituality(entity) + amount);
    }

    /** Current spirituality as a whole percent of the maximum; 0 when the maximum is 0. */
    public static int getSpiritualityPercentInt(LivingEntity entity) {
        int max = getMaxSpirituality(entity);
        // The long product avoids int overflow; 30,000,000 spirituality times 100 would not fit in
        // an int.
        return max <= 0 ? 0 : (int) (100L * getSpirituality(entity) / max);
    }

    public static int getPercentHealthInt(LivingEntity entity) {
        float max = entity.getMaxHealth();
        // Health above the maximum gives more than 100.
        return max <= 0 ? 0 : (int) (100f * entity.getHealth() / max);
    }

    /** Mental strength: a player's or player mob's pathway table, a mob's own value, else 0. */
    public static int getMentalStrength(@Nullable LivingEntity entity) {
        if (entity == null) return 0;
        // A LOTMob's own value wins over its pathway table.
        if (entity instanceof LOTMob mob) return mob.getMentalStrength();
        BeyonderClass pathway = getPathway(entity);
        int sequence = getSequence(entity);
        if (pathway == null || sequence < 0) return 0;
        return tableValue(pathway.mentalStrength(), sequence);
    }

    /**
     * Minds mental attacks cannot reach: creative players, mindless constructs (golems, armor
     * stands) and the god-like minds of Sequence 0.
     */
    public static boolean isMentallyImmune(LivingEntity entity) {
        if (isCreative(entity)) return true;
        if (entity instanceof net.minecraft.world.entity.animal.IronGolem
                || entity instanceof net.minecraft.world.entity.animal.SnowGolem
                || entity instanceof net.minecraft.world.entity.decoration.ArmorStand) return true;
        // Only a Beyonder counts here; sequence 0 from the health rating cannot happen, since that
        // rating stops at 3.
        return isBeyonder(entity) && getSequence(entity) == 0;
    }

    private static int tableValue(List<Integer> table, int sequence) {
        if (table == null || table.isEmpty()) return 0;
        // The index is held inside the table: -1 reads the first entry and a sequence past the end
        // reads the last. A null or empty table gives 0.
        return table.get(Math.max(0, Math.min(table.size() - 1, sequence)));
    }

    /** Divination strength: the player's own value, else the pathway table at the sequence. */
    public static int getDivination(LivingEntity entity) {
        if (entity instanceof Player player) {
            BeyonderHolder holder = BeyonderHolderAttacher.getHolderUnwrap(player);
            // A player without a pathway gets 0, whatever the holder stores.
            return holder.getCurrentClass() == null ? 0 : holder.getDivination();
        }
        BeyonderClass pathway = getPathway(entity);
        return pathway == null ? 0 : tableValue(pathway.divination(), getSequence(entity));
    }

    /**
     * Resistance to being divined: the player's own value plus what its sustained passives add,
     * else the pathway table at the sequence.
     */
    public static int getAntiDivination(LivingEntity entity) {
        if (entity instanceof Player player) {
            BeyonderHolder holder = BeyonderHolderAttacher.getHolderUnwrap(player);
            // Passive bonuses count even without a pathway; the fraction is truncated.
            int passives = (int) PassiveInventoryUtil.getStatBonus(player, PassiveStat.ANTI_DIVINATION);
            return passives + (holder.getCurrentClass() == null ? 0 : holder.getAntiDivination());
        }
        BeyonderClass pathway = getPathway(entity);
        return pathway == null ? 0 : tableValue(pathway.antiDivination(), getSequence(entity));
    }

    /** Divination unlocks at {@code DivinationConfig.DIVINATION_UNLOCK_LEVEL}. */
    public static boolean canDivinate(LivingEntity entity) {
        return getDivination(entity) >= net.prinovan.lotm.divination.DivinationConfig.DIVINATION_UNLOCK_LEVEL;
    }

    /** Any Beyonder with some divination can open spirit vision. */
    public static boolean canUseSpiritVision(LivingEntity entity) {
        return isBeyonder(entity) && getDivination(entity) >= 1;
    }

    /** Holding a divination focus (a pendulum, crystal or similar tool) in either hand. */
    public static boolean hasDivinationFocus(LivingEntity entity) {
        return isDivinationFocus(entity.getMainHandItem()) || isDivinationFocus(entity.getOffhandItem());
    }

    private static boolean isDivinationFocus(ItemStack stack) {
        if (stack.isEmpty()) return false;
        ResourceLocation key = BuiltInRegistries.ITEM.getKey(stack.getItem());
        // Only items in the "lotm" namespace count. The path test is a substring match, so any
        // such item whose id contains these words is a focus.
        if (key == null || !"lotm".equals(key.getNamespace())) return false;
        String path = key.getPath();
        return path.contains("pendulum") || path.contains("crystal_ball") || path.contains("divination");
    }

    // =========================================================================================
    // Corruption (per pathway, in persistent data under "lotmCorruption")
    // =========================================================================================

    private static final String CORRUPTION_TAG = "lotmCorruption";

    private static String corruptionKey(BeyonderClass pathway) {
        ResourceLocation key = BeyonderClassInit.getRegistry().getKey(pathway);
        // Stored corruption is keyed by this string, so renaming a pathway's registry path leaves
        // its old entries unread.
        return key != null ? key.getPath() : pathway.getClass().getSimpleName();
    }

    public static int getCorruption(LivingEntity entity, @Nullable BeyonderClass pathway) {
        if (pathway == null) return 0;
        // A missing compound or key reads as 0.
        return entity.getPersistentData().getCompound(CORRUPTION_TAG).getInt(corruptionKey(pathway));
    }

    /** Sets one pathway's corruption, held between 0 and the entity's maximum. */
    public static void setCorruption(LivingEntity entity, @Nullable BeyonderClass pathway, int amount) {
        if (pathway == null) return;
        CompoundTag data = entity.getPersistentData();
        CompoundTag all = data.getCompound(CORRUPTION_TAG);
        // The clamp uses the current maximum, so a stronger sequence can hold more. A value of 0
        // deletes the key rather than storing a zero.
        int clamped = Math.max(0, Math.min(amount, getMaxCorruption(entity)));
        if (clamped <= 0) {
            all.remove(corruptionKey(pathway));
        } else {
            all.putInt(corruptionKey(pathway), clamped);
        }
        // getCompound hands back a fresh empty tag when none is stored, so the tag is written back
        // every time.
        data.put(CORRUPTION_TAG, all);
        // Every change resends the player's whole corruption picture.
        syncCorruption(entity);
    }

    /** Sends a player's corruption on each pathway that has some, in percent, to its client. */
    public static void syncCorruption(LivingEntity entity) {
        if (!(entity instanceof ServerPlayer player)) return;
        Map<BeyonderClass, Integer> percents = new HashMap<>();
        for (BeyonderClass pathway : BeyonderClassInit.getRegistry()) {
            // Every pathway is measured against the entity's single maximum.
            if (getCorruption(player, pathway) > 0) percents.put(pathway, getCorruptionPercent(player, pathway));
        }
        LOTMNetworkHandler.sendToPlayer(new ClientCorruptionDataS2C(percents), player);
    }

    /** Adds corruption and starts that pathway's corruption layer. */
    public static void addCorruption(LivingEntity entity, @Nullable BeyonderClass pathway, int amount) {
        if (pathway == null || amount <= 0) return;
        setCorruption(entity, pathway, getCorruption(entity, pathway) + amount);
        // The layer is added after the value is stored and is not removed again by
        // subtractCorruption.
        addCorruptionEFunction(entity, pathway);
    }

    public static void subtractCorruption(LivingEntity entity, @Nullable BeyonderClass pathway, int amount) {
        if (pathway == null || amount <= 0) return;
        setCorruption(entity, pathway, getCorruption(entity, pathway) - amount);
    }

    /**
     * Most corruption the entity can carry on a pathway: 50 at sequence 9, 25 more for every
     * sequence above it; 50 for a non-Beyonder.
     */
    public static int getMaxCorruption(LivingEntity entity) {
        int sequence = getSequence(entity);
        if (!isBeyonder(entity) || sequence < 0 || sequence > 9) return 50;
        // Worked values: sequence 5 gives 50 + 25 * 4 = 150, and sequence 0 gives 275. A Beyonder
        // outside 0 to 9 gets 50.
        return 50 + 25 * (9 - sequence);
    }

    /** One pathway's corruption as a whole percent of the maximum. */
    public static int getCorruptionPercent(LivingEntity entity, @Nullable BeyonderClass pathway) {
        int max = getMaxCorruption(entity);
        // The long product keeps large values from overflowing an int.
        return max <= 0 ? 0 : (int) (100L * getCorruption(entity, pathway) / max);
    }

    /** The largest corruption across all pathways. */
    public static int getHighestCorruption(LivingEntity entity) {
        BeyonderClass pathway = getHighestCorruptionPathway(entity);
        return pathway == null ? 0 : getCorruption(entity, pathway);
    }

    /** The pathway with the most corruption, or null when there is none. */
    @Nullable
    public static BeyonderClass getHighestCorruptionPathway(LivingEntity entity) {
        BeyonderClass best = null;
        int bestAmount = 0;
        for (BeyonderClass pathway : BeyonderClassInit.getRegistry()) {
            int amount = getCorruption(entity, pathway);
            // Strictly greater: on a tie the first pathway in registry order wins. When every
            // pathway is at zero the result is null.
            if (amount > bestAmount) {
                bestAmount = amount;
                best = pathway;
            }
        }
        return best;
    }

    /** Puts the pathway's corruption layer into the entity's regular loop, once. */
    public static void addCorruptionEFunction(LivingEntity entity, @Nullable BeyonderClass pathway) {
        IFunction layer = corruptionLayer(pathway);
        // The check keeps the layer from being added twice.
        if (layer != null && !EventManager.isInRegularLoop(entity, layer)) {
            EventManager.addToRegularLoop(entity, layer);
        }
    }

    @Nullable
    private static IFunction corruptionLayer(@Nullable BeyonderClass pathway) {
        if (pathway == null) return null;
        if (pathway == BeyonderClassInit.APOTHECARY.get()) return EFunctions.APOTHECARY_CORRUPTION.get();
        if (pathway == BeyonderClassInit.APPRENTICE.get()) return EFunctions.APPRENTICE_CORRUPTION.get();
        if (pathway == BeyonderClassInit.ARBITER.get()) return EFunctions.ARBITER_CORRUPTION.get();
        if (pathway == BeyonderClassInit.ASSASSIN.get()) return EFunctions.ASSASSIN_CORRUPTION.get();
        if (pathway == BeyonderClassInit.BARD.get()) return EFunctions.BARD_CORRUPTION.get();
        if (pathway == BeyonderClassInit.CORPSECOLLECTOR.get()) return EFunctions.CORPSECOLLECTOR_CORRUPTION.get();
        if (pathway == BeyonderClassInit.CRIMINAL.get()) return EFunctions.CRIMINAL_CORRUPTION.get();
        if (pathway == BeyonderClassInit.HUNTER.get()) return EFunctions.HUNTER_CORRUPTION.get();
        if (pathway == BeyonderClassInit.LAWYER.get()) return EFunctions.LAWYER_CORRUPTION.get();
        if (pathway == BeyonderClassInit.MARAUDER.get()) return EFunctions.MARAUDER_CORRUPTION.get();
        if (pathway == BeyonderClassInit.MONSTER.get()) return EFunctions.MONSTER_CORRUPTION.get();
        if (pathway == BeyonderClassInit.MYSTERYPRYER.get()) return EFunctions.MYSTERYPRYER_CORRUPTION.get();
        if (pathway == BeyonderClassInit.PLANTER.get()) return EFunctions.PLANTER_CORRUPTION.get();
        if (pathway == BeyonderClassInit.PRISONER.get()) return EFunctions.PRISONER_CORRUPTION.get();
        if (pathway == BeyonderClassInit.READER.get()) return EFunctions.READER_CORRUPTION.get();
        if (pathway == BeyonderClassInit.SAILOR.get()) return EFunctions.SAILOR_CORRUPTION.get();
        if (pathway == BeyonderClassInit.SAVANT.get()) return EFunctions.SAVANT_CORRUPTION.get();
        if (pathway == BeyonderClassInit.SECRETSSUPPLICANT.get()) return EFunctions.SECRETSSUPPLICANT_CORRUPTION.get();
        if (pathway == BeyonderClassInit.SEER.get()) return EFunctions.SEER_CORRUPTION.get();
        if (pathway == BeyonderClassInit.SLEEPLESS.get()) return EFunctions.SLEEPLESS_CORRUPTION.get();
        if (pathway == BeyonderClassInit.SPECTATOR.get()) return EFunctions.SPECTATOR_CORRUPTION.get();
        if (pathway == BeyonderClassInit.WARRIOR.get()) return EFunctions.WARRIOR_CORRUPTION.get();
        // A pathway not listed here has no layer; addCorruption still stores the value.
        return null;
    }

    /** A revived Beyonder comes back with half of each pathway's corruption. */
    public static void easeCorruptionOnRevive(LivingEntity entity) {
        for (BeyonderClass pathway : BeyonderClassInit.getRegistry()) {
            int amount = getCorruption(entity, pathway);
            // Integer halving rounds down, so 1 becomes 0 and the key is removed.
            if (amount > 0) setCorruption(entity, pathway, amount / 2);
        }
    }

    // =========================================================================================
    // Allies, owners and copies
    // =========================================================================================

    /** Creative and spectator players stand outside every fight. */
    public static boolean isCreative(@Nullable LivingEntity entity) {
        return entity instanceof Player player && (player.isCreative() || player.isSpectator());
    }

    /** Who made or owns the entity: its creator mark, a mod mob's owner, or a tamed animal's owner. */
    @Nullable
    private static UUID ownerUUID(@Nullable Entity entity) {
        if (entity == null) return null;
        CompoundTag tag = entity.getPersistentData();
        // The creator mark is checked first and wins over a mod mob's or tamed animal's owner.
        if (tag.hasUUID("lotmCreatorUUID")) return tag.getUUID("lotmCreatorUUID");
        if (entity instanceof LOTMob mob && mob.getOwnerUUID().isPresent()) return mob.getOwnerUUID().get();
        if (entity instanceof OwnableEntity ownable) return ownable.getOwnerUUID();
        if (entity instanceof Projectile projectile && projectile.getOwner() != null) return projectile.getOwner().getUUID();
        return null;
    }

    /** The entity at the top of the ownership chain (a summon's summoner's owner, and so on). */
    private static UUID rootUUID(Entity entity) {
        UUID current = entity.getUUID();
        Entity cursor = entity;
        // Three steps cover a summon of a summon of a copy; the loop also stops on cycles.
        for (int i = 0; i < 3 && cursor != null; i++) {
            UUID owner = ownerUUID(cursor);
            if (owner == null || owner.equals(current)) break;
            current = owner;
            // An owner that is not loaded ends the chain, with its UUID as the root. On a client
            // level the chain stops after the direct owner.
            cursor = cursor.level() instanceof ServerLevel level ? findEntity(level, owner) : null;
        }
        return current;
    }

    /**
     * True for the same entity; for mutual allies (see {@link PlayerAllyData}); for an entity and
     * the one that owns or created it; for two summons or copies of the same owner; and for summons
     * whose owners are mutual allies.
     */
    public static boolean areAllies(@Nullable LivingEntity first, @Nullable LivingEntity second) {
        if (first == null || second == null) return false;
        // Matching by UUID also catches two objects that stand for the same entity.
        if (first == second || first.getUUID().equals(second.getUUID())) return true;
        UUID firstRoot = rootUUID(first);
        UUID secondRoot = rootUUID(second);
        if (firstRoot.equals(secondRoot)) return true;
        // Alliance lists exist only on the server; on a client, only shared ownership counts. Both
        // the entities and their roots are checked.
        if (first.level() instanceof ServerLevel level) {
            PlayerAllyData data = PlayerAllyData.get(level);
            return data.areAllies(first.getUUID(), second.getUUID()) || data.areAllies(firstRoot, secondRoot);
        }
        return false;
    }

    /** Whether the entity counts on the living entity's side; a projectile counts by its owner. */
    public static boolean isEntityAlly(LivingEntity living, @Nullable Entity entity) {
        if (entity == null) return false;
        if (entity instanceof LivingEntity other) return areAllies(living, other);
        if (entity instanceof Projectile projectile) {
            Entity owner = projectile.getOwner();
            return owner instanceof LivingEntity ownerLiving && areAllies(living, ownerLiving);
        }
        UUID owner = ownerUUID(entity);
        // A non-living, non-projectile entity counts only when the living entity or its root owns
        // it; alliance lists are not consulted.
        return owner != null && (owner.equals(living.getUUID()) || owner.equals(rootUUID(living)));
    }

    /** Makes the two mutual allies. */
    public static void forceAlly(LivingEntity first, LivingEntity second) {
        // This does nothing for an entity paired with itself, or on a client.
        if (first == second || !(first.level() instanceof ServerLevel level)) return;
        PlayerAllyData data = PlayerAllyData.get(level);
        data.addAlly(first.getUUID(), second.getUUID());
        data.addAlly(second.getUUID(), first.getUUID());
    }

    /** Ends the alliance in both directions. */
    public static void forceRemoveAlly(LivingEntity first, LivingEntity second) {
        if (first.level() instanceof ServerLevel level) {
            forceRemoveAlly(level, first.getUUID(), second.getUUID());
        }
    }

    public static void forceRemoveAlly(ServerLevel level, UUID first, UUID second) {
        PlayerAllyData data = PlayerAllyData.get(level);
        data.removeAlly(first, second);
        data.removeAlly(second, first);
    }

    /**
     * The loaded allies of the entity: its mutual allies, its owner, and what it owns within 128
     * blocks. The entity itself is not included.
     */
    public static List<LivingEntity> getAllies(LivingEntity living) {
        Set<LivingEntity> allies = new LinkedHashSet<>();
        if (living.level() instanceof ServerLevel level) {
            PlayerAllyData data = PlayerAllyData.get(level);
            for (UUID uuid : data.getAllies(living.getUUID())) {
                // Only entries that data.areAllies confirms are kept, so a one-sided listing is
                // skipped.
                if (!data.areAllies(living.getUUID(), uuid)) continue;
                LivingEntity ally = getLivingEntityFromUUID(level, uuid);
                if (ally != null && ally.isAlive()) allies.add(ally);
            }
            UUID owner = ownerUUID(living);
            if (owner != null) {
                LivingEntity ownerEntity = getLivingEntityFromUUID(level, owner);
                if (ownerEntity != null && ownerEntity.isAlive()) allies.add(ownerEntity);
            }
        }
        UUID self = living.getUUID();
        // Owned entities are found only in this level and within 128 blocks, and only by direct
        // ownership, not through a chain.
        for (LivingEntity near : getEntitiesNearby(living, LivingEntity.class, 128)) {
            if (near != living && self.equals(ownerUUID(near))) allies.add(near);
        }
        // This covers an owner link that points back at the entity itself.
        allies.remove(living);
        return new ArrayList<>(allies);
    }

    /** Allies of the entity within the radius, the entity itself left out. */
    public static List<LivingEntity> getAlliesNearby(LivingEntity living, double radius) {
        return getEntitiesNearby(living, LivingEntity.class, radius,
                other -> other != living && areAllies(living, other));
    }

    /**
     * Living entities within the radius that an area effect of this entity should hit: not the
     * entity, not its allies, not creative or spectator players, not dead.
     */
    public static List<LivingEntity> getNonAlliesNearby(LivingEntity living, double radius) {
        return getEntitiesNearby(living, LivingEntity.class, radius,
                other -> other != living && other.isAlive() && !isCreative(other) && !areAllies(living, other));
    }

    /** Like {@link #getNonAlliesNearby} but for every kind of entity; allied projectiles are left out. */
    public static List<Entity> getNonAllyEntitiesNearby(LivingEntity living, double radius) {
        return getEntitiesNearby(living, Entity.class, radius, other -> other != living
                && !(other instanceof LivingEntity otherLiving && (isCreative(otherLiving) || !otherLiving.isAlive()))
                && !isEntityAlly(living, other));
    }

    /** The creator or owner of the entity, when loaded. */
    @Nullable
    public static LivingEntity getCreator(@Nullable LivingEntity entity) {
        if (entity == null) return null;
        UUID owner = ownerUUID(entity);
        // On a client only players are found by UUID.
        return owner == null ? null : getLivingEntityFromUUID(entity.level(), owner);
    }

    /** Marks the player as the entity's creator; allies and kill credit follow the mark. */
    public static void setCreator(Entity entity, LivingEntity creator) {
        entity.getPersistentData().putUUID("lotmCreatorUUID", creator.getUUID());
    }

    /** A copy made by an ability (a replicated entity or a clone), which leaves no loot or corpse. */
    public static boolean isCopy(@Nullable LivingEntity entity) {
        if (entity == null) return false;
        if (entity.getPersistentData().getBoolean("lotmIsCopy")) return true;
        return entity instanceof PlayerMobEntity mob && mob.getIsClone();
    }

    /** The living entity behind a damage source's entity: itself, or a projectile's owner. */
    @Nullable
    public static LivingEntity resolveAttacker(@Nullable Entity entity) {
        if (entity instanceof LivingEntity living) return living;
        // A projectile's owner is checked before any creator mark.
        if (entity instanceof Projectile projectile && projectile.getOwner() instanceof LivingEntity owner) return owner;
        if (entity != null && entity.level() instanceof ServerLevel level) {
            UUID owner = ownerUUID(entity);
            return owner == null ? null : getLivingEntityFromUUID(level, owner);
        }
        return null;
    }

    // =========================================================================================
    // Lookups and area queries
    // =========================================================================================

    @Nullable
    private static Entity findEntity(ServerLevel level, UUID uuid) {
        // The entity's own level is searched first; the other levels of the server follow,
        // skipping it.
        Entity found = level.getEntity(uuid);
        if (found != null) return found;
        MinecraftServer server = level.getServer();
        if (server == null) return null;
        for (ServerLevel other : server.getAllLevels()) {
            if (other == level) continue;
            found = other.getEntity(uuid);
            if (found != null) return found;
        }
        return null;
    }

    /** The entity with this UUID in this level or any other level of the server. */
    @Nullable
    public static Entity getEntityFromUUID(@Nullable Level level, @Nullable UUID uuid) {
        if (level == null || uuid == null) return null;
        if (level instanceof ServerLevel serverLevel) return findEntity(serverLevel, uuid);
        // A client level only knows its players by UUID.
        return level.getPlayerByUUID(uuid);
    }

    @Nullable
    public static LivingEntity getLivingEntityFromUUID(@Nullable Level level, @Nullable UUID uuid) {
        return getEntityFromUUID(level, uuid) instanceof LivingEntity living ? living : null;
    }

    @Nullable
    public static Player getPlayerFromUUID(@Nullable MinecraftServer server, @Nullable UUID uuid) {
        if (server == null || uuid == null) return null;
        return server.getPlayerList().getPlayer(uuid);
    }

    @Nullable
    public static CustomFallingBlockEntity getCustomFallingBlockFromUUID(@Nullable Level level, @Nullable UUID uuid) {
        return getEntityFromUUID(level, uuid) instanceof CustomFallingBlockEntity block ? block : null;
    }

    /*
     * The area queries return their list as any supertype the caller wants (a List<Entity> of
     * living entities, for example), so the type parameter E sits above the queried class T.
     */

    /** Entities of the class in the cube of the given half-width around the entity (itself included). */
    public static <T extends E, E extends Entity> List<E> getEntitiesNearby(Entity center, Class<T> type, double radius) {
        return getEntitiesNearby(center, type, radius, entity -> true);
    }

    public static <T extends E, E extends Entity> List<E> getEntitiesNearby(Entity center, Class<T> type, double radius, Predicate<? super T> filter) {
        AABB box = center.getBoundingBox().inflate(radius);
        // The box grows from the bounding box, so this is a cube around the body. Radius 0 still
        // covers the entity's own box. The copy lets callers change the list and widens its type
        // to E.
        return new ArrayList<>(center.level().getEntitiesOfClass(type, box, filter::test));
    }

    /** Entities of the class inside the box, in the entity's level. */
    public static <T extends E, E extends Entity> List<E> getEntitiesInArea(Entity source, Class<T> type, AABB area) {
        return getEntitiesInArea(source, type, area, entity -> true);
    }

    public static <T extends E, E extends Entity> List<E> getEntitiesInArea(Entity source, Class<T> type, AABB area, Predicate<? super T> filter) {
        return new ArrayList<>(source.level().getEntitiesOfClass(type, area, filter::test));
    }

    /** Entities of the class inside the box, in the given level (the source may be elsewhere). */
    public static <T extends E, E extends Entity> List<E> getEntitiesInArea(Entity source, Class<T> type, Level level, AABB area) {
        return getEntitiesInArea(source, type, level, area, entity -> true);
    }

    public static <T extends E, E extends Entity> List<E> getEntitiesInArea(Entity source, Class<T> type, Level level, AABB area, Predicate<? super T> filter) {
        return new ArrayList<>(level.getEntitiesOfClass(type, area, filter::test));
    }

    /** Every entity in the box but the source. */
    public static List<Entity> getOtherEntitiesInArea(Entity source, AABB area) {
        return getOtherEntitiesInArea(source, null, area, entity -> true);
    }

    public static List<Entity> getOtherEntitiesInArea(Entity source, AABB area, Predicate<? super Entity> filter) {
        return getOtherEntitiesInArea(source, null, area, filter);
    }

    /** Every entity in the box but the source and {@code except}, passing the filter. */
    public static List<Entity> getOtherEntitiesInArea(Entity source, @Nullable Entity except, AABB area, Predicate<? super Entity> filter) {
        // This returns the level's list itself, not a copy like the other queries.
        return source.level().getEntitiesOfClass(Entity.class, area,
                entity -> entity != source && entity != except && filter.test(entity));
    }

    /** The closest living non-ally within the radius, or null. */
    @Nullable
    public static LivingEntity getNearestEntity(LivingEntity living, double radius) {
        return getNonAlliesNearby(living, radius).stream()
                .filter(other -> other.distanceTo(living) <= radius)
                .min(Comparator.comparingDouble(living::distanceToSqr))
                .orElse(null);
    }

    /** The closest flying projectile the entity owns within the radius, or null. */
    @Nullable
    public static Projectile getProjectiles(LivingEntity owner, double radius) {
        // Only projectiles whose owner is this very object count. onGround() leaves out arrows
        // already stuck.
        return getEntitiesNearby(owner, Projectile.class, radius, projectile -> projectile.getOwner() == owner && !projectile.onGround())
                .stream()
                .min(Comparator.comparingDouble(owner::distanceToSqr))
                .orElse(null);
    }

    /**
     * The closest living entity within {@code range} of the projectile that its owner would fight,
     * skipping anything nearer than {@code minDistance}.
     */
    @Nullable
    public static LivingEntity getTarget(Projectile projectile, double range, double minDistance) {
        Entity owner = projectile.getOwner();
        // The two distance tests cut the cube query down to a spherical shell between minDistance
        // and range.
        return getEntitiesNearby(projectile, LivingEntity.class, range, living -> living != owner && living.isAlive()
                        && !isCreative(living)
                        && !(owner instanceof LivingEntity ownerLiving && areAllies(ownerLiving, living))
                        && projectile.distanceTo(living) >= minDistance && projectile.distanceTo(living) <= range)
                .stream()
                .min(Comparator.comparingDouble(projectile::distanceToSqr))
                .orElse(null);
    }

    // =========================================================================================
    // Ability strength
    // =========================================================================================

    /** Base values at each ability's own sequence; abilities not listed use {@link #DEFAULT_BASE_DAMAGE}. */
    private static Map<Item, Float> baseDamage;
    private static final float DEFAULT_BASE_DAMAGE = 10.0f;

    /**
     * Filled on first use, after the items are registered. The values follow what each ability does
     * with its number: multipliers sit near 1, radii and durations at their usual size, authorities
     * far above ordinary damage.
     */
    private static synchronized Map<Item, Float> baseDamage() {
        // The map is built lazily because registry objects cannot be read before registration.
        // synchronized makes sure it is built once; later calls get the cached map.
        if (baseDamage != null) return baseDamage;
        Map<Item, Float> map = new HashMap<>();
        // Multipliers (range, duration and speed factors).
        map.put(ItemInit.ABILITY_THEFT.get(), 1.0f);
        map.put(ItemInit.THOUGHT_MISDIRECTION.get(), 1.0f);
        map.put(ItemInit.THOUGHTS_THEFT.get(), 1.0f);
        map.put(ItemInit.BLINK.get(), 1.0f);
        map.put(ItemInit.UNDERWORLD_TRAVERSAL.get(), 1.0f);
        map.put(ItemInit.HYPNOSIS.get(), 1.0f);
        map.put(ItemInit.TELEPORTATION.get(), 2.0f);
        map.put(ItemInit.GHASTLY_TRANSFORMATION.get(), 0.15f);
        // Counts and small amounts.
        map.put(ItemInit.PROFANE_LANGUAGE.get(), 4.0f);
        map.put(ItemInit.TRICKESCAPETRICK.get(), 2.0f);
        map.put(ItemInit.ZOMBIE_MANIPULATION.get(), 3.0f);
        map.put(ItemInit.INSTIGATION.get(), 4.0f);
        map.put(ItemInit.DISGUISE.get(), 4.0f);
        map.put(ItemInit.SHADOW_SUMMON.get(), 4.0f);
        map.put(ItemInit.VENGEFUL_WRAITHS_ENTANGLEMENT.get(), 5.0f);
        map.put(ItemInit.CLEAVE_OF_PURIFICATION.get(), 5.0f);
        map.put(ItemInit.PARTIAL_TRANSFORMATION.get(), 6.0f);
        map.put(ItemInit.HANDS_OF_LIFE_AND_DEATH.get(), 8.0f);
        map.put(ItemInit.SERVANT_OF_FAITH.get(), 8.0f);
        map.put(ItemInit.FLESH_AND_BLOOD_SOFTENING.get(), 2.0f);
        map.put(ItemInit.FLESH_AND_BLOOD_BOMB.get(), 2.0f);
        // Radii, sizes and ordinary damage.
        map.put(ItemInit.SHADOW_ENCLOSURE.get(), 10.0f);
        map.put(ItemInit.SHADOW_MELTING.get(), 12.0f);
        map.put(ItemInit.SHADOW_CURSE.get(), 12.0f);
        map.put(ItemInit.MUTATION_AUTHORITY_MONSTER_CREATION.get(), 12.0f);
        map.put(ItemInit.FIRE_OF_LIGHT.get(), 15.0f);
        map.put(ItemInit.CULL_OF_SPIRITUAL_FLESH_SWORD.get(), 15.0f);
        map.put(ItemInit.SPIRIT_COMMUNICATION.get(), 20.0f);
        map.put(ItemInit.SPIRIT_INFLUENCE.get(), 20.0f);
        map.put(ItemInit.DECAY_CONTROL.get(), 20.0f);
        map.put(ItemInit.DEGENERATE_AND_DEPRAVE.get(), 20.0f);
        map.put(ItemInit.FLESH_AND_BLOOD_IMMORTALITY.get(), 20.0f);
        map.put(ItemInit.SHADOW_SUBSTITUTE.get(), 20.0f);
        map.put(ItemInit.DIVINE_KINGDOM_THORN_PARADISE.get(), 20.0f);
        map.put(ItemInit.NATION_OF_THE_DEAD.get(), 25.0f);
        map.put(ItemInit.LANGUAGE_OF_THE_DEAD.get(), 30.0f);
        map.put(ItemInit.ABSOLUTE_DEATH.get(), 30.0f);
        map.put(ItemInit.MUTATION_AUTHORITY_CHANGE.get(), 30.0f);
        map.put(ItemInit.HOLY_LIGHT_SUMMONING.get(), 30.0f);
        map.put(ItemInit.FLARING_SUN.get(), 30.0f);
        map.put(ItemInit.RAY_OF_THE_SUN.get(), 30.0f);
        map.put(ItemInit.EVIL_ABOMINATION.get(), 50.0f);
        map.put(ItemInit.SOVEREIGN_OF_SOULS.get(), 50.0f);
        map.put(ItemInit.PALLOR_AUTHORITY.get(), 50.0f);
        map.put(ItemInit.GRAZING_AUTHORITY_ALL_CONSUMING.get(), 50.0f);
        map.put(ItemInit.UNSHADOWED_DOMAIN.get(), 60.0f);
        map.put(ItemInit.KINGDOM_OF_LIGHT.get(), 60.0f);
        map.put(ItemInit.UNDERWORLD_BATTLEFIELD.get(), 75.0f);
        map.put(ItemInit.SOUL_CONTROL.get(), 80.0f);
        map.put(ItemInit.FLESH_AND_BLOOD_MEND.get(), 80.0f);
        map.put(ItemInit.SEED_OF_FILTH.get(), 100.0f);
        map.put(ItemInit.DESTRUCTIVE_WATER_DROPS.get(), 100.0f);
        map.put(ItemInit.DARKNESS.get(), 100.0f);
        map.put(ItemInit.SPATIAL_TEARING.get(), 100.0f);
        map.put(ItemInit.DIVINE_KINGDOM_LAND_OF_THE_FORGOTTEN.get(), 100.0f);
        map.put(ItemInit.DEATH_AUTHORITY_CHARACTERISTICS.get(), 100.0f);
        // Durations in ticks.
        map.put(ItemInit.HOLY_OATH.get(), 200.0f);
        map.put(ItemInit.SOLAR_OATH.get(), 200.0f);
        map.put(ItemInit.PRAISE_THE_SUN.get(), 200.0f);
        map.put(ItemInit.SPATIAL_CAGE.get(), 200.0f);
        // Authorities.
        map.put(ItemInit.DEPRAVITY_AUTHORITY.get(), 250.0f);
        map.put(ItemInit.LIGHT_AUTHORITY.get(), 400.0f);
        map.put(ItemInit.DEATH_AUTHORITY_ALL_DYING.get(), 8000.0f);
        baseDamage = map;
        return map;
    }

    private static int requiredSequence(Item item) {
        // Items that are not abilities count as sequence 9, so any stronger user raises them.
        return item instanceof SimpleAbilityItem ability ? ability.getRequiredSequence() : 9;
    }

    /**
     * How much stronger the user is than the ability's own sequence: 1 at that sequence, a quarter
     * more for each sequence above it. A non-Beyonder or a weaker user gets 1.
     */
    private static float sequenceMultiplier(LivingEntity user, Item item) {
        // A LOTMob is scaled even without a pathway.
        if (!isBeyonder(user) && !(user instanceof LOTMob)) return 1.0f;
        int sequence = getSequence(user);
        if (sequence < 0) return 1.0f;
        // For example, a sequence 7 ability in a sequence 4 user gives gap 3 and 1.75. A sequence
        // 8 user of that ability gets gap 0 and 1.0.
        int gap = Math.max(0, requiredSequence(item) - sequence);
        return 1.0f + 0.25f * gap;
    }

    /**
     * The strength value of the ability for this user: its base value times the sequence
     * multiplier, then the user's current boosts and weaknesses.
     */
    public static float getDamage(LivingEntity user, Item item) {
        // Unlisted items use 10.
        float base = baseDamage().getOrDefault(item, DEFAULT_BASE_DAMAGE);
        return applyDamageModifiers(user, item, base, true);
    }

    /**
     * Applies the user's state to a value: with {@code scaleWithSequence} the sequence multiplier,
     * then half again while "abilityStrengthened" runs (Amplification, Berserk) and a fifth less for
     * every level of Ability Weakness, down to a fifth of the value.
     */
    public static float applyDamageModifiers(LivingEntity user, Item item, float value, boolean scaleWithSequence) {
        float result = value;
        if (scaleWithSequence) result *= sequenceMultiplier(user, item);
        // Worked example: base 20 with gap 2 gives 30, and "abilityStrengthened" makes 45.
        if (user.getPersistentData().getInt("abilityStrengthened") > 0) result *= 1.5f;
        MobEffectInstance weakness = user.getEffect(net.prinovan.lotm.util.effect.ModEffects.ABILITY_WEAKNESS);
        if (weakness != null) {
            // Each amplifier level takes a fifth: amplifier 1 gives 0.6, and from amplifier 3 the
            // floor of 0.2 holds. Applied to 45, amplifier 1 gives 27.
            result *= Math.max(0.2f, 1.0f - 0.2f * (weakness.getAmplifier() + 1));
        }
        return result;
    }

    /** The Midnight Poem's sleep power multiplier: 1, a quarter more per sequence above 7 on the Sleepless pathway. */
    public static float getPoemDamage(LivingEntity user) {
        float base = 1.0f;
        if (currentPathwayMatchesNoException(user, BeyonderClassInit.SLEEPLESS.get())) {
            // Sequence 5 gives 1.5; sequences 7 to 9 give 1. Unlike getDamage, Ability Weakness
            // does not lower this.
            base += 0.25f * Math.max(0, 7 - getSequence(user));
        }
        float result = base;
        if (user.getPersistentData().getInt("abilityStrengthened") > 0) result *= 1.5f;
        return result;
    }

    /** Dream into Reality divides costs: 1 normally, 2 for a Spectator at sequence 3 or stronger, 3 at sequence 1 or stronger. */
    public static int getDreamIntoReality(LivingEntity entity) {
        if (!currentPathwayMatchesNoException(entity, BeyonderClassInit.SPECTATOR.get())) return 1;
        int sequence = getSequence(entity);
        // Sequences 0 and 1 are tested first so they get 3 rather than 2.
        if (sequence >= 0 && sequence <= 1) return 3;
        if (sequence >= 0 && sequence <= 3) return 2;
        return 1;
    }

    /** How hard a sealed artifact bites its wielder: weaker wielders suffer more (1 at sequence 9, down to 0.1). */
    public static float sealedArtifactDrawback(LivingEntity entity) {
        int sequence = getSequence(entity);
        if (!isBeyonder(entity) || sequence < 0) return 1.0f;
        // Sequence 9 gives 1.0, sequence 5 gives 0.6, and sequence 0 gives the floor of 0.1.
        return Math.max(0.1f, 1.0f - 0.1f * (9 - sequence));
    }

    /** FX size for an entity: its body scale, at least 0.25. */
    public static float fxScale(LivingEntity entity) {
        return Math.max(0.25f, getScale(entity));
    }

    /** FX size for an effect one entity casts on another: the larger of the two. */
    public static float fxScale(LivingEntity source, LivingEntity target) {
        return Math.max(fxScale(source), fxScale(target));
    }

    /**
     * Resistance to death powers: a Corpse Collector's sequence counts double, others their
     * strength above sequence 9; a non-Beyonder has none.
     */
    public static int getDeathResistance(LivingEntity entity) {
        int sequence = getSequence(entity);
        // && binds tighter: a non-Beyonder that is not a LOTMob gets 0. A sequence 4 Corpse
        // Collector gets 10, and other pathways at 4 get 5.
        if (sequence < 0 || !isBeyonder(entity) && !(entity instanceof LOTMob)) return 0;
        int strength = 9 - sequence;
        return currentPathwayMatchesNoException(entity, BeyonderClassInit.CORPSECOLLECTOR.get()) ? strength * 2 : strength;
    }

    // =========================================================================================
    // Damage sources
    // =========================================================================================

    /** What an ability's damage is, for the checks below. */
    public enum AbilityDamageKind {
        GENERIC, MAGIC, LAVA, LIGHTNING, FREEZE, CRUSH, EXPLOSION, HOLY_FIRE, PURIFICATION, FALLING_BLOCK, LOST_CONTROL
    }

    /** A damage source made by an ability; it remembers which kind of power dealt it. */
    public static class AbilityDamageSource extends DamageSource {
        private final AbilityDamageKind kind;

        public AbilityDamageSource(AbilityDamageKind kind, Holder<DamageType> type, @Nullable Entity direct, @Nullable Entity causing) {
            super(type, direct, causing);
            this.kind = kind;
        }

        public AbilityDamageKind getKind() {
            return kind;
        }
    }

    private static Holder<DamageType> typeHolder(Level level, ResourceKey<DamageType> key) {
        return level.registryAccess().registryOrThrow(net.minecraft.core.registries.Registries.DAMAGE_TYPE).getHolderOrThrow(key);
    }

    private static DamageSource abilitySource(AbilityDamageKind kind, ResourceKey<DamageType> type, @Nullable Entity attacker, Entity target) {
        // The projectile is the direct source and its owner the cause, so the shooter gets the
        // kill credit.
        Entity causing = attacker instanceof Projectile projectile && projectile.getOwner() != null ? projectile.getOwner() : attacker;
        return new AbilityDamageSource(kind, typeHolder(target.level(), type), attacker, causing);
    }

    /** Plain damage credited to the attacker, as a player's or mob's attack. */
    public static DamageSource genericSource(@Nullable Entity attacker, Entity target) {
        Entity causing = attacker instanceof Projectile projectile && projectile.getOwner() != null ? projectile.getOwner() : attacker;
        // The type follows the cause, so a player's arrow counts as a player attack.
        ResourceKey<DamageType> type = causing instanceof Player ? DamageTypes.PLAYER_ATTACK
                : causing instanceof LivingEntity ? DamageTypes.MOB_ATTACK : DamageTypes.GENERIC;
        return abilitySource(AbilityDamageKind.GENERIC, type, attacker, target);
    }

    public static DamageSource magicSource(@Nullable Entity attacker, Entity target) {
        // Without an attacker the damage is plain magic; with one it is indirect magic.
        return abilitySource(AbilityDamageKind.MAGIC, attacker == null ? DamageTypes.MAGIC : DamageTypes.INDIRECT_MAGIC, attacker, target);
    }

    public static DamageSource lavaSource(@Nullable Entity attacker, Entity target) {
        return abilitySource(AbilityDamageKind.LAVA, DamageTypes.LAVA, attacker, target);
    }

    public static DamageSource lightningSource(@Nullable Entity attacker, Entity target) {
        return abilitySource(AbilityDamageKind.LIGHTNING, DamageTypes.LIGHTNING_BOLT, attacker, target);
    }

    public static DamageSource freezeSource(@Nullable Entity attacker, Entity target) {
        return abilitySource(AbilityDamageKind.FREEZE, DamageTypes.FREEZE, attacker, target);
    }

    public static DamageSource crushSource(@Nullable Entity attacker, Entity target) {
        return abilitySource(AbilityDamageKind.CRUSH, DamageTypes.FALLING_ANVIL, attacker, target);
    }

    public static DamageSource explosionSource(@Nullable Entity attacker, Entity target) {
        return abilitySource(AbilityDamageKind.EXPLOSION, attacker == null ? DamageTypes.EXPLOSION : DamageTypes.PLAYER_EXPLOSION, attacker, target);
    }

    /** Holy fire burns: it counts as fire damage and as supernatural damage. */
    public static DamageSource holyFireSource(@Nullable Entity attacker, Entity target) {
        // The vanilla type makes it fire damage; the HOLY_FIRE kind is what the supernatural
        // checks read.
        return abilitySource(AbilityDamageKind.HOLY_FIRE, DamageTypes.IN_FIRE, attacker, target);
    }

    public static DamageSource fallingBlockSource(@Nullable Entity attacker, Entity target) {
        return abilitySource(AbilityDamageKind.FALLING_BLOCK, DamageTypes.FALLING_BLOCK, attacker, target);
    }

    /** The death of a Beyonder who lost control; it goes through armour and resistance. */
    public static DamageSource lostControlSource(LivingEntity entity) {
        // No direct or causing entity, so no one gets credit.
        return new AbilityDamageSource(AbilityDamageKind.LOST_CONTROL, typeHolder(entity.level(), DamageTypes.GENERIC_KILL), null, null);
    }

    private static DamageSource purificationSource(@Nullable Entity attacker, Entity target) {
        return abilitySource(AbilityDamageKind.PURIFICATION, attacker == null ? DamageTypes.MAGIC : DamageTypes.INDIRECT_MAGIC, attacker, target);
    }

    public static boolean isAbilityDamage(@Nullable DamageSource source) {
        return source instanceof AbilityDamageSource || source instanceof MentalDamageSource;
    }

    public static boolean isPurificationDamage(@Nullable DamageSource source) {
        return source instanceof AbilityDamageSource ability && ability.getKind() == AbilityDamageKind.PURIFICATION;
    }

    /** Mental damage, magic, and the powers that work like magic (holy fire, purification, loss of control). */
    public static boolean isMentalOrMagicDamage(@Nullable DamageSource source) {
        if (source == null) return false;
        if (source instanceof MentalDamageSource) return true;
        if (source instanceof AbilityDamageSource ability) {
            return switch (ability.getKind()) {
                case MAGIC, HOLY_FIRE, PURIFICATION, LOST_CONTROL -> true;
                default -> false;
            };
        }
        // Sources that are not the mod's own are judged by their vanilla type.
        return source.is(DamageTypes.MAGIC) || source.is(DamageTypes.INDIRECT_MAGIC) || source.is(DamageTypes.WITHER)
                || source.is(DamageTypes.DRAGON_BREATH) || source.is(DamageTypes.SONIC_BOOM)
                || source.is(DamageTypeInit.MENTAL_DAMAGE);
    }

    /** Blows, projectiles, crushing and falling things: damage a body takes from matter. */
    public static boolean isPhysicalDamage(@Nullable DamageSource source) {
        // Anything mental or magic is never physical, even when its type also matches the list
        // below.
        if (source == null || isMentalOrMagicDamage(source)) return false;
        if (source instanceof AbilityDamageSource ability) {
            return switch (ability.getKind()) {
                // LAVA, LIGHTNING and FREEZE ability damage is neither physical nor mental or
                // magic.
                case GENERIC, CRUSH, EXPLOSION, FALLING_BLOCK -> true;
                default -> false;
            };
        }
        return source.is(DamageTypes.PLAYER_ATTACK) || source.is(DamageTypes.MOB_ATTACK)
                || source.is(DamageTypes.MOB_ATTACK_NO_AGGRO) || source.is(DamageTypeTags.IS_PROJECTILE)
                || source.is(DamageTypes.FALLING_BLOCK) || source.is(DamageTypes.FALLING_ANVIL)
                || source.is(DamageTypes.FALLING_STALACTITE) || source.is(DamageTypes.STING)
                || source.is(DamageTypes.THORNS) || source.is(DamageTypes.CACTUS)
                || source.is(DamageTypes.SWEET_BERRY_BUSH) || source.is(DamageTypes.FALL)
                || source.is(DamageTypes.FLY_INTO_WALL) || source.is(DamageTypeTags.IS_EXPLOSION);
    }

    /** Damage from powers rather than from nature: any ability damage, magic or mental damage. */
    public static boolean isSupernaturalDamage(@Nullable DamageSource source) {
        return isAbilityDamage(source) || isMentalOrMagicDamage(source);
    }

    /**
     * Damage to the mind: scaled by the attacker's mental strength against the target's (see
     * {@link MentalDamageSource}); nothing happens to a mentally immune target.
     */
    public static void applyMentalDamage(@Nullable LivingEntity attacker, LivingEntity target, float amount) {
        // This only runs on the server; zero and negative amounts do nothing.
        if (amount <= 0 || target.level().isClientSide() || isMentallyImmune(target)) return;
        MentalDamageSource source = new MentalDamageSource(typeHolder(target.level(), DamageTypeInit.MENTAL_DAMAGE), attacker, target);
        target.hurt(source, source.calculateDamage(amount));
    }

    /**
     * Purification: the damage plus {@code percentOfMaxHealth} percent of the target's maximum
     * health, dealt as purification damage; purifiable targets (see {@link #isPurifiable}) take it
     * doubled and lose corruption on every pathway.
     */
    public static void applyPurificationDamage(@Nullable Entity attacker, LivingEntity target, float damage, float percentOfMaxHealth) {
        if (target.level().isClientSide()) return;
        // Worked example: damage 10 with 5 percent of 200 health gives 20. A purifiable target
        // takes 40 and loses 1 corruption.
        float total = damage + target.getMaxHealth() * percentOfMaxHealth / 100.0f;
        if (isPurifiable(target)) {
            total *= 2.0f;
            BeyonderClass pathway = getHighestCorruptionPathway(target);
            // Only the most-corrupted pathway loses corruption, and never less than 1, even for
            // damage under 10.
            if (pathway != null) subtractCorruption(target, pathway, Math.max(1, (int) (damage / 10)));
        }
        // A total of zero or less deals nothing.
        if (total > 0) target.hurt(purificationSource(attacker, target), total);
    }

    /** Sets a holy burn: {@code seconds} of burning that deals {@code damagePerSecond} once a second. */
    public static void applyHolyBurn(@Nullable Entity attacker, LivingEntity target, int seconds, float damagePerSecond) {
        if (target.level().isClientSide() || seconds <= 0) return;
        CompoundTag data = target.getPersistentData();
        // A weaker or shorter burn never cuts a stronger one short.
        data.putInt("holyBurnTimer", Math.max(data.getInt("holyBurnTimer"), seconds * 20));
        data.putFloat("holyBurnDamage", Math.max(data.getFloat("holyBurnDamage"), damagePerSecond));
        // The latest attacker becomes the owner.
        if (attacker != null) data.putUUID("holyBurnOwner", attacker.getUUID());
        if (!EventManager.isInRegularLoop(target, EFunctions.HOLY_BURN.get())) {
            EventManager.addToRegularLoop(target, EFunctions.HOLY_BURN.get());
        }
    }

    // =========================================================================================
    // Afflictions: persistent-data timers counted down by StatusTicker
    // =========================================================================================

    private static final String STUN = "LOTMStun";
    private static final String AWE = "LOTMAwe";
    private static final String PARALYSIS = "LOTMParalysis";
    private static final String FRENZY = "LOTMFrenzy";
    private static final String BLEEDING = "LOTMBleeding";
    private static final String BLEEDING_AMPLIFIER = "LOTMBleedingAmplifier";
    private static final String NO_REGENERATION = "LOTMNoRegeneration";
    private static final String NO_REGENERATION_HEALTH = "noRegenerationEffectHealth";
    private static final String MENTAL_PLAGUE = "LOTMMentalPlague";
    private static final String BATTLE_HYPNOTISM = "LOTMBattleHypnotism";
    private static final String BENEFICIAL_BLOCKER = "LOTMBeneficialEffectBlocker";
    private static final String FORCED_STILL = "LOTMForceStopMoving";
    private static final String INVISIBLE = "LOTMInvisible";
    private static final String GHASTLY = "LOTMGhastly";
    private static final String AUTO_ATTACK = "LOTMForceAutoAttack";
    private static final String FORCED_FLYING = "LOTMForcedFlying";

    /** Timers {@link StatusTicker} counts down every tick. */
    private static final List<String> TIMED = List.of(STUN, AWE, PARALYSIS, FRENZY, BLEEDING, NO_REGENERATION,
            MENTAL_PLAGUE, BATTLE_HYPNOTISM, BENEFICIAL_BLOCKER, FORCED_STILL, INVISIBLE, GHASTLY, AUTO_ATTACK, FORCED_FLYING);

    /** Sets a timer to at least the given length and makes sure the entity is ticked. */
    private static void raiseTimer(LivingEntity entity, String key, int ticks) {
        if (ticks <= 0) return;
        CompoundTag data = entity.getPersistentData();
        // A new timer can lengthen one already running but never shorten it.
        data.putInt(key, Math.max(data.getInt(key), ticks));
        StatusTicker.track(entity);
    }

    /** The client of a held player keeps its own movement lock; it is sent the longest lock left. */
    private static void sendMovementLock(LivingEntity entity) {
        if (!(entity instanceof ServerPlayer player)) return;
        CompoundTag data = entity.getPersistentData();
        int held = Math.max(data.getInt(STUN), Math.max(data.getInt(AWE), Math.max(data.getInt(PARALYSIS), data.getInt(FORCED_STILL))));
        // The client is cleared first and then given the longest lock left, so ending one lock
        // while another runs keeps the player held.
        LOTMNetworkHandler.sendToPlayer(ClientShouldntMovePacketS2C.clear(), player);
        if (held > 0) LOTMNetworkHandler.sendToPlayer(new ClientShouldntMovePacketS2C(held), player);
    }

    /** Stunned: cannot move or act for the given ticks. */
    public static void applyStun(LivingEntity entity, int ticks) {
        // Creative and spectator players are spared stun, awe, paralysis, frenzy and bleeding, but
        // not a forced stop, the beneficial effect blocker or no-regeneration.
        if (entity.level().isClientSide() || isCreative(entity)) return;
        raiseTimer(entity, STUN, ticks);
        sendMovementLock(entity);
    }

    public static boolean hasStun(LivingEntity entity) {
        return entity.getPersistentData().getInt(STUN) > 0;
    }

    public static void removeStun(LivingEntity entity) {
        entity.getPersistentData().remove(STUN);
        sendMovementLock(entity);
    }

    /** Held in place by any lock: stun, awe, paralysis or a forced stop. */
    public static boolean isStunned(LivingEntity entity) {
        CompoundTag data = entity.getPersistentData();
        return data.getInt(STUN) > 0 || data.getInt(AWE) > 0 || data.getInt(PARALYSIS) > 0 || data.getInt(FORCED_STILL) > 0;
    }

    /** Awe: kneels, cannot move or attack, for the given ticks. */
    public static void applyAwe(LivingEntity entity, int ticks) {
        if (entity.level().isClientSide() || isCreative(entity)) return;
        raiseTimer(entity, AWE, ticks);
        sendMovementLock(entity);
    }

    public static boolean hasAwe(LivingEntity entity) {
        return entity.getPersistentData().getInt(AWE) > 0;
    }

    public static void removeAwe(LivingEntity entity) {
        entity.getPersistentData().remove(AWE);
        sendMovementLock(entity);
    }

    /** Paralysis: the body does not answer for the given ticks. */
    public static void applyParalysis(@Nullable LivingEntity entity, int ticks) {
        if (entity == null || entity.level().isClientSide() || isCreative(entity)) return;
        raiseTimer(entity, PARALYSIS, ticks);
        sendMovementLock(entity);
    }

    public static boolean hasParalysis(LivingEntity entity) {
        return entity.getPersistentData().getInt(PARALYSIS) > 0;
    }

    public static void removeParalysis(LivingEntity entity) {
        entity.getPersistentData().remove(PARALYSIS);
        sendMovementLock(entity);
    }

    /** Stops all movement for the given ticks without the other effects of a stun. */
    public static void forceStopMoving(LivingEntity entity, int ticks) {
        if (entity.level().isClientSide()) return;
        raiseTimer(entity, FORCED_STILL, ticks);
        // Falling continues, but upward and sideways motion stop.
        entity.setDeltaMovement(0, Math.min(0, entity.getDeltaMovement().y), 0);
        // hurtMarked makes the server send the new motion to clients.
        entity.hurtMarked = true;
        sendMovementLock(entity);
    }

    /** Frenzy: the mind snaps and the entity lashes out at whatever is nearest. */
    public static void applyFrenzy(LivingEntity entity, int ticks) {
        if (entity.level().isClientSide() || isCreative(entity)) return;
        raiseTimer(entity, FRENZY, ticks);
    }

    public static boolean hasFrenzy(LivingEntity entity) {
        return entity.getPersistentData().getInt(FRENZY) > 0;
    }

    public static void removeFrenzy(LivingEntity entity) {
        entity.getPersistentData().remove(FRENZY);
    }

    /** Bleeding: loses 1 + amplifier health every second for the given ticks; the higher amplifier is kept. */
    public static void applyBleeding(@Nullable LivingEntity entity, int ticks, int amplifier) {
        if (entity == null || entity.level().isClientSide() || isCreative(entity)) return;
        raiseTimer(entity, BLEEDING, ticks);
        CompoundTag data = entity.getPersistentData();
        // A negative amplifier counts as 0, and the strongest seen is kept.
        data.putInt(BLEEDING_AMPLIFIER, Math.max(data.getInt(BLEEDING_AMPLIFIER), Math.max(0, amplifier)));
    }

    public static boolean hasBleeding(LivingEntity entity) {
        return entity.getPersistentData().getInt(BLEEDING) > 0;
    }

    public static void removeBleeding(LivingEntity entity) {
        entity.getPersistentData().remove(BLEEDING);
        entity.getPersistentData().remove(BLEEDING_AMPLIFIER);
    }

    /** No regeneration: health cannot rise above what it was when this began, for the given ticks. */
    public static void applyNoRegeneration(LivingEntity entity, int ticks) {
        if (entity.level().isClientSide() || ticks <= 0) return;
        CompoundTag data = entity.getPersistentData();
        // The health cap is taken only when no timer runs, so extending it keeps the original cap.
        if (data.getInt(NO_REGENERATION) <= 0) data.putFloat(NO_REGENERATION_HEALTH, entity.getHealth());
        raiseTimer(entity, NO_REGENERATION, ticks);
    }

    public static boolean hasMentalPlague(LivingEntity entity) {
        return entity.getPersistentData().getInt(MENTAL_PLAGUE) > 0;
    }

    public static void removeMentalPlague(LivingEntity entity) {
        entity.getPersistentData().remove(MENTAL_PLAGUE);
    }

    public static boolean hasBattleHypnotism(LivingEntity entity) {
        return entity.getPersistentData().getInt(BATTLE_HYPNOTISM) > 0;
    }

    public static void removeBattleHypnotism(LivingEntity entity) {
        entity.getPersistentData().remove(BATTLE_HYPNOTISM);
    }

    /** Beneficial effects are refused and stripped for the given ticks. */
    public static void applyBeneficialEffectBlocker(LivingEntity entity, int ticks) {
        if (entity.level().isClientSide()) return;
        raiseTimer(entity, BENEFICIAL_BLOCKER, ticks);
        stripBeneficialEffects(entity);
    }

    public static boolean hasBeneficialEffectBlocker(LivingEntity entity) {
        return entity.getPersistentData().getInt(BENEFICIAL_BLOCKER) > 0;
    }

    public static void removeBeneficialEffectBlocker(LivingEntity entity) {
        entity.getPersistentData().remove(BENEFICIAL_BLOCKER);
    }

    private static void stripBeneficialEffects(LivingEntity entity) {
        List<Holder<MobEffect>> beneficial = new ArrayList<>();
        for (MobEffectInstance instance : entity.getActiveEffects()) {
            if (instance.getEffect().value().getCategory() == MobEffectCategory.BENEFICIAL) beneficial.add(instance.getEffect());
        }
        // Effects are collected first so the active-effect map is not changed while it is
        // iterated.
        for (Holder<MobEffect> effect : beneficial) entity.removeEffect(effect);
    }

    /** Dies when the given ticks run out (see DeathTimerTickLayer); a shorter timer replaces a longer one. */
    public static void applyDeathTimer(LivingEntity entity, int ticks) {
        if (entity.level().isClientSide()) return;
        CompoundTag data = entity.getPersistentData();
        int current = data.getInt("lotmDeathTimer");
        // Worked example: a current 100 with a new 40 gives 40, while a new 200 keeps 100. Ticks
        // of 0 or less become 1.
        data.putInt("lotmDeathTimer", current > 0 ? Math.min(current, Math.max(1, ticks)) : Math.max(1, ticks));
        if (!EventManager.isInRegularLoop(entity, EFunctions.DEATH_TIMER_TICK.get())) {
            EventManager.addToRegularLoop(entity, EFunctions.DEATH_TIMER_TICK.get());
        }
    }

    /**
     * Gives the effect unless the entity already has it at least as strong and as long; beneficial
     * effects are refused while a beneficial effect blocker runs.
     */
    public static void applyMobEffect(LivingEntity entity, Holder<MobEffect> effect, int duration, int amplifier, boolean ambient, boolean visible) {
        if (entity == null || effect == null || duration <= 0) return;
        if (effect.value().getCategory() == MobEffectCategory.BENEFICIAL && hasBeneficialEffectBlocker(entity)) return;
        MobEffectInstance current = entity.getEffect(effect);
        // A stronger current effect always stays. At the same level a longer one stays; a weaker
        // one is replaced even if it lasts longer.
        if (current != null && current.getAmplifier() > amplifier) return;
        if (current != null && current.getAmplifier() == amplifier && current.getDuration() >= duration) return;
        entity.addEffect(new MobEffectInstance(effect, duration, Math.max(0, amplifier), ambient, visible));
    }

    public static void applyMobEffect(LivingEntity entity, MobEffect effect, int duration, int amplifier, boolean ambient, boolean visible) {
        ResourceLocation id = BuiltInRegistries.MOB_EFFECT.getKey(effect);
        // An effect missing from the registry is ignored.
        if (id == null) return;
        applyMobEffect(entity, BuiltInRegistries.MOB_EFFECT.getHolderOrThrow(ResourceKey.create(net.minecraft.core.registries.Registries.MOB_EFFECT, id)),
                duration, amplifier, ambient, visible);
    }

    /** Clears every harmful effect and affliction. */
    public static void cleanse(LivingEntity entity) {
        List<Holder<MobEffect>> harmful = new ArrayList<>();
        for (MobEffectInstance instance : entity.getActiveEffects()) {
            if (instance.getEffect().value().getCategory() == MobEffectCategory.HARMFUL) harmful.add(instance.getEffect());
        }
        for (Holder<MobEffect> effect : harmful) entity.removeEffect(effect);
        CompoundTag data = entity.getPersistentData();
        // Invisibility, ghastly form, forced attacking, forced flight and the death timer keep
        // running.
        for (String key : List.of(STUN, AWE, PARALYSIS, FRENZY, BLEEDING, BLEEDING_AMPLIFIER, NO_REGENERATION,
                NO_REGENERATION_HEALTH, MENTAL_PLAGUE, BATTLE_HYPNOTISM, BENEFICIAL_BLOCKER, FORCED_STILL)) {
            data.remove(key);
        }
        sendMovementLock(entity);
    }

    /** Makes the entity fight on its own (see AutoAttackLayer) for the given ticks. */
    public static void forceAutoAttack(LivingEntity entity, int ticks, boolean useAbilities) {
        if (entity.level().isClientSide()) return;
        raiseTimer(entity, AUTO_ATTACK, ticks);
        IFunction layer = useAbilities ? EFunctions.AUTO_ATTACK.get() : EFunctions.AUTO_ATTACK_NO_ABILITIES.get();
        // The layer is added only once; the timer is just raised if it is already there.
        if (!EventManager.isInRegularLoop(entity, layer)) EventManager.addToRegularLoop(entity, layer);
    }

    /** Delays the player's inputs by {@code delay} ticks for {@code duration} ticks. */
    public static void delayInputs(LivingEntity entity, int duration, int delay) {
        if (entity instanceof ServerPlayer player) {
            LOTMNetworkHandler.sendToPlayer(new ClientInputDelayPacketS2C(delay, duration), player);
        }
    }

    /** Scales the player's mouse sensitivity by {@code multiplier} for the given ticks. */
    public static void setSensitivity(LivingEntity entity, int ticks, float multiplier) {
        if (entity instanceof ServerPlayer player) {
            LOTMNetworkHandler.sendToPlayer(new ClientSensitivityPacketS2C(multiplier, ticks), player);
        }
    }

    /** Tints the player's screen; intensity 0-1 (a whole number is read as a percent). */
    public static void setColorOverlay(LivingEntity entity, int ticks, float intensity, int red, int green, int blue) {
        if (entity instanceof ServerPlayer player) {
            // A value above 1 is a percent, so 50 gives 0.5 and exactly 1 stays full. Note that
            // 1.5 gives 0.015.
            float value = intensity > 1.0f ? intensity / 100.0f : intensity;
            LOTMNetworkHandler.sendToPlayer(new ClientColorOverlayS2C(ticks, Mth.clamp(value, 0.0f, 1.0f), red, green, blue), player);
        }
    }

    /** Tints the player's screen at full intensity. */
    public static void setColorOverlay(LivingEntity entity, int ticks, int red, int green, int blue) {
        setColorOverlay(entity, ticks, 1.0f, red, green, blue);
    }

    /** Turns the entity invisible (or visible again) for the given ticks. */
    public static void setInvisible(@Nullable LivingEntity entity, boolean invisible, int ticks) {
        if (entity == null) return;
        CompoundTag data = entity.getPersistentData();
        if (invisible && ticks > 0) {
            entity.setInvisible(true);
            data.putInt(INVISIBLE, Math.max(data.getInt(INVISIBLE), ticks));
            StatusTicker.track(entity);
        } else {
            data.remove(INVISIBLE);
            entity.setInvisible(false);
            // Showing again also removes a vanilla invisibility effect.
            entity.removeEffect(MobEffects.INVISIBILITY);
        }
        if (entity instanceof ServerPlayer player && player.getServer() != null) {
            for (ServerPlayer other : player.getServer().getPlayerList().getPlayers()) {
                if (other == player) continue;
                // Every other player on the server, in any level, is told; the player itself is
                // not.
                LOTMNetworkHandler.sendToPlayer(new SyncShouldntRenderInvisibilityPacketS2C(invisible && ticks > 0, player.getUUID(), Math.max(0, ticks)), other);
            }
        }
    }

    /** Invisible by this mod's means or by the vanilla flag or effect. */
    public static boolean isInvisible(@Nullable LivingEntity entity) {
        if (entity == null) return false;
        return entity.isInvisible() || entity.hasEffect(MobEffects.INVISIBILITY) || entity.getPersistentData().getInt(INVISIBLE) > 0;
    }

    /** Ghastly form: a translucent, floating body; synced to every player. */
    public static void setGhastly(@Nullable LivingEntity entity, boolean ghastly, int ticks) {
        if (entity == null) return;
        CompoundTag data = entity.getPersistentData();
        boolean wasGhastly = data.getInt(GHASTLY) > 0;
        if (ghastly && ticks > 0) {
            data.putInt(GHASTLY, Math.max(data.getInt(GHASTLY), ticks));
            StatusTicker.track(entity);
        } else {
            data.remove(GHASTLY);
        }
        // The form is refreshed every tick while it lasts; players are told only when it starts or ends.
        if (wasGhastly == (ghastly && ticks > 0)) return;
        if (entity.level() instanceof ServerLevel level) {
            SyncGhastlyDataS2C packet = new SyncGhastlyDataS2C(ghastly && ticks > 0, entity.getUUID(), Math.max(0, ticks));
            // Only players in the entity's level are told.
            for (ServerPlayer player : level.players()) LOTMNetworkHandler.sendToPlayer(packet, player);
        }
    }

    /**
     * Counts the afflictions down once a server tick and applies what they do while they last.
     * Entities are tracked from the moment an affliction is set, and again when they join a level
     * with one still running.
     */
    @EventBusSubscriber(modid = "lotm")
    public static final class StatusTicker {
        /**
         * Weak keys let entities that are no longer referenced fall out. The set is copied under
         * the class lock before each tick.
         */
        private static final Set<LivingEntity> TRACKED = java.util.Collections.newSetFromMap(new WeakHashMap<>());

        private StatusTicker() {
        }

        static synchronized void track(LivingEntity entity) {
            if (!entity.level().isClientSide()) TRACKED.add(entity);
        }

        @SubscribeEvent
        public static void onJoin(EntityJoinLevelEvent event) {
            if (event.getLevel().isClientSide() || !(event.getEntity() instanceof LivingEntity living)) return;
            CompoundTag data = living.getPersistentData();
            for (String key : TIMED) {
                // The set is not saved but the timers are, so a loaded entity with one still
                // running is tracked again.
                if (data.getInt(key) > 0) {
                    track(living);
                    return;
                }
            }
        }

        @SubscribeEvent
        public static void onServerTick(ServerTickEvent.Post event) {
            List<LivingEntity> entities;
            synchronized (StatusTicker.class) {
                // Iterating a copy lets track() run during the tick, for example while instigation
                // spreads.
                entities = new ArrayList<>(TRACKED);
            }
            for (LivingEntity entity : entities) {
                // Dead or removed entities are dropped with their timers left in their data.
                if (entity.isRemoved() || !entity.isAlive() || !tick(entity)) {
                    synchronized (StatusTicker.class) {
                        TRACKED.remove(entity);
                    }
                }
            }
        }

        /** One tick of every running affliction; false once none is left. */
        private static boolean tick(LivingEntity entity) {
            CompoundTag data = entity.getPersistentData();
            boolean held = data.getInt(STUN) > 0 || data.getInt(AWE) > 0 || data.getInt(PARALYSIS) > 0 || data.getInt(FORCED_STILL) > 0;
            if (held) {
                // Held entities keep falling but do not move sideways or act.
                entity.setDeltaMovement(0, Math.min(0, entity.getDeltaMovement().y), 0);
                entity.hurtMarked = true;
                if (entity instanceof Mob mob) {
                    mob.getNavigation().stop();
                    if (data.getInt(AWE) > 0 || data.getInt(PARALYSIS) > 0) mob.setTarget(null);
                }
            }
            // Once a second, by the mob's own tick count, a frenzied mob searches 16 blocks
            // around.
            if (data.getInt(FRENZY) > 0 && entity.tickCount % 20 == 0 && entity instanceof Mob mob) {
                // A frenzied mob turns on whatever is nearest, friend or foe.
                LivingEntity nearest = getEntitiesNearby(mob, LivingEntity.class, 16,
                        other -> other != mob && other.isAlive() && !isCreative(other)).stream()
                        .min(Comparator.comparingDouble(mob::distanceToSqr)).orElse(null);
                if (nearest != null) mob.setTarget(nearest);
            }
            if (data.getInt(FRENZY) > 0 && entity instanceof Player && entity.tickCount % 40 == 0) {
                applyMobEffect(entity, MobEffects.CONFUSION, 60, 0, false, false);
            }
            // Damage lands when the remaining count is a multiple of 20, before the decrement. A
            // 100-tick bleed hits five times, and a 30-tick bleed once.
            if (data.getInt(BLEEDING) > 0 && data.getInt(BLEEDING) % 20 == 0) {
                entity.hurt(entity.damageSources().generic(), 1.0f + data.getInt(BLEEDING_AMPLIFIER));
            }
            if (data.getInt(NO_REGENERATION) > 0) {
                float cap = data.getFloat(NO_REGENERATION_HEALTH);
                // Health above the cap is pushed back down. A lower health becomes the new cap, so
                // healing never passes the lowest value seen.
                if (entity.getHealth() > cap) entity.setHealth(cap);
                else data.putFloat(NO_REGENERATION_HEALTH, entity.getHealth());
            }
            if (data.getInt(BENEFICIAL_BLOCKER) > 0) stripBeneficialEffects(entity);
            // Invisibility is reset every tick so nothing else can clear it early.
            if (data.getInt(INVISIBLE) > 0) entity.setInvisible(true);
            if (data.getInt(FORCED_FLYING) > 0) {
                // Fall distance is held at zero while forced flight lasts.
                entity.fallDistance = 0;
            }

            boolean any = false;
            for (String key : TIMED) {
                int left = data.getInt(key);
                if (left <= 0) continue;
                // A timer at 1 expires on this tick.
                left--;
                if (left <= 0) {
                    // setGhastly removes its own key, so it can still see the form ending.
                    if (!key.equals(GHASTLY)) data.remove(key);
                    expire(entity, key);
                } else {
                    data.putInt(key, left);
                    any = true;
                }
            }
            return any;
        }

        private static void expire(LivingEntity entity, String key) {
            CompoundTag data = entity.getPersistentData();
            switch (key) {
                case BLEEDING -> data.remove(BLEEDING_AMPLIFIER);
                case NO_REGENERATION -> data.remove(NO_REGENERATION_HEALTH);
                case INVISIBLE -> {
                    if (!entity.hasEffect(MobEffects.INVISIBILITY)) entity.setInvisible(false);
                }
                // The ghastly key is still set here, so setGhastly sees the form end and tells the
                // players; it then removes the key.
                case GHASTLY -> setGhastly(entity, false, 0);
                case FORCED_FLYING -> stopFlying(entity);
                // The client gets the longest lock still running.
                case STUN, AWE, PARALYSIS, FORCED_STILL -> sendMovementLock(entity);
                default -> {
                }
            }
        }
    }

    // =========================================================================================
    // Flight, movement and looking
    // =========================================================================================

    /** Whether the entity can fly right now. */
    public static boolean canFly(@Nullable LivingEntity entity) {
        if (entity == null) return false;
        // A player counts as able to fly whenever flight is allowed, not only mid-air.
        if (entity instanceof Player player) return player.getAbilities().mayfly || player.getAbilities().flying;
        if (entity instanceof LOTMob mob) return mob.isFlyingMode();
        return entity.isNoGravity();
    }

    /** The entity's flying speed: a player's ability speed, a mod mob's speed, else 0.1 or its stored speed. */
    public static float getFlySpeed(LivingEntity entity) {
        CompoundTag data = entity.getPersistentData();
        // A stored speed from enableFlight wins over every other source.
        if (data.contains("LOTMFlySpeed")) return data.getFloat("LOTMFlySpeed");
        if (entity instanceof LOTMob mob) return mob.getFlySpeed();
        if (entity instanceof Player player) return player.getAbilities().getFlyingSpeed();
        return 0.1f;
    }

    /** Lets the entity fly at the given speed for the given ticks and puts it in the air now. */
    public static void startFlying(LivingEntity entity, float speed, int ticks) {
        enableFlight(entity, speed, ticks, true);
    }

    /** Lets the entity fly at the given speed for the given ticks, leaving it to take off itself. */
    public static void startFlyingNoForceFlying(LivingEntity entity, float speed, int ticks) {
        enableFlight(entity, speed, ticks, false);
    }

    private static void enableFlight(LivingEntity entity, float speed, int ticks, boolean force) {
        if (entity.level().isClientSide()) return;
        entity.getPersistentData().putFloat("LOTMFlySpeed", speed);
        raiseTimer(entity, FORCED_FLYING, ticks);
        entity.fallDistance = 0;
        if (entity instanceof Player player) {
            player.getAbilities().mayfly = true;
            if (force) player.getAbilities().flying = true;
            // The player's speed is held between 0.01 and 1, while the stored value is not.
            player.getAbilities().setFlyingSpeed(Math.max(0.01f, Math.min(speed, 1.0f)));
            player.onUpdateAbilities();
        } else if (entity instanceof LOTMob mob) {
            mob.setFlySpeed(speed);
            mob.setIsFlying(true);
        } else {
            // Other entities only lose gravity; the speed is just stored.
            entity.setNoGravity(true);
        }
    }

    /** Ends flight the mod gave; creative players keep their own. */
    public static void stopFlying(@Nullable LivingEntity entity) {
        if (entity == null) return;
        CompoundTag data = entity.getPersistentData();
        data.remove(FORCED_FLYING);
        data.remove("LOTMFlySpeed");
        if (entity instanceof Player player) {
            // Creative and spectator players keep flight, but everyone's speed goes back to
            // vanilla's default 0.05.
            if (!player.isCreative() && !player.isSpectator()) {
                player.getAbilities().mayfly = false;
                player.getAbilities().flying = false;
            }
            player.getAbilities().setFlyingSpeed(0.05f);
            player.onUpdateAbilities();
        } else if (entity instanceof LOTMob mob) {
            mob.setIsFlying(false);
        } else {
            entity.setNoGravity(false);
        }
    }

    /**
     * Steers a flying entity toward a point a little above and beside its target: a mod mob uses its
     * own flight handling, anything else is pushed toward the target at its fly speed.
     */
    public static void handleFlyingWithTarget(LivingEntity entity, LivingEntity target) {
        if (entity instanceof LOTMob mob) {
            mob.handleFlyingWithTarget(target);
            return;
        }
        // The aim is 2 blocks above the target's head, with a stop within 3 blocks. A fly speed of
        // 0.1 gives 0.4 blocks a tick.
        Vec3 goal = target.position().add(0, target.getBbHeight() + 2.0, 0);
        steerToward(entity, goal, getFlySpeed(entity) * 4, 3.0);
        forceLookAtEntity(entity, target);
    }

    /** Flies the entity toward the top of the block at the given speed. */
    public static void handleFlyingToBlock(LivingEntity entity, BlockPos pos, float speed) {
        steerToward(entity, Vec3.atCenterOf(pos).add(0, 1.0, 0), speed, 1.0);
        forceLookAtPos(entity, pos);
    }

    private static void steerToward(LivingEntity entity, Vec3 goal, double speed, double stopDistance) {
        Vec3 toward = goal.subtract(entity.position());
        double distance = toward.length();
        // Inside the stop distance the motion halves every tick.
        if (distance <= stopDistance || distance < 1.0E-4) {
            entity.setDeltaMovement(entity.getDeltaMovement().scale(0.5));
        } else {
            // The step is capped at the remaining distance so the entity does not overshoot.
            entity.setDeltaMovement(toward.scale(Math.min(speed, distance) / distance));
        }
        entity.fallDistance = 0;
        entity.hurtMarked = true;
    }

    /** Whether the entity moved since the last tick. */
    public static boolean isLivingEntityMoving(LivingEntity entity) {
        double dx = entity.getX() - entity.xo;
        double dy = entity.getY() - entity.yo;
        double dz = entity.getZ() - entity.zo;
        // A squared threshold of 1e-6 means about a thousandth of a block.
        return dx * dx + dy * dy + dz * dz > 1.0E-6;
    }

    /** Sets the entity's movement; a player's client is told about it. */
    public static void setScaledDeltaMovement(LivingEntity entity, Vec3 motion) {
        entity.setDeltaMovement(motion);
        entity.hurtMarked = true;
    }

    /** True when the target lies within {@code degrees} of where the looker's eyes point. */
    public static boolean isLookingAt(@Nullable LivingEntity looker, @Nullable Entity target, double degrees) {
        if (looker == null || target == null) return false;
        Vec3 look = looker.getLookAngle().normalize();
        Vec3 toward = target.position().add(0, target.getBbHeight() * 0.5, 0).subtract(looker.getEyePosition());
        // A target centred at the eyes counts as looked at.
        if (toward.lengthSqr() < 1.0E-6) return true;
        double cos = look.dot(toward.normalize());
        // For example, 30 degrees allows a cosine of 0.866 or more; 180 degrees or more always
        // passes.
        return cos >= Math.cos(Math.toRadians(degrees));
    }

    private static float[] rotationToward(Entity entity, Vec3 point) {
        Vec3 toward = point.subtract(entity.getEyePosition());
        double horizontal = Math.sqrt(toward.x * toward.x + toward.z * toward.z);
        // This follows Minecraft's yaw, where 0 faces +Z.
        float yaw = (float) (Math.atan2(-toward.x, toward.z) * (180.0 / Math.PI));
        float pitch = (float) (-Math.atan2(toward.y, horizontal) * (180.0 / Math.PI));
        return new float[]{yaw, Mth.clamp(pitch, -90.0f, 90.0f)};
    }

    private static void setRotation(Entity entity, float yaw, float pitch) {
        entity.setYRot(yaw);
        entity.setXRot(pitch);
        // The previous rotation is set too, so rendering does not ease in from the old angle.
        entity.yRotO = yaw;
        entity.xRotO = pitch;
        if (entity instanceof LivingEntity living) {
            living.yHeadRot = yaw;
            living.yHeadRotO = yaw;
            living.yBodyRot = yaw;
        }
    }

    /** Turns the entity to look at the point; a player's client is turned too. */
    public static void forceLookAtPosition(LivingEntity entity, Vec3 point, boolean smooth) {
        float[] rotation = rotationToward(entity, point);
        setRotation(entity, rotation[0], rotation[1]);
        if (entity instanceof ServerPlayer player) {
            // The server's new rotation is not pushed to a player's client otherwise, so a packet
            // turns it.
            LOTMNetworkHandler.sendToPlayer(new ForceLookPacketS2C(rotation[0], rotation[1], smooth), player);
        }
    }

    public static void forceLookAtPos(LivingEntity entity, BlockPos pos) {
        forceLookAtPosition(entity, Vec3.atCenterOf(pos), false);
    }

    public static void forceLookAtEntity(LivingEntity entity, @Nullable LivingEntity target) {
        forceLookAtEntity(entity, target, false);
    }

    public static void forceLookAtEntity(LivingEntity entity, @Nullable LivingEntity target, boolean smooth) {
        if (target == null || !target.isAlive()) return;
        forceLookAtPosition(entity, target.position().add(0, target.getBbHeight() * 0.5, 0), smooth);
    }

    /** Hands the player's view back: the client stops easing toward a forced direction. */
    public static void stopForceLook(ServerPlayer player) {
        LOTMNetworkHandler.sendToPlayer(new ForceLookPacketS2C(player.getYRot(), player.getXRot(), false), player);
    }

    /**
     * Moves the entity to the position in the given level. Players change dimension when the level
     * differs; other entities are moved within their own level.
     */
    public static void teleportEntity(Entity entity, Level level, double x, double y, double z) {
        if (entity.level() != level && entity instanceof ServerPlayer player && level instanceof ServerLevel target) {
            // Only players change dimension. Other entities, or a player already in the level, are
            // moved to the coordinates in their current level.
            player.teleportTo(target, x, y, z, player.getYRot(), player.getXRot());
            return;
        }
        entity.teleportTo(x, y, z);
    }

    /** Like {@link #teleportEntity}, also stopping all movement and fall damage on arrival. */
    public static void trueTeleportEntity(Entity entity, Level level, double x, double y, double z) {
        teleportEntity(entity, level, x, y, z);
        entity.setDeltaMovement(Vec3.ZERO);
        entity.fallDistance = 0;
        entity.hurtMarked = true;
    }

    /**
     * The height of the ground at the column in the dimension: the first free block above the top
     * solid or liquid block; -1 when the dimension is not loaded.
     */
    public static double findSurfaceY(Entity entity, double x, double z, ResourceKey<Level> dimension) {
        Level level = entity.level();
        if (level.dimension() != dimension) {
            MinecraftServer server = level.getServer();
            level = server == null ? null : server.getLevel(dimension);
            if (level == null) return -1;
        }
        // The MOTION_BLOCKING heightmap gives the first free block above the top solid or fluid
        // block.
        return level.getHeight(Heightmap.Types.MOTION_BLOCKING, Mth.floor(x), Mth.floor(z));
    }

    // =========================================================================================
    // Abilities
    // =========================================================================================

    /**
     * The abilities of the entity's own pathway from sequence 9 down to its sequence. A mod mob
     * gets the same from its pathway (its custom list is handled by the mob itself).
     */
    public static List<Item> getAbilities(LivingEntity entity) {
        List<Item> abilities = new ArrayList<>();
        BeyonderClass pathway = getPathway(entity);
        int sequence = getSequence(entity);
        if (pathway == null || sequence < 0) return abilities;
        for (Map.Entry<Integer, Item> entry : pathway.getItems(entity).entries()) {
            // Abilities are keyed by their sequence: a sequence 7 entity keeps 9, 8 and 7.
            // Duplicates are skipped and registry order is kept.
            if (entry.getKey() >= sequence && !abilities.contains(entry.getValue())) abilities.add(entry.getValue());
        }
        return abilities;
    }

    /** Own abilities plus scribed, grazed and Marauder-borrowed ones; Tinder's borrowing left out. */
    public static List<Item> getAbilitiesInPossessionWithoutTinder(LivingEntity entity) {
        // A LOTMob's own list replaces its pathway's abilities.
        Set<Item> abilities = new LinkedHashSet<>(entity instanceof LOTMob mob ? mob.getAbilities() : getAbilities(entity));
        abilities.addAll(ScribedUtils.getAllAbilities(entity));
        abilities.addAll(GrazedUtils.getAllAbilities(entity));
        if (entity instanceof Player player) abilities.addAll(TinderUtil.marauderStolenAbilities(player));
        return new ArrayList<>(abilities);
    }

    /** Every ability the entity can cast, Tinder's borrowed ones included. */
    public static List<Item> getAbilitiesInPossession(LivingEntity entity) {
        Set<Item> abilities = new LinkedHashSet<>(getAbilitiesInPossessionWithoutTinder(entity));
        abilities.addAll(TinderUtil.borrowedAbilities(entity));
        return new ArrayList<>(abilities);
    }

    /**
     * Whether the entity may use the ability now: it must hold the ability (see
     * {@link #getAbilitiesInPossession}), the ability must not be sealed, and no misfortune may be
     * blocking its abilities.
     */
    public static boolean canUseAbility(@Nullable LivingEntity entity, @Nullable Item item) {
        if (entity == null || item == null) return false;
        // isCreative also covers spectators, so this narrows the bypass to creative mode.
        if (isCreative(entity) && entity instanceof Player player && player.isCreative()) return true;
        // A misfortune block is tested before seals, and seals before possession.
        if (CorruptionAndLuckHandler.getCantUseAbility(entity.getPersistentData()) > 0) return false;
        if (isSealed(entity, item)) return false;
        return getAbilitiesInPossession(entity).contains(item);
    }

    private static boolean isSealed(LivingEntity entity, Item item) {
        for (UUID seal : SealedUtils.getAllSeals(entity)) {
            ABILITIES_SEAL_TYPES type = SealedUtils.getSealedAbilitiesTypeSingleSeal(entity, seal);
            if (type == ABILITIES_SEAL_TYPES.ALL) return true;
            // A list seal only blocks abilities that are SimpleAbilityItems.
            if (type == ABILITIES_SEAL_TYPES.LIST && item instanceof SimpleAbilityItem ability
                    && SealedUtils.getSealedAbilitiesSingleSealListType(entity, seal).contains(ability)) return true;
        }
        return false;
    }

    /**
     * Ticks left before the entity can use the ability again: a player's item cooldown, or a mob's
     * "abilityCooldownFor" entry.
     */
    public static int getCooldownsForAbility(LivingEntity entity, Item item) {
        if (entity instanceof Player player) {
            float percent = player.getCooldowns().getCooldownPercent(item, 0.0f);
            if (percent <= 0) return 0;
            int full = item instanceof SimpleAbilityItem ability ? ability.getCooldown() : 20;
            // The remaining fraction times the full cooldown: half of a 100-tick cooldown gives
            // 50. The floor of 1 keeps a tiny remainder from reading as ready.
            return Math.max(1, (int) Math.ceil(percent * full));
        }
        // The entry is keyed by the item's description string, so changing that string changes the
        // key.
        return Math.max(0, entity.getPersistentData().getInt("abilityCooldownFor" + item.getDescription().getString()));
    }

    /** The shared wait between abilities an entity picks on its own. */
    public static int getAbilityCooldown(LivingEntity entity) {
        long until = entity.getPersistentData().getLong("lotmAbilityCooldownUntil");
        // An absolute game time needs no ticking: set to 40 at time 1000, it reads 10 at time
        // 1030.
        return (int) Math.max(0, until - entity.level().getGameTime());
    }

    public static void setAbilityCooldown(LivingEntity entity, int ticks) {
        entity.getPersistentData().putLong("lotmAbilityCooldownUntil", entity.level().getGameTime() + Math.max(0, ticks));
    }

    /** A moded ability's cooldown for one mode, kept under the key. */
    public static int getModeCooldown(LivingEntity entity, String key, int mode) {
        // Keys are the prefix and mode joined, so "x" with mode 2 is "x2".
        return entity.getPersistentData().getInt(key + mode);
    }

    public static void setModeCooldown(LivingEntity entity, String key, int mode, int ticks) {
        entity.getPersistentData().putInt(key + mode, Math.max(0, ticks));
    }

    /** Counts down the cooldowns of modes 1..modes under the key by one tick. */
    public static void tickModeCooldowns(LivingEntity entity, String key, int modes) {
        CompoundTag data = entity.getPersistentData();
        for (int mode = 1; mode <= modes; mode++) {
            int left = data.getInt(key + mode);
            if (left > 0) data.putInt(key + mode, left - 1);
        }
    }

    /**
     * Casts the ability held in the main hand as if the entity used it: at the target when one is
     * given and within the ability's reach, otherwise on its own.
     */
    public static void useAvailableAbilityAsMob(LivingEntity entity) {
        useAvailableAbilityAsMob(entity, entity instanceof Mob mob ? mob.getTarget() : null);
    }

    public static void useAvailableAbilityAsMob(LivingEntity entity, @Nullable LivingEntity target) {
        if (entity.level().isClientSide()) return;
        ItemStack stack = entity.getMainHandItem();
        if (!(stack.getItem() instanceof SimpleAbilityItem ability)) return;
        InteractionResult result = InteractionResult.PASS;
        // A target out of reach falls back to a plain use.
        if (target != null && target.isAlive() && entity.distanceTo(target) <= ability.getEntityReach()) {
            result = ability.useAbilityOnEntity(stack, entity, target, InteractionHand.MAIN_HAND);
        }
        // Only a PASS from the entity use leads to a plain use; any other result ends the cast.
        if (result == InteractionResult.PASS) {
            ability.useAbility(entity.level(), entity, InteractionHand.MAIN_HAND);
        }
    }

    /** A mob casts the ability unless it is still on cooldown for that mob. */
    public static void useAbilityAsMob(LivingEntity entity, Item item) {
        if (getCooldownsForAbility(entity, item) > 0) return;
        useAbilityAsMobNoCooldown(entity, item);
    }

    /** A mob casts the ability, cooldown or not; its held item is put back afterwards. */
    public static void useAbilityAsMobNoCooldown(LivingEntity entity, Item item) {
        if (entity.level().isClientSide() || !(item instanceof SimpleAbilityItem)) return;
        // The held stack is copied and put back in finally, even if the ability throws.
        ItemStack held = entity.getMainHandItem().copy();
        entity.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(item));
        try {
            useAvailableAbilityAsMob(entity);
        } finally {
            entity.setItemInHand(InteractionHand.MAIN_HAND, held);
        }
    }

    /** The player uses the ability as if holding it in the hand; the held item is put back afterwards. */
    public static void useAbilityItem(Player player, Item item, InteractionHand hand) {
        ItemStack held = player.getItemInHand(hand).copy();
        ItemStack ability = new ItemStack(item);
        // The ability may use up or change its stack; the original is restored anyway.
        player.setItemInHand(hand, ability);
        try {
            ability.use(player.level(), player, hand);
        } finally {
            player.setItemInHand(hand, held);
        }
    }

    /** Toggle abilities: the persistent flag each one switches, and whether "on" is the flag set. */
    private static final Map<String, String> TOGGLE_FLAGS = Map.ofEntries(
            Map.entry("FleshAndBloodPile", "fleshCreek"),
            Map.entry("EnableDisableShadowMelting", "secretsSupplicantBoiling"),
            Map.entry("EnableDisableListening", "!ignoreListening"),
            Map.entry("ShadowAscetic", "shadowAscetic"),
            Map.entry("EnableDisableDeathGaze", "deathGaze"),
            Map.entry("GhastlyTransformation", "ghastlyTransformation"),
            Map.entry("SovereignOfSouls", "sovereignOfSouls"),
            Map.entry("DeathAuthorityEndpoint", "deathEndpoint"),
            Map.entry("PallorAuthority", "pallorAuthority"),
            Map.entry("HandsOfLifeAndDeath", "handsOfLifeAndDeath"),
            Map.entry("DeathAuthorityAllDying", "allDying"),
            Map.entry("SleeplessSleepPerception", "sleeplessSleepPerception"),
            Map.entry("SleeplessProjectileControl", "sleeplessProjectileMovement"),
            Map.entry("LightAuthority", "lightAuthorityActive"),
            Map.entry("HolyEye", "holyEyeActive"),
            Map.entry("DemonicAttributeFeastOfSuffering", "DemonicAttributeFeastOfSuffering"),
            Map.entry("LanguageOfFoulness", "LanguageOfFoulness"),
            Map.entry("DemonicAttributeLanguageOfFoulness", "LanguageOfFoulness"));

    /** Abilities that are switched on and off rather than cast. */
    public static boolean isToggleAbility(@Nullable Item item) {
        // Matching is by simple class name, so a subclass with another name is not a toggle.
        return item != null && TOGGLE_FLAGS.containsKey(item.getClass().getSimpleName());
    }

    /** Whether the toggle ability is switched on for the entity. */
    public static boolean isAbilityToggledOn(LivingEntity entity, @Nullable Item item) {
        if (item == null) return false;
        String flag = TOGGLE_FLAGS.get(item.getClass().getSimpleName());
        if (flag == null) return false;
        CompoundTag data = entity.getPersistentData();
        // A leading "!" inverts the flag: Listening is on while "ignoreListening" is unset.
        return flag.startsWith("!") ? !data.getBoolean(flag.substring(1)) : data.getBoolean(flag);
    }

    /** The divine kingdoms and the Kingdom of Light: domains, not ordinary casts. */
    public static boolean isDivineKingdom(@Nullable Item item) {
        if (item == null) return false;
        String name = item.getClass().getSimpleName();
        return name.startsWith("DivineKingdom") || name.equals("KingdomOfLight") || name.equals("NationOfTheDead");
    }

    /**
     * Abilities that cannot be copied, stolen or grazed: divine kingdoms, the abilities of Sequence
     * 1 and 0, and the tools that copy abilities themselves.
     */
    public static boolean isUncopyableAbility(@Nullable Item item) {
        if (item == null || isDivineKingdom(item)) return true;
        if (item == ItemInit.GRAZING.get() || item == ItemInit.SCRIBEABILITIES.get() || item == ItemInit.ALLY_MAKER.get()) return true;
        // Required sequence 1 or 0.
        return item instanceof SimpleAbilityItem ability && ability.getRequiredSequence() <= 1;
    }

    /**
     * Ability flags Pallor and the All-Consuming never wither: modes, scores, counts and the other
     * bookkeeping whose loss would not end a power but break it.
     */
    public static final Set<String> WITHER_ABILITY_TAGS_EXEMPT = Set.of(
            "tinderBorrowList", "tinderActiveSteals", "tinderSightings", "tinderDisabledAbility", "tinderNextLoss",
            "tinderStolenList", "tinderLastRobbed", "affectedByPallor", "pallorHealthCap", "pallorAuthority",
            "corpseCollectorReincarnation", "corpseCollectorNextDeathPos", "corpseCollectorSplitSouls",
            "corpseCollectorSplitSoulCount", "corpseCollectorSplitSoulLocs", "corpseCollectorPendingConsume",
            "corpseCollectorSoulOwner", "ignoreListening", "isWraith", "escapeTrickCount",
            "objectControlMode", "secretsShadowDeprivationMode", "puppetCurseMode", "sailorTsunamiMode",
            "seedOfFilthMode", "profaneLanguageMode", "profaneAutoNotify", "justiceNonHostileScore",
            "justiceWeakScore", "justiceGoodScore", "justiceMercyScore", "justiceStandAloneScore",
            "justiceStandAloneTicker", "justiceLockedId", "justiceLockedReversed", "justiceLockedScore",
            "justiceTrialMilestone", "sanityEventCooldown", "sanityRegenBlock", "spiritVisionCorruptionLockout",
            "spiritVisionCutoffRecharge", "spiritVisionExposure", "spiritVisionTestDrainFree",
            "cogitationActive", "cogitationCharge", "cogitationSpiritAcc", "spiritExhaustionStacks",
            "ssCorruptionMustKill", "ssCorruptionKillTimer", "monsterCycleOfFateHolder");

    // =========================================================================================
    // Kinds of creatures and places
    // =========================================================================================

    /** Undead: the vanilla undead, undead-type mod mobs, and entities raised by a Corpse Collector. */
    public static boolean isUndead(@Nullable LivingEntity entity) {
        if (entity == null) return false;
        if (entity.getType().is(EntityTypeTags.UNDEAD)) return true;
        CompoundTag data = entity.getPersistentData();
        return data.getBoolean("nationOfTheDeadSpawn") || data.getBoolean("undeadBattlefieldSpawn")
                || data.getBoolean("summonedUnderworldHelper") || data.getBoolean("spawnedInUnderworld")
                || data.getInt("undeadSpiritDays") > 0;
    }

    /** Spirits: the mod's spirit mobs, vexes, and anything in ghastly or wraith form. */
    public static boolean isSpirit(@Nullable LivingEntity entity) {
        if (entity == null) return false;
        if (entity instanceof LOTMSpirit) return true;
        if (entity instanceof net.minecraft.world.entity.monster.Vex) return true;
        CompoundTag data = entity.getPersistentData();
        return data.getBoolean("ghastlyTransformation") || data.getBoolean("isWraith") || data.getBoolean("wraithForm");
    }

    public static boolean isUndeadOrSpirit(@Nullable LivingEntity entity) {
        return isUndead(entity) || isSpirit(entity);
    }

    /** People: players, player mobs, villagers, illagers and witches. */
    public static boolean isHumanLike(@Nullable LivingEntity entity) {
        return entity instanceof Player || entity instanceof PlayerMobEntity || entity instanceof AbstractVillager
                || entity instanceof net.minecraft.world.entity.monster.AbstractIllager
                || entity instanceof net.minecraft.world.entity.monster.Witch;
    }

    /**
     * What purification burns: undead, spirits, Beyonders of evil pathways, and anyone whose
     * corruption has passed half of its maximum.
     */
    public static boolean isPurifiable(@Nullable LivingEntity entity) {
        if (entity == null) return false;
        if (isUndeadOrSpirit(entity)) return true;
        if (isBeyonder(entity) && isEvilPathway(entity)) return true;
        int max = getMaxCorruption(entity);
        // Half the maximum or more: a maximum of 150 is reached at 75, and a non-Beyonder at 25.
        return max > 0 && getHighestCorruption(entity) * 2 >= max;
    }

    /** The purifying light itself: halos, suns and beams of the Bard's abilities. */
    public static boolean isPurifyEntity(@Nullable Entity entity) {
        return entity instanceof net.prinovan.lotm.entity.PurificationHaloEntity
                || entity instanceof net.prinovan.lotm.entity.PurificationHaloBoxEntity
                || entity instanceof net.prinovan.lotm.entity.SunHaloEntity
                || entity instanceof net.prinovan.lotm.entity.FlaringSunEntity
                || entity instanceof net.prinovan.lotm.entity.HolyLightBeamEntity
                || entity instanceof net.prinovan.lotm.entity.SunshineLightEntity
                || entity instanceof net.prinovan.lotm.entity.UnshadowedDomainEntity;
    }

    /** Under Pallor right now: marked by its authority, or drained by it within the last second. */
    public static boolean isAffectedByPallor(LivingEntity entity) {
        if (entity.getPersistentData().getBoolean("affectedByPallor")) return true;
        // A drain within the last 20 ticks counts: drained at 980, it counts at time 1000 but not
        // at 1001.
        return entity.getPersistentData().getLong("pallorDrainedAt") >= entity.level().getGameTime() - 20;
    }

    /**
     * How strongly Pallor works on the entity, 0-1: full on non-Beyonders and the dead, less on
     * stronger Beyonders, nothing on Corpse Collectors at sequence 1 or stronger.
     */
    public static float getPallorEffectiveness(@Nullable Entity entity) {
        if (!(entity instanceof LivingEntity living)) return 1.0f;
        if (isPurifyEntity(entity)) return 0.0f;
        // Corpse Collectors at sequence 1 or 0 are immune, and so are the purifying entities.
        if (currentPathwayAndSequenceMatchesNoException(living, BeyonderClassInit.CORPSECOLLECTOR.get(), 1)) return 0.0f;
        int sequence = getSequence(living);
        if (sequence < 0 || !isBeyonder(living)) return 1.0f;
        // Sequence 9 gives 1.0, sequence 4 gives 0.5, and sequence 0 gives 0.1.
        return Math.max(0.1f, 1.0f - 0.1f * (9 - sequence));
    }

    /** Pallor's touch: marks the entity, slows it and drains its life, at full strength. */
    public static void applyPallorAffliction(LivingEntity entity) {
        applyPallorAffliction(entity, 0.5f);
    }

    /** Pallor's touch draining the given fraction of the entity's life a second, scaled by effectiveness. */
    public static void applyPallorAffliction(LivingEntity entity, float drainFraction) {
        if (entity.level().isClientSide() || isCreative(entity)) return;
        float effectiveness = getPallorEffectiveness(entity);
        if (effectiveness <= 0) return;
        CompoundTag data = entity.getPersistentData();
        data.putLong("pallorDrainedAt", entity.level().getGameTime());
        // Every call refreshes 40 ticks of slowness and weakness.
        applyMobEffect(entity, MobEffects.MOVEMENT_SLOWDOWN, 40, 1, false, false);
        applyMobEffect(entity, MobEffects.WEAKNESS, 40, 0, false, false);
        // Health drains only when the entity's tick count is a multiple of 20, so this must run
        // every tick. 20 health at fraction 0.5 and full effectiveness loses 0.5 a second.
        if (entity.tickCount % 20 == 0) {
            float drain = entity.getMaxHealth() * drainFraction * effectiveness * 0.05f;
            if (drain > 0) entity.hurt(entity.damageSources().wither(), drain);
        }
    }

    /** Whether the entity stands in daylight under open sky. */
    public static boolean isInSunlight(LivingEntity entity) {
        Level level = entity.level();
        // The eye block must see the sky, and rain counts as no sun.
        return level.isDay() && !level.isRaining() && level.canSeeSky(BlockPos.containing(entity.getEyePosition()));
    }

    /** Night of a full moon in the overworld's cycle. */
    public static boolean isFullMoon(Level level) {
        long day = level.getDayTime() / 24000L;
        long time = level.getDayTime() % 24000L;
        // Phase 0 of vanilla's 8-day moon cycle is the full moon; night runs from 13000 to 23000.
        return day % 8 == 0 && time >= 13000L && time < 23000L;
    }

    public static boolean isCrimsonMoon(Level level) {
        return level instanceof ServerLevel serverLevel && net.prinovan.lotm.world.worlddata.CrimsonMoonData.get(serverLevel).isCrimsonMoon();
    }

    /**
     * Near the underworld: the Spirit World's lowest reaches, which lie below height 0 there, or
     * anywhere within {@code distance} blocks of the Spirit World's centre column.
     */
    public static boolean isNearUnderworld(LivingEntity entity, double distance) {
        if (!entity.level().dimension().equals(net.prinovan.lotm.world.worldgen.dimension.DimensionInit.SPIRIT_WORLD_LEVEL_KEY)) return false;
        // The distance is measured from x 0, z 0.
        double horizontal = Math.sqrt(entity.getX() * entity.getX() + entity.getZ() * entity.getZ());
        return entity.getY() < 0 || horizontal <= distance;
    }

    /**
     * Close enough to the ground to cast a shadow on it: solid ground, or shadow blocks, no more
     * than four blocks below the feet.
     */
    public static boolean closeToShadow(LivingEntity entity) {
        Level level = entity.level();
        BlockPos feet = entity.blockPosition();
        // Five blocks are checked, the feet and four below. Any non-air block without fluid
        // counts, so waterlogged blocks do not.
        for (int down = 0; down <= 4; down++) {
            BlockPos pos = feet.below(down);
            BlockState state = level.getBlockState(pos);
            if (state.is(net.prinovan.lotm.init.BlockInit.BLACK.get())) return true;
            if (!state.isAir() && state.getFluidState().isEmpty()) return true;
        }
        return false;
    }

    /** Spreads a big shadow on the ground around the entity for the given ticks. */
    public static void setShadowGroundServer(LivingEntity entity, int radius, int ticks) {
        if (!(entity.level() instanceof ServerLevel level)) return;
        ShadowGroundServerData.applyToArea(level, entity, radius, ticks);
        LOTMNetworkHandler.sendToAllPlayers(new SyncShadowSizePacketS2C(true, entity.getUUID(), ticks, radius));
    }

    /** A corpse that must not be touched: the bodies the Corpse mod keeps a dead player's belongings in. */
    public static boolean isProtectedCorpse(@Nullable Entity entity) {
        if (entity == null) return false;
        ResourceLocation key = BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType());
        return key != null && "corpse".equals(key.getNamespace());
    }

    // =========================================================================================
    // Spawn and territory protection
    // =========================================================================================

    private static final int SPAWN_PROTECTION_RADIUS = 64;

    /** The overworld's spawn point, or null without a server. */
    @Nullable
    private static BlockPos spawnPos(Level level) {
        MinecraftServer server = level.getServer();
        return server == null ? null : server.overworld().getSharedSpawnPos();
    }

    private static boolean withinSpawn(Level level, double x, double z, double margin) {
        // Other dimensions are never spawn protected.
        if (level.dimension() != Level.OVERWORLD) return false;
        BlockPos spawn = spawnPos(level);
        if (spawn == null) return false;
        double reach = SPAWN_PROTECTION_RADIUS + margin;
        // This is a square, not a circle: a reach of 64 covers 129 blocks across.
        return Math.abs(x - spawn.getX()) <= reach && Math.abs(z - spawn.getZ()) <= reach;
    }

    /** Inside the protected square around the overworld spawn. */
    public static boolean isSpawnProtected(LivingEntity entity) {
        return withinSpawn(entity.level(), entity.getX(), entity.getZ(), 0);
    }

    public static boolean isInSpawnProtection(LivingEntity entity) {
        return isSpawnProtected(entity);
    }

    /** Within 32 blocks of the protected square. */
    public static boolean isNearSpawnProtection(LivingEntity entity) {
        return withinSpawn(entity.level(), entity.getX(), entity.getZ(), 32);
    }

    /** Refuses (with a message) a domain of this radius that would reach the spawn area. */
    public static boolean refuseAreaNearSpawn(LivingEntity entity, double radius, String what) {
        // The domain's radius is added so its edge cannot reach the square.
        if (!withinSpawn(entity.level(), entity.getX(), entity.getZ(), radius)) return false;
        if (entity instanceof Player player) {
            player.displayClientMessage(Component.literal(what + " cannot take shape this close to the world's spawn.")
                    .withStyle(ChatFormatting.RED), true);
        }
        return true;
    }

    /** Refuses (with a message) acting on a target inside the spawn area. */
    public static boolean refuseForSpawnProtection(Player player, @Nullable Entity target) {
        if (target == null || !withinSpawn(target.level(), target.getX(), target.getZ(), 0)) return false;
        player.sendSystemMessage(Component.literal("Your target is under the protection of the world's spawn.")
                .withStyle(ChatFormatting.RED));
        return true;
    }

    /** Blocks at this position are off limits to the entity: faction territory it does not belong to, or the spawn area. */
    public static boolean isChunkProtected(LivingEntity entity, BlockPos pos) {
        // Creative players pass even the spawn area.
        if (isCreative(entity)) return false;
        if (withinSpawn(entity.level(), pos.getX(), pos.getZ(), 0)) return true;
        return entity.level() instanceof ServerLevel level && FactionData.isProtectedFrom(level, entity, pos);
    }

    /** Blocks at this position are off limits to a block entity's work: any protected territory or the spawn area. */
    public static boolean isChunkProtectedBE(Level level, BlockPos pos) {
        if (withinSpawn(level, pos.getX(), pos.getZ(), 0)) return true;
        return level instanceof ServerLevel serverLevel && FactionData.isProtectedFrom(serverLevel, null, pos);
    }

    /** Whether the entity wants blocks destroyed: a player's own switch, or the mob config for mobs. */
    public static boolean getDestruction(LivingEntity entity) {
        if (entity instanceof Player) return entity.getPersistentData().getBoolean("lotmDestruction");
        if (entity instanceof LOTMob mob) return mob.getDestroyBlocks();
        return Configs.COMMON.shouldMobsDestroyBlocks.get();
    }

    /** Turns the player's destruction switch over and tells them. */
    public static void switchDestruction(Player player) {
        boolean now = !player.getPersistentData().getBoolean("lotmDestruction");
        player.getPersistentData().putBoolean("lotmDestruction", now);
        player.displayClientMessage(Component.literal("Destruction " + (now ? "enabled" : "disabled"))
                .withStyle(now ? ChatFormatting.RED : ChatFormatting.GREEN), true);
    }

    // =========================================================================================
    // Blocks
    // =========================================================================================

    /** Blocks no ability may change: unbreakable ones, block entities, and protected territory. */
    public static boolean isAbilityProof(Level level, BlockPos pos, BlockState state) {
        // A negative destroy speed marks unbreakable blocks, and any block entity is protected.
        if (state.getDestroySpeed(level, pos) < 0) return true;
        if (state.is(net.prinovan.lotm.init.BlockInit.UNBREAKABLE_BLOCK.get())) return true;
        if (level.getBlockEntity(pos) != null) return true;
        return isChunkProtectedBE(level, pos);
    }

    /** Whether the entity (or, for a thrown or summoned thing, its owner) may break the block. */
    public static boolean canDestroyBlock(Entity entity, BlockPos pos) {
        Level level = entity.level();
        BlockState state = level.getBlockState(pos);
        if (state.isAir() || state.getDestroySpeed(level, pos) < 0) return false;
        if (state.is(net.prinovan.lotm.init.BlockInit.UNBREAKABLE_BLOCK.get())) return false;
        LivingEntity actor = entity instanceof LivingEntity living ? living : resolveAttacker(entity);
        // Without a responsible living entity, the block is judged as block-entity work.
        if (actor == null) return !isChunkProtectedBE(level, pos);
        // The actor's destruction switch must be on as well.
        return getDestruction(actor) && !isChunkProtected(actor, pos);
    }

    /**
     * Clears the block unless it is protected from the entity; a thrown or summoned thing is judged
     * by its owner.
     */
    public static void setAir(@Nullable Entity entity, BlockPos pos) {
        if (entity == null || entity.level().isClientSide()) return;
        Level level = entity.level();
        BlockState state = level.getBlockState(pos);
        if (state.isAir() || state.getDestroySpeed(level, pos) < 0) return;
        LivingEntity actor = entity instanceof LivingEntity living ? living : resolveAttacker(entity);
        if (actor != null ? isChunkProtected(actor, pos) : isChunkProtectedBE(level, pos)) return;
        // Flag 3 updates neighbours and sends the change to clients.
        level.setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
    }

    /** Clears the block a block entity stands on (its own block, when it ends itself). */
    public static void setAirBE(Level level, BlockPos pos) {
        if (level.isClientSide()) return;
        // The block entity goes first, then the block.
        level.removeBlockEntity(pos);
        level.setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
    }

    /** Places the block unless the position is protected from the entity or unbreakable. */
    public static void setAsBlock(LivingEntity entity, BlockPos pos, Block block) {
        if (entity.level().isClientSide()) return;
        Level level = entity.level();
        BlockState current = level.getBlockState(pos);
        if (current.getDestroySpeed(level, pos) < 0 || isChunkProtected(entity, pos)) return;
        level.setBlock(pos, block.defaultBlockState(), 3);
    }

    /**
     * Breaks every breakable block within the radius of the centre (respecting protection) and deals
     * the damage to every living entity in it; the entity itself is hit too.
     */
    public static void destroyBlocksInSphere(LivingEntity entity, BlockPos center, double radius, double damage) {
        destroySphere(entity, center, radius, damage, false);
    }

    /** Like {@link #destroyBlocksInSphere}, sparing the owner and its allies. */
    public static void destroyBlocksInSphereNotHittingOwner(@Nullable Entity owner, BlockPos center, double radius, double damage) {
        destroySphere(owner, center, radius, damage, true);
    }

    private static void destroySphere(@Nullable Entity source, BlockPos center, double radius, double damage, boolean spareOwner) {
        if (source == null || !(source.level() instanceof ServerLevel level)) return;
        LivingEntity actor = source instanceof LivingEntity living ? living : resolveAttacker(source);
        // This scans a cube of half-width ceil(radius) and keeps points within the radius. A
        // radius of 2.5 checks 343 positions.
        int r = (int) Math.ceil(radius);
        double radiusSqr = radius * radius;
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        for (int dx = -r; dx <= r; dx++) {
            for (int dy = -r; dy <= r; dy++) {
                for (int dz = -r; dz <= r; dz++) {
                    if (dx * dx + dy * dy + dz * dz > radiusSqr) continue;
                    cursor.set(center.getX() + dx, center.getY() + dy, center.getZ() + dz);
                    BlockState state = level.getBlockState(cursor);
                    if (state.isAir() || state.getDestroySpeed(level, cursor) < 0) continue;
                    if (state.is(net.prinovan.lotm.init.BlockInit.UNBREAKABLE_BLOCK.get())) continue;
                    boolean protectedHere = actor != null ? isChunkProtected(actor, cursor) : isChunkProtectedBE(level, cursor);
                    if (protectedHere) continue;
                    level.setBlock(cursor, Blocks.AIR.defaultBlockState(), 3);
                }
            }
        }
        if (damage <= 0) return;
        Vec3 middle = Vec3.atCenterOf(center);
        AABB box = new AABB(center).inflate(radius);
        // The box comes from the centre block, and entities count when their feet are within the
        // radius of its middle.
        for (LivingEntity hit : level.getEntitiesOfClass(LivingEntity.class, box, living -> living.position().distanceToSqr(middle) <= radiusSqr)) {
            // Without spareOwner the source itself is hit. Creative players are always spared.
            if (spareOwner && actor != null && (hit == actor || areAllies(actor, hit))) continue;
            if (isCreative(hit)) continue;
            hit.hurt(explosionSource(source, hit), (float) damage);
        }
    }

    /** The armour slot with this armour index (feet 0, legs 1, chest 2, head 3), or null. */
    @Nullable
    public static EquipmentSlot armorSlot(int index) {
        return switch (index) {
            case 0 -> EquipmentSlot.FEET;
            case 1 -> EquipmentSlot.LEGS;
            case 2 -> EquipmentSlot.CHEST;
            case 3 -> EquipmentSlot.HEAD;
            default -> null;
        };
    }

    // =========================================================================================
    // Size
    // =========================================================================================

    public static float getScale(Entity entity) {
        return ScaleTypes.BASE.getScaleData(entity).getScale();
    }

    /** Sets the entity's size at once. */
    public static void setScale(Entity entity, float scale) {
        ScaleData data = ScaleTypes.BASE.getScaleData(entity);
        data.setScale(scale);
        // Both the current and target scale are set, so the size does not animate back.
        data.setTargetScale(scale);
    }

    /** Lets the entity grow or shrink toward the size over the next ticks. */
    public static void setTargetScale(Entity entity, float scale) {
        ScaleTypes.BASE.getScaleData(entity).setTargetScale(scale);
    }

    // =========================================================================================
    // Particles and effects (drawing happens on the clients)
    // =========================================================================================

    /** One particle at the position, shown to everyone near the entity. */
    public static void sendParticles(Entity entity, ParticleOptions particle, double x, double y, double z) {
        sendParticles(entity, particle, x, y, z, 0, 0, 0);
    }

    /** One particle at the position with the spread, shown to everyone near the entity. */
    public static void sendParticles(Entity entity, ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) {
        if (entity.level() instanceof ServerLevel level) {
            level.sendParticles(particle, x, y, z, 1, dx, dy, dz, 0);
        } else {
            // On a client the spread values become the particle's velocity.
            entity.level().addParticle(particle, x, y, z, dx, dy, dz);
        }
    }

    /** Particles shown to players even far away (past the usual particle range). */
    public static void sendForcedParticles(ServerLevel level, ParticleOptions particle, double x, double y, double z,
                                           int count, double dx, double dy, double dz, double speed) {
        for (ServerPlayer player : level.players()) {
            // Each player is sent the particle with range limiting off.
            level.sendParticles(player, particle, true, x, y, z, count, dx, dy, dz, speed);
        }
    }

    /** A single particle every player within 512 blocks sees, in whichever level it is. */
    public static void sendAlwaysVisibleParticle(ParticleOptions particle, double x, double y, double z) {
        MinecraftServer server = net.neoforged.neoforge.server.ServerLifecycleHooks.getCurrentServer();
        if (server == null) return;
        for (ServerLevel level : server.getAllLevels()) {
            for (ServerPlayer player : level.players()) {
                // The distance ignores which level the player is in, so a player in another level
                // within 512 of the coordinates sees it in that level.
                if (player.distanceToSqr(x, y, z) <= 512 * 512) {
                    level.sendParticles(player, particle, true, x, y, z, 1, 0, 0, 0, 0);
                }
            }
        }
    }

    /** A particle moving with the given velocity, shown only to this player. */
    public static void sendPlayerParticle(Player viewer, ParticleOptions particle, double x, double y, double z, double vx, double vy, double vz) {
        if (viewer instanceof ServerPlayer player) {
            // A count of 0 makes the offsets the particle's velocity.
            player.serverLevel().sendParticles(player, particle, true, x, y, z, 0, vx, vy, vz, 1.0);
        } else if (viewer.level().isClientSide()) {
            viewer.level().addParticle(particle, x, y, z, vx, vy, vz);
        }
    }

    /** {@code count} particles on the surface of a sphere of the radius around the point. */
    public static void spawnParticlesInSphere(ServerLevel level, double x, double y, double z, int radius, int count,
                                              float dx, float dy, float dz, ParticleOptions particle) {
        for (int i = 0; i < count; i++) {
            Vec3 point = randomPointOnSphere(radius);
            level.sendParticles(particle, x + point.x, y + point.y, z + point.z, 1, dx, dy, dz, 0);
        }
    }

    /** {@code count} particles flying outward from the centre to the radius. */
    public static void createSphereOfParticlesFromCenter(ServerLevel level, Vec3 center, ParticleOptions particle, int count, double radius, float speed) {
        for (int i = 0; i < count; i++) {
            Vec3 direction = randomPointOnSphere(1.0);
            // Particles start at a tenth of the radius.
            Vec3 start = center.add(direction.scale(radius * 0.1));
            // A count of 0 sends the offsets as the particle's velocity.
            level.sendParticles(particle, start.x, start.y, start.z, 0, direction.x, direction.y, direction.z, speed);
        }
    }

    /** A uniform random point on a sphere of the radius around the origin. */
    private static Vec3 randomPointOnSphere(double radius) {
        ThreadLocalRandom random = ThreadLocalRandom.current();
        double theta = random.nextDouble() * Math.PI * 2;
        // A uniform cosine gives points spread evenly over the sphere's surface.
        double cosPhi = random.nextDouble() * 2 - 1;
        double sinPhi = Math.sqrt(1 - cosPhi * cosPhi);
        return new Vec3(Math.cos(theta) * sinPhi * radius, cosPhi * radius, Math.sin(theta) * sinPhi * radius);
    }

    /**
     * Plays an effect attached to the entity. On the client it starts at once; the server has no
     * message that carries a single-entity effect to the clients, so there it does nothing.
     */
    public static void playFX(Entity entity, ResourceLocation fx, LOTMFX.Anchor anchor, float scale, float radius) {
        if (entity.level().isClientSide()) {
            // The double lambda keeps client-only classes from loading on a server.
            DistExecutor.unsafeRunWhenOn(net.neoforged.api.distmarker.Dist.CLIENT,
                    () -> () -> ClientUtil.playFXOnEntity(fx, entity, anchor, scale, radius, 0));
        }
    }

    /** Plays an effect at a point; like {@link #playFX} it only draws when called on the client. */
    public static void playFXAt(Level level, Vec3 position, Vec3 direction, ResourceLocation fx, @Nullable Entity source,
                                float scale, float radius, int delay) {
        if (level.isClientSide()) {
            DistExecutor.unsafeRunWhenOn(net.neoforged.api.distmarker.Dist.CLIENT,
                    () -> () -> ClientUtil.playFXAt(fx, position, direction, scale, radius, radius, delay));
        }
    }

    /** Message style in the entity's pathway colour; gray for a non-Beyonder. */
    public static Style getStyle(@Nullable LivingEntity entity) {
        BeyonderClass pathway = getPathway(entity);
        return Style.EMPTY.withColor(pathway == null ? ChatFormatting.GRAY : pathway.getColorFormatting());
    }

    /** A random value between -range and range. */
    public static float getRandomInRange(float range) {
        return (ThreadLocalRandom.current().nextFloat() * 2 - 1) * range;
    }

    /** A random value between 0 and range. */
    public static float getPositiveRandomInRange(float range) {
        return ThreadLocalRandom.current().nextFloat() * range;
    }

    // =========================================================================================
    // Concealment and states set by abilities
    // =========================================================================================

    /** Hidden by at least one concealment. */
    public static boolean isConcealed(LivingEntity entity) {
        return !ConcealedUtils.getAllConcealments(entity).isEmpty();
    }

    /**
     * Whether the entity is hidden from the viewer: concealed or made invisible by an ability, and
     * the viewer is not stronger than it.
     */
    public static boolean isConcealedFrom(Entity entity, LivingEntity viewer) {
        if (!(entity instanceof LivingEntity living) || living == viewer) return false;
        boolean hidden = isConcealed(living) || living.getPersistentData().getInt(INVISIBLE) > 0;
        // The viewer must be as weak or weaker: a sequence 5 viewer sees through a concealed 7,
        // while an 8 does not, and equal sequences stay hidden.
        return hidden && effectiveSequence(viewer) >= effectiveSequence(living);
    }

    /** Turned into an object by Objectification. */
    public static boolean isObjectified(LivingEntity entity) {
        return entity.getPersistentData().getBoolean("puppetObjectified");
    }

    /**
     * Whether the entity is shielded from the caster's power here (inside a Key of Stars seal or a
     * protective structure); a shielded entity flashes its shield.
     */
    public static boolean spawnShields(LivingEntity caster, Entity entity) {
        CompoundTag data = entity.getPersistentData();
        boolean shielded = data.getInt("insideKeyOfStarsProtectiveSeal") > 0
                || data.getLong("insideProtectiveStructure") >= entity.level().getGameTime();
        if (shielded && entity.level() instanceof ServerLevel level) {
            createSphereOfParticlesFromCenter(level, entity.position().add(0, entity.getBbHeight() * 0.5, 0),
                    net.minecraft.core.particles.ParticleTypes.END_ROD, 20, Math.max(1.0, entity.getBbWidth()), 0.1f);
        }
        return shielded;
    }

    // =========================================================================================
    // Combat
    // =========================================================================================

    private static final String IN_COMBAT = "LOTMinCombat";
    /** How long a blow keeps both sides in combat. */
    private static final int COMBAT_TICKS = 200;

    /** In combat: struck or striking within the last ten seconds, or a mob chasing a living target. */
    public static boolean inCombat(@Nullable LivingEntity entity) {
        if (entity == null) return false;
        if (entity.getPersistentData().getInt(IN_COMBAT) > 0) return true;
        return entity instanceof Mob mob && mob.getTarget() != null && mob.getTarget().isAlive();
    }

    /** Fighting this very moment: hurt just now, or attacking a target. */
    public static boolean inActiveCombat(LivingEntity entity) {
        if (entity.hurtTime > 0) return true;
        if (entity.getLastHurtByMob() != null && entity.getLastHurtByMob().isAlive()) return true;
        return entity instanceof Mob mob && mob.getTarget() != null && mob.getTarget().isAlive();
    }

    /** Whether players see their combat timer, as the common config says. */
    public static boolean shouldShowCombatTimer() {
        return Configs.COMMON.showCombatTimer.get();
    }

    /** Puts the entity in combat for {@link #COMBAT_TICKS} (counted down by InCombatLayer). */
    public static void markInCombat(LivingEntity entity) {
        if (entity.level().isClientSide()) return;
        // Every blow resets the timer to the full 200.
        entity.getPersistentData().putInt(IN_COMBAT, COMBAT_TICKS);
        if (!EventManager.isInRegularLoop(entity, EFunctions.IN_COMBAT_TICK.get())) {
            EventManager.addToRegularLoop(entity, EFunctions.IN_COMBAT_TICK.get());
        }
        if (shouldShowCombatTimer() && entity instanceof ServerPlayer player) {
            LOTMNetworkHandler.sendToPlayer(new net.prinovan.lotm.networking.packet.SyncInCombatS2C(COMBAT_TICKS), player);
        }
    }

    /** Starts combat for both sides of every blow between two living entities. */
    @EventBusSubscriber(modid = "lotm")
    public static final class CombatTracker {
        private CombatTracker() {
        }

        @SubscribeEvent
        public static void onHurt(net.neoforged.neoforge.event.entity.living.LivingDamageEvent.Post event) {
            LivingEntity victim = event.getEntity();
            LivingEntity attacker = resolveAttacker(event.getSource().getEntity());
            // Self-inflicted and unattributed damage do not start combat.
            if (attacker == null || attacker == victim || victim.level().isClientSide()) return;
            markInCombat(victim);
            markInCombat(attacker);
        }
    }

    // =========================================================================================
    // Death
    // =========================================================================================

    /** True only while an entity is being killed by old age. */
    private static boolean dyingOfAge;

    public static boolean isDyingOfAge() {
        return dyingOfAge;
    }

    /** Kills the entity; the mod's own damage handlers skip it while it dies. */
    public static void killIgnoringAttackEvents(LivingEntity entity) {
        killIgnoringAttackEvents(entity, new DamageSource(typeHolder(entity.level(), DamageTypes.GENERIC_KILL)));
    }

    public static void killIgnoringAttackEvents(LivingEntity entity, DamageSource source) {
        if (entity.level().isClientSide() || !entity.isAlive()) return;
        CompoundTag data = entity.getPersistentData();
        // The mark is cleared in finally even if hurt throws, so it never outlives this call.
        data.putBoolean("ignoreAttackEvent", true);
        try {
            entity.hurt(source, Float.MAX_VALUE);
            if (entity.isAlive()) {
                // Nothing may save it: what the blow did not finish is finished here.
                entity.setHealth(0.0f);
                // This dies directly when the blow was cancelled or absorbed.
                entity.die(source);
            }
        } finally {
            data.remove("ignoreAttackEvent");
        }
    }

    /** A death nothing can prevent or undo (see {@link #isDeathUnpreventable}). */
    public static void killUnpreventably(LivingEntity entity) {
        // The mark is set before the kill so death handlers see it, and this method never clears
        // it.
        entity.getPersistentData().putBoolean("lotmUnpreventableDeath", true);
        killIgnoringAttackEvents(entity);
    }

    public static boolean isDeathUnpreventable(LivingEntity entity) {
        return entity.getPersistentData().getBoolean("lotmUnpreventableDeath");
    }

    /** Dying of twilight (old age brought on by a power). */
    public static boolean isTwilightDeath(LivingEntity entity) {
        return entity.getPersistentData().getBoolean("lotmTwilightDeath");
    }

    /** The Undying shrug off a twilight death once: the mark is cleared and noted. */
    public static void spareFromTwilightDeath(LivingEntity entity) {
        CompoundTag data = entity.getPersistentData();
        data.remove("lotmTwilightDeath");
        data.putBoolean("lotmUndyingSpared", true);
    }

    // =========================================================================================
    // Age
    // =========================================================================================

    public static int getAge(LivingEntity entity) {
        return entity.getPersistentData().getInt("lotmAge");
    }

    /** Life span: 100 for ordinary creatures, 100 more for every sequence a Beyonder has climbed. */
    public static int getMaxAge(LivingEntity entity) {
        int sequence = getSequence(entity);
        if (sequence < 0 || !isBeyonder(entity)) return 100;
        // Sequence 9 gives 200 and sequence 0 gives 1100.
        return 100 + 100 * (10 - sequence);
    }

    /** Sends a player's age, as a fraction of its life span, to its client. */
    public static void syncAge(LivingEntity entity) {
        if (entity instanceof ServerPlayer player) {
            // Float division gives a fraction.
            LOTMNetworkHandler.sendToPlayer(new ClientAgeDataS2C((float) getAge(player) / getMaxAge(player)), player);
        }
    }

    /** Ages the entity; reaching its life span it dies of twilight. */
    public static void addAge(LivingEntity entity, int years) {
        if (entity.level().isClientSide() || years <= 0 || isCreative(entity)) return;
        int age = getAge(entity) + years;
        entity.getPersistentData().putInt("lotmAge", age);
        syncAge(entity);
        if (age >= getMaxAge(entity)) {
            entity.getPersistentData().putBoolean("lotmTwilightDeath", true);
            // The flag is static and reset in finally, so it holds only during this kill.
            dyingOfAge = true;
            try {
                killIgnoringAttackEvents(entity, magicSource(null, entity));
            } finally {
                dyingOfAge = false;
            }
        }
    }

    // =========================================================================================
    // Flesh and blood (Secrets Supplicant)
    // =========================================================================================

    public static int getFleshAndBlood(LivingEntity entity) {
        return entity.getPersistentData().getInt("fleshAndBloodAmount");
    }

    /** Adds to the reserve, up to the sequence's maximum. */
    public static void addFleshAndBlood(LivingEntity entity, int amount) {
        if (amount <= 0) return;
        // The maximum depends only on the sequence, not the pathway.
        int max = net.prinovan.lotm.beyonder.SecretsSupplicantClass.getMaxFleshAndBlood(getSequence(entity));
        int value = Math.min(max, getFleshAndBlood(entity) + amount);
        entity.getPersistentData().putInt("fleshAndBloodAmount", Math.max(0, value));
    }

    /** Spends from the reserve; false, spending nothing, when there is not enough. */
    public static boolean useFleshAndBlood(LivingEntity entity, int amount) {
        int held = getFleshAndBlood(entity);
        if (held < amount) {
            sendNotEnoughFleshMessage(entity);
            return false;
        }
        entity.getPersistentData().putInt("fleshAndBloodAmount", held - amount);
        return true;
    }

    public static void sendNotEnoughFleshMessage(LivingEntity entity) {
        if (entity instanceof Player player) {
            player.displayClientMessage(Component.literal("You do not have enough flesh and blood.").withStyle(ChatFormatting.DARK_RED), true);
        }
    }

    // =========================================================================================
    // Instigation (Assassin)
    // =========================================================================================

    private static final String INSTIGATION = "lotmInstigation";
    private static final String INSTIGATION_CASTER = "lotmInstigationCaster";
    private static final String INSTIGATION_VICTIM = "lotmInstigationVictim";
    private static final String INSTIGATION_SPREAD = "lotmInstigationSpread";
    private static final String INSTIGATION_TICK = "lotmInstigationTick";

    public static float getInstigation(LivingEntity entity) {
        return entity.getPersistentData().getFloat(INSTIGATION);
    }

    /** How much instigation the mind holds before it breaks: 100 plus its mental strength. */
    public static int getMaxInstigation(LivingEntity entity) {
        return 100 + Math.max(0, getMentalStrength(entity));
    }

    /**
     * Seeds or adds instigation against the victim. {@code spread} marks instigation caught from
     * another instigated mind, which is not passed on again.
     */
    public static void addInstigation(LivingEntity entity, float amount, UUID caster, UUID victim, boolean spread) {
        if (entity.level().isClientSide() || amount <= 0 || entity.getUUID().equals(victim)) return;
        CompoundTag data = entity.getPersistentData();
        data.putFloat(INSTIGATION, Math.min(getMaxInstigation(entity), getInstigation(entity) + amount));
        data.putUUID(INSTIGATION_CASTER, caster);
        data.putUUID(INSTIGATION_VICTIM, victim);
        // A direct seeding always writes false. A spread only writes true when no flag exists, so
        // once seeded directly the entity never spreads-marks.
        if (!data.contains(INSTIGATION_SPREAD) || !spread) data.putBoolean(INSTIGATION_SPREAD, spread);
        StatusTicker.track(entity);
        // InstigationLayer runs instigationHandlerTick each tick; the loop keeps one entry.
        EventManager.addToRegularLoop(entity, EFunctions.INSTIGATION.get());
    }

    /**
     * One tick of instigation: it grows by a thousandth of the maximum; past half, a mob turns on
     * the victim and the compulsion spreads to nearby minds every five seconds; at the maximum a
     * player is made to face and fight the victim. It ends when the victim is gone.
     */
    public static void instigationHandlerTick(LivingTickEvent event) {
        instigationTick(event.getEntity());
    }

    private static void instigationTick(LivingEntity entity) {
        if (entity.level().isClientSide()) return;
        CompoundTag data = entity.getPersistentData();
        float instigation = data.getFloat(INSTIGATION);
        if (instigation <= 0) {
            EventManager.removeFromRegularLoop(entity, EFunctions.INSTIGATION.get());
            return;
        }
        long now = entity.level().getGameTime();
        // This runs once per game tick even if the loop calls it twice.
        if (data.getLong(INSTIGATION_TICK) == now) return;
        data.putLong(INSTIGATION_TICK, now);
        LivingEntity victim = data.hasUUID(INSTIGATION_VICTIM) ? getLivingEntityFromUUID(entity.level(), data.getUUID(INSTIGATION_VICTIM)) : null;
        if (victim == null || !victim.isAlive()) {
            // A victim that is gone or dead clears every key; the loop entry goes on the next
            // call, when the value reads 0.
            for (String key : List.of(INSTIGATION, INSTIGATION_CASTER, INSTIGATION_VICTIM, INSTIGATION_SPREAD, INSTIGATION_TICK)) data.remove(key);
            return;
        }
        int max = getMaxInstigation(entity);
        // A maximum of 120 grows by 0.12 a tick, so about 500 ticks take it from 0 to half.
        instigation = Math.min(max, instigation + max * 0.001f);
        data.putFloat(INSTIGATION, instigation);
        if (instigation * 2 >= max) {
            if (entity instanceof Mob mob && mob.getTarget() != victim) mob.setTarget(victim);
            // Every 100 ticks, and only from a directly seeded mind.
            if (!data.getBoolean(INSTIGATION_SPREAD) && entity.tickCount % 100 == 0 && data.hasUUID(INSTIGATION_CASTER)) {
                UUID caster = data.getUUID(INSTIGATION_CASTER);
                for (LivingEntity near : getEntitiesNearby(entity, LivingEntity.class, 8,
                        other -> other != entity && other != victim && other.isAlive() && !other.getUUID().equals(caster)
                                && !isMentallyImmune(other))) {
                    // Each caught mind gets 5 percent of its maximum, 6 for a maximum of 120.
                    addInstigation(near, getMaxInstigation(near) * 0.05f, caster, victim.getUUID(), true);
                }
            }
        }
        if (instigation >= max && entity instanceof Player player && entity.distanceTo(victim) < 32) {
            forceLookAtEntity(player, victim, true);
            // 40 ticks renewed every 20 ticks, so the compulsion never lapses while this holds.
            if (entity.tickCount % 20 == 0) forceAutoAttack(player, 40, false);
        }
    }

    // =========================================================================================
    // Limited sequences (Sequence 0 and the other capped seats)
    // =========================================================================================

    /** Takes a seat at a limited sequence for the player; false when every seat is held. */
    public static boolean reserveLimitedSequenceSlot(Player player, BeyonderClass pathway, int sequence) {
        // Unlimited sequences and a client always succeed.
        if (!(player.level() instanceof ServerLevel level) || !Sequence0Data.isLimitedSequence(sequence)) return true;
        return Sequence0Data.get(level.getServer()).claimSequence(player.getUUID(), pathway, sequence);
    }

    /** Brings the seats the player holds in line with the pathway and sequence they really have. */
    public static void reconcileLimitedSequenceSlot(Player player) {
        if (!(player.level() instanceof ServerLevel level)) return;
        Sequence0Data data = Sequence0Data.get(level.getServer());
        BeyonderClass pathway = getPathway(player);
        int sequence = getSequence(player);
        if (pathway == null) {
            data.releaseAllExcept(player.getUUID(), null, -1);
            return;
        }
        // The claim comes first, then other seats are released, so the player never briefly holds
        // none.
        data.forceClaimSequence(player.getUUID(), pathway, sequence);
        data.releaseAllExcept(player.getUUID(), pathway, sequence);
    }

    /** Tells the player who already holds the pathway's Sequence 0 seat. */
    public static void notifySequence0Occupied(Player player, BeyonderClass pathway) {
        String holderName = "someone";
        if (player.level() instanceof ServerLevel level) {
            UUID holder = Sequence0Data.get(level.getServer()).getSequence0Holder(pathway);
            Player holderPlayer = holder == null ? null : getPlayerFromUUID(level.getServer(), holder);
            if (holderPlayer != null) holderName = holderPlayer.getName().getString();
        }
        player.sendSystemMessage(Component.literal("The throne of the " + getPathwayName(pathway) + " pathway is already occupied by "
                + holderName + ". The potion would find nowhere to settle.").withStyle(ChatFormatting.RED));
    }

    // =========================================================================================
    // Clean-up
    // =========================================================================================

    /** Wipes every ability and world mark the mod keeps in the entity's persistent data. */
    public static void removeTags(LivingEntity entity) {
        AbilityTags.removeAll(entity);
        WorldTags.removeAll(entity);
    }

    /** Removes the entity after telling clients to drop what they drew for it. */
    public static void discardWithClientCleanup(Entity entity) {
        // Clients are told the entity is visible and solid before it is removed.
        if (entity instanceof LivingEntity living && living.getPersistentData().getInt(INVISIBLE) > 0) {
            setInvisible(living, false, 0);
        }
        if (entity instanceof LivingEntity living && living.getPersistentData().getInt(GHASTLY) > 0) {
            setGhastly(living, false, 0);
        }
        entity.discard();
    }

    // =========================================================================================
    // Faith
    // =========================================================================================

    /** A faith takes in a Beyonder whose pathway is the faith's own. */
    public static boolean isPathwayAllowedForFaith(@Nullable net.prinovan.lotm.beyonder.api.Faith faith, @Nullable BeyonderClass pathway) {
        if (faith == null || pathway == null) return false;
        return net.prinovan.lotm.beyonder.api.Faith.fromPathway(pathway) == faith;
    }
}
