package net.prinovan.lotm.world.worlddata.Faction;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.ServerChatEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.prinovan.lotm.blocks.faction_chest.FactionChestBlockEntity;
import net.prinovan.lotm.client.Configs;
import net.prinovan.lotm.util.BeyonderUtil;

/**
 * Every faction of the world, saved with the overworld: members and their ranks, the treasury,
 * level, kill points, claimed chunks, headquarters and protection.
 *
 * <p>Rules:
 * <ul>
 *   <li>A player belongs to at most one faction. Officers and above invite (an invited player
 *       joins as a member) and claim; the leader disbands, sets the headquarters, upgrades and
 *       hands out protection bypasses. Nobody can act on someone of their own rank or above.</li>
 *   <li>Claims grow outward from the first one: a new chunk must touch the territory, and only
 *       border chunks can be given up, never one whose loss would cut the territory in two.</li>
 *   <li>Upkeep of one coin per claimed chunk an hour (an in-game hour being 1000 ticks) is taken
 *       from the treasury. Territory is protected while the treasury covers at least an hour; a
 *       level 10 faction is uncapped and keeps it for free. Protected territory cannot be changed
 *       by outsiders and cuts the damage members take inside it.</li>
 *   <li>Killing players and Beyonders outside the faction earns kill points, and kill points add to
 *       the faction's power, which pays for bypasses.</li>
 * </ul>
 */
@EventBusSubscriber(modid = "lotm")
public class FactionData extends SavedData {

    private static final String DATA_NAME = "lotm_factions";
    public static final int MAX_LEVEL = 10;
    /** Ticks in one upkeep period. */
    private static final long UPKEEP_PERIOD = 1000L;
    /** A claim this old counts as mature on the leaderboard. */
    private static final long MATURE_AGE = 24000L;

    /**
     * The power numbers only order the ranks, with LEADER highest and MEMBER lowest.
     */
    public enum FactionRank {
        LEADER("Leader", 3),
        VICE_LEADER("Vice-Leader", 2),
        OFFICER("Officer", 1),
        MEMBER("Member", 0);

        private final String displayName;
        private final int power;

        FactionRank(String displayName, int power) {
            this.displayName = displayName;
            this.power = power;
        }

        public String getDisplayName() {
            return displayName;
        }

        public boolean isAtLeast(FactionRank other) {
            return power >= other.power;
        }

        /** A rank from its display name or constant name, in any case; null for anything else. */
        @Nullable
        public static FactionRank fromString(@Nullable String text) {
            if (text == null) return null;
            // Spaces, hyphens and underscores are dropped, so "Vice-Leader", "vice_leader" and
            // "VICE LEADER" all become "viceleader".
            String wanted = text.trim().toLowerCase(Locale.ROOT).replace("-", "").replace("_", "").replace(" ", "");
            for (FactionRank rank : values()) {
                String display = rank.displayName.toLowerCase(Locale.ROOT).replace("-", "");
                String constant = rank.name().toLowerCase(Locale.ROOT).replace("_", "");
                if (wanted.equals(display) || wanted.equals(constant)) return rank;
            }
            return null;
        }
    }

    public enum UpgradeResult {
        SUCCESS, NOT_LEADER, MAX_LEVEL, NOT_ENOUGH_COINS, NO_FACTION
    }

    /** A chunk and dimension holding a faction's headquarters. */
    public static class HeadquartersLocation {
        public final int chunkX;
        public final int chunkZ;
        public final ResourceKey<Level> dimension;

        public HeadquartersLocation(int chunkX, int chunkZ, ResourceKey<Level> dimension) {
            this.chunkX = chunkX;
            this.chunkZ = chunkZ;
            this.dimension = dimension;
        }
    }

    /** What a claim attempt did. */
    public static class ClaimResult {
        private final boolean success;
        private final int claimedCount;
        private final int conflictCount;
        private final String message;

        public ClaimResult(boolean success, int claimedCount, int conflictCount, String message) {
            this.success = success;
            this.claimedCount = claimedCount;
            this.conflictCount = conflictCount;
            this.message = message;
        }

        public boolean isSuccess() {
            return success;
        }

        public int getClaimedCount() {
            return claimedCount;
        }

        public int getConflictCount() {
            return conflictCount;
        }

        public String getMessage() {
            return message;
        }
    }

    public static class Faction {
        private final String name;
        private UUID leader;
        /**
         * Insertion order is kept, so members are saved and listed in the order they joined.
         */
        private final Map<UUID, FactionRank> members = new LinkedHashMap<>();
        private long coins;
        private int level = 1;
        private long killPoints;
        private int powerSpent;
        @Nullable
        private HeadquartersLocation headquarters;

        Faction(String name, UUID leader) {
            this.name = name;
            this.leader = leader;
            // The founder is always the first member, with the rank LEADER.
            members.put(leader, FactionRank.LEADER);
        }

        public String getName() {
            return name;
        }

        public UUID getLeader() {
            return leader;
        }

        public Set<UUID> getAllMembers() {
            return Collections.unmodifiableSet(members.keySet());
        }

        public Map<UUID, FactionRank> getAllMembersWithRanks() {
            return Collections.unmodifiableMap(members);
        }

        @Nullable
        public FactionRank getPlayerRank(UUID player) {
            return members.get(player);
        }

        public long getCoins() {
            return coins;
        }

        @Nullable
        public HeadquartersLocation getHeadquarters() {
            return headquarters;
        }

        /** Ten for every member plus the kill points, less what bypasses have used up. */
        public int getPower() {
            // Example: 3 members, 5 kill points and 12 spent give 30 + 5 - 12 = 23. The result
            // never goes below zero.
            return (int) Math.max(0, 10L * members.size() + killPoints - powerSpent);
        }
    }

    /** A claimed chunk: who owns it and since when. */
    private record Claim(String faction, long claimedAt) {
    }

    /**
     * Keyed by the exact name. createFaction keeps names unique regardless of case.
     */
    private final Map<String, Faction> factions = new LinkedHashMap<>();
    /**
     * A reverse index of every faction's members. Every change to a member map must update it too.
     */
    private final Map<UUID, String> playerFactions = new HashMap<>();
    /**
     * Per dimension, maps a chunk's packed ChunkPos.toLong key to its claim.
     */
    private final Map<ResourceKey<Level>, Map<Long, Claim>> claims = new HashMap<>();
    /** Players let past other factions' protection, until the given game time. */
    private final Map<UUID, Long> protectionBypass = new HashMap<>();
    /**
     * -1 means no upkeep period has started yet.
     */
    private long lastUpkeep = -1;
    /**
     * getInstance refreshes this from the overworld clock. The protection checks and the claim
     * timestamps read it.
     */
    private long gameTime;

    public static FactionData getInstance(ServerLevel level) {
        // Every dimension shares the copy kept in the overworld's storage.
        ServerLevel overworld = level.getServer() != null ? level.getServer().overworld() : level;
        FactionData data = overworld.getDataStorage().computeIfAbsent(
                new SavedData.Factory<>(FactionData::new, (tag, registries) -> load(tag), null), DATA_NAME);
        data.gameTime = overworld.getGameTime();
        return data;
    }

    // ---- membership --------------------------------------------------------------------------

    @Nullable
    public String getPlayerFaction(UUID player) {
        return playerFactions.get(player);
    }

    @Nullable
    public Faction getFaction(@Nullable String name) {
        return name == null ? null : factions.get(name);
    }

    public Collection<String> getAllFactionNames() {
        return Collections.unmodifiableSet(factions.keySet());
    }

    /** A new faction led by the player; false when the player has one or the name is taken or blank. */
    public boolean createFaction(String name, UUID leader) {
        // A leader already in a faction, or a blank or null name, is refused.
        if (name == null || name.isBlank() || playerFactions.containsKey(leader)) return false;
        for (String existing : factions.keySet()) {
            // Names are unique regardless of case, so "Ravens" blocks "ravens".
            if (existing.equalsIgnoreCase(name)) return false;
        }
        factions.put(name, new Faction(name, leader));
        playerFactions.put(leader, name);
        setDirty();
        return true;
    }

    /** Only the leader can disband; the claims go with the faction. */
    public boolean disbandFaction(String name, UUID requester) {
        Faction faction = factions.get(name);
        if (faction == null || !faction.leader.equals(requester)) return false;
        // Every member is left without a faction, and the faction's claims go in every dimension.
        for (UUID member : faction.members.keySet()) playerFactions.remove(member);
        for (Map<Long, Claim> byChunk : claims.values()) byChunk.values().removeIf(claim -> claim.faction().equals(name));
        factions.remove(name);
        setDirty();
        return true;
    }

    /**
     * An officer or higher brings a player without a faction in as a member, while the faction has
     * room; the player is told.
     */
    public boolean sendInviteToPlayer(String name, UUID inviter, ServerPlayer invitee) {
        Faction faction = factions.get(name);
        // Someone already in any faction cannot be invited.
        if (faction == null || playerFactions.containsKey(invitee.getUUID())) return false;
        FactionRank rank = faction.members.get(inviter);
        if (rank == null || !rank.isAtLeast(FactionRank.OFFICER)) return false;
        // The cap grows with the level; see getMaxMembers.
        if (faction.members.size() >= getMaxMembers(name)) return false;
        // There is no acceptance step: the invitee joins at once as a member.
        faction.members.put(invitee.getUUID(), FactionRank.MEMBER);
        playerFactions.put(invitee.getUUID(), name);
        setDirty();
        invitee.sendSystemMessage(Component.literal("You have joined the faction " + name + ".").withStyle(ChatFormatting.GREEN));
        return true;
    }

    /** Anyone but the leader may leave. */
    public boolean playerLeavesFaction(String name, UUID player) {
        Faction faction = factions.get(name);
        // The leader must hand over leadership or disband instead.
        if (faction == null || !faction.members.containsKey(player) || faction.leader.equals(player)) return false;
        faction.members.remove(player);
        playerFactions.remove(player);
        setDirty();
        return true;
    }

    /**
     * Sets a member's rank: the promoter must outrank both the target and the new rank. Giving
     * away LEADER is the leader's alone, and the old leader becomes vice-leader.
     */
    public boolean setPlayerRank(String name, UUID promoter, UUID target, @Nullable FactionRank newRank) {
        Faction faction = factions.get(name);
        // Nobody can change their own rank.
        if (faction == null || newRank == null || promoter.equals(target)) return false;
        FactionRank promoterRank = faction.members.get(promoter);
        FactionRank targetRank = faction.members.get(target);
        if (promoterRank == null || targetRank == null) return false;
        if (newRank == FactionRank.LEADER) {
            if (promoterRank != FactionRank.LEADER) return false;
            // There is exactly one leader at a time, because the old leader steps down in the same
            // step.
            faction.members.put(promoter, FactionRank.VICE_LEADER);
            faction.members.put(target, FactionRank.LEADER);
            faction.leader = target;
            setDirty();
            return true;
        }
        // A vice-leader can make a member an officer but not a vice-leader, and cannot change
        // another vice-leader.
        if (!outranks(promoterRank, targetRank) || !outranks(promoterRank, newRank)) return false;
        faction.members.put(target, newRank);
        setDirty();
        return true;
    }

    private static boolean outranks(FactionRank first, FactionRank second) {
        return first.isAtLeast(second) && first != second;
    }

    /** A member removed by someone of higher rank. */
    public boolean removePlayer(String name, UUID kicker, UUID target) {
        Faction faction = factions.get(name);
        if (faction == null || kicker.equals(target)) return false;
        FactionRank kickerRank = faction.members.get(kicker);
        FactionRank targetRank = faction.members.get(target);
        // The leader can never be removed, since no rank outranks LEADER.
        if (kickerRank == null || targetRank == null || !outranks(kickerRank, targetRank)) return false;
        faction.members.remove(target);
        playerFactions.remove(target);
        setDirty();
        return true;
    }

    // ---- treasury and level --------------------------------------------------------------------

    public void addFactionCoins(String name, long amount) {
        Faction faction = factions.get(name);
        // Zero and negative amounts are ignored, so this only ever adds coins.
        if (faction == null || amount <= 0) return;
        faction.coins += amount;
        setDirty();
    }

    public int getFactionLevel(String name) {
        Faction faction = factions.get(name);
        return faction == null ? 0 : faction.level;
    }

    /** A faction at the top level is uncapped: unlimited chunks and free protection. */
    public boolean isFactionUncapped(String name) {
        return getFactionLevel(name) >= MAX_LEVEL;
    }

    /** Coins for the next level (250 times the square of the current level); -1 at the top. */
    public int getUpgradeCost(String name) {
        int level = getFactionLevel(name);
        // Level 0 means there is no such faction. Level 3 costs 250 * 9 = 2250 to reach level 4,
        // and level 9 costs 20250 to reach 10.
        if (level <= 0 || level >= MAX_LEVEL) return -1;
        return 250 * level * level;
    }

    public UpgradeResult upgradeFaction(String name, UUID requester) {
        Faction faction = factions.get(name);
        if (faction == null) return UpgradeResult.NO_FACTION;
        if (!faction.leader.equals(requester)) return UpgradeResult.NOT_LEADER;
        int cost = getUpgradeCost(name);
        if (cost < 0) return UpgradeResult.MAX_LEVEL;
        if (faction.coins < cost) return UpgradeResult.NOT_ENOUGH_COINS;
        faction.coins -= cost;
        faction.level++;
        setDirty();
        return UpgradeResult.SUCCESS;
    }

    /** 9 chunks at level 1 and 8 more per level. */
    public int getMaxChunks(String name) {
        int level = getFactionLevel(name);
        // Level 1 gives 9 chunks (a 3 by 3 square) and level 3 gives 25.
        return level <= 0 ? 0 : 1 + 8 * level;
    }

    /** 5 members at level 1 and 2 more per level. */
    public int getMaxMembers(String name) {
        int level = getFactionLevel(name);
        // Level 1 gives 5 members and level 4 gives 11. A missing faction gives 0.
        return level <= 0 ? 0 : 3 + 2 * level;
    }

    /** Share of damage members do not take inside protected territory: 3.55% per level. */
    public double getTerritoryDamageReduction(String name) {
        // Level 4 takes off 14.2% and level 10 takes off 35.5%. A missing faction gives 0.
        return 0.0355 * getFactionLevel(name);
    }

    /** One coin per claimed chunk per period; nothing for an uncapped faction. */
    public int getHourlyUpkeep(String name) {
        return isFactionUncapped(name) ? 0 : getClaimedChunkCount(name);
    }

    /** How many periods of upkeep the treasury covers. */
    public long getHoursOfUpkeepBanked(String name) {
        Faction faction = factions.get(name);
        if (faction == null) return 0;
        int upkeep = getHourlyUpkeep(name);
        // 30 coins against 12 claimed chunks cover 2 periods. With nothing to pay, the whole
        // treasury counts.
        return upkeep <= 0 ? faction.coins : faction.coins / upkeep;
    }

    public boolean isProtectionActive(String name) {
        if (!factions.containsKey(name)) return false;
        // A faction therefore needs at least one period's upkeep in coins, e.g. 12 coins for 12
        // chunks.
        return isFactionUncapped(name) || getHoursOfUpkeepBanked(name) >= 1;
    }

    public long getFactionKillPoints(String name) {
        Faction faction = factions.get(name);
        return faction == null ? 0 : faction.killPoints;
    }

    /**
     * Lets a member of the requester's faction past other factions' protection for the given
     * minutes, paid with one point of power a minute. Vice-leaders and the leader may grant it.
     */
    public boolean grantProtectionBypass(String name, UUID requester, ServerPlayer target, int minutes) {
        Faction faction = factions.get(name);
        // The target must already belong to this faction, and the faction needs one point of power
        // for every minute.
        if (faction == null || minutes <= 0) return false;
        FactionRank rank = faction.members.get(requester);
        if (rank == null || !rank.isAtLeast(FactionRank.VICE_LEADER)) return false;
        if (!faction.members.containsKey(target.getUUID())) return false;
        if (faction.getPower() < minutes) return false;
        // Spent power stays spent; it does not come back when the bypass expires.
        faction.powerSpent += minutes;
        long now = target.serverLevel().getServer().overworld().getGameTime();
        // 1200 ticks is one minute. The new time is added after the later of now and the current
        // expiry, so 5 minutes on top of 2 remaining gives 7.
        protectionBypass.put(target.getUUID(), Math.max(protectionBypass.getOrDefault(target.getUUID(), now), now) + minutes * 1200L);
        setDirty();
        return true;
    }

    private boolean hasBypass(UUID player, long now) {
        Long until = protectionBypass.get(player);
        // The bypass ends at its tick, not one tick after.
        return until != null && until > now;
    }

    // ---- claims --------------------------------------------------------------------------------

    private Map<Long, Claim> claimsIn(ResourceKey<Level> dimension) {
        // Creates the dimension's map when it is missing. Lookups that must not create it read
        // claims.get instead.
        return claims.computeIfAbsent(dimension, k -> new HashMap<>());
    }

    @Nullable
    public String getChunkOwner(ChunkPos chunk, ResourceKey<Level> dimension) {
        Map<Long, Claim> byChunk = claims.get(dimension);
        Claim claim = byChunk == null ? null : byChunk.get(chunk.toLong());
        return claim == null ? null : claim.faction();
    }

    public int getClaimedChunkCount(String name) {
        int count = 0;
        for (Map<Long, Claim> byChunk : claims.values()) {
            for (Claim claim : byChunk.values()) {
                if (claim.faction().equals(name)) count++;
            }
        }
        return count;
    }

    /** Claims held for at least a day at the given game time. */
    public int getMatureClaimedChunkCount(String name, long now) {
        int count = 0;
        for (Map<Long, Claim> byChunk : claims.values()) {
            for (Claim claim : byChunk.values()) {
                if (claim.faction().equals(name) && now - claim.claimedAt() >= MATURE_AGE) count++;
            }
        }
        return count;
    }

    public ClaimResult claimChunksInRadius(ServerLevel level, ChunkPos center, ResourceKey<Level> dimension, UUID player, int radius) {
        // Claim times come from the overworld clock, the same one that upkeep and bypasses use.
        gameTime = level.getServer() != null ? level.getServer().overworld().getGameTime() : level.getGameTime();
        return claimChunksInRadius(center, dimension, player, radius);
    }

    /**
     * Claims the square of side 2 * radius - 1 around the centre for the player's faction. Chunks
     * are taken outward from the centre, each only if it touches the territory (the faction's very
     * first claim excepted), until the faction's chunk limit is reached.
     */
    public ClaimResult claimChunksInRadius(ChunkPos center, ResourceKey<Level> dimension, UUID player, int radius) {
        String name = playerFactions.get(player);
        if (name == null) return new ClaimResult(false, 0, 0, "You are not in a faction.");
        Faction faction = factions.get(name);
        // faction is not null as long as playerFactions and factions agree.
        FactionRank rank = faction.members.get(player);
        if (rank == null || !rank.isAtLeast(FactionRank.OFFICER)) {
            return new ClaimResult(false, 0, 0, "Only officers and above can claim land.");
        }
        // A radius of 1 or less claims just the centre, radius 2 a 3 by 3 square and radius 3 a 5
        // by 5 square.
        int span = Math.max(1, radius) - 1;
        List<ChunkPos> wanted = new ArrayList<>();
        for (int dx = -span; dx <= span; dx++) {
            for (int dz = -span; dz <= span; dz++) {
                wanted.add(new ChunkPos(center.x + dx, center.z + dz));
            }
        }
        // Nearest ring first. List.sort is stable, so the order inside a ring is the order the
        // loops built.
        wanted.sort((a, b) -> Integer.compare(Math.max(Math.abs(a.x - center.x), Math.abs(a.z - center.z)),
                Math.max(Math.abs(b.x - center.x), Math.abs(b.z - center.z))));
        Map<Long, Claim> byChunk = claimsIn(dimension);
        boolean uncapped = isFactionUncapped(name);
        int max = getMaxChunks(name);
        // This counts chunks in every dimension, so only a faction with no claims anywhere may
        // take a chunk that touches nothing.
        int owned = getClaimedChunkCount(name);
        int claimed = 0;
        int conflicts = 0;
        boolean limitHit = false;
        List<ChunkPos> pending = new ArrayList<>(wanted);
        boolean progress = true;
        // Passes repeat while any chunk is claimed, because a chunk skipped as not touching may
        // touch one claimed later on.
        while (progress && !pending.isEmpty()) {
            progress = false;
            for (int i = 0; i < pending.size(); i++) {
                ChunkPos chunk = pending.get(i);
                Claim existing = byChunk.get(chunk.toLong());
                if (existing != null) {
                    // Chunks the faction already owns are dropped without counting as conflicts.
                    if (!existing.faction().equals(name)) conflicts++;
                    // Stepping i back stops the next element from being skipped after the removal.
                    pending.remove(i--);
                    continue;
                }
                // Reaching the limit ends the whole claim at once, including chunks that would not
                // touch.
                if (!uncapped && owned >= max) {
                    limitHit = true;
                    pending.clear();
                    break;
                }
                // The chunk stays pending for a later pass.
                if (owned > 0 && !touchesTerritory(byChunk, chunk, name)) continue;
                byChunk.put(chunk.toLong(), new Claim(name, gameTime));
                owned++;
                claimed++;
                pending.remove(i--);
                progress = true;
            }
        }
        if (claimed > 0) setDirty();
        if (claimed == 0) {
            // When nothing was taken, the limit is reported before conflicts, and conflicts before
            // the touching rule.
            String why = limitHit ? "Your faction cannot hold more chunks (" + max + ")."
                    : conflicts > 0 ? "That land is already claimed."
                    : "New claims must touch your faction's territory.";
            return new ClaimResult(false, 0, conflicts, why);
        }
        return new ClaimResult(true, claimed, conflicts, "Claimed " + claimed + " chunk" + (claimed == 1 ? "" : "s") + ".");
    }

    private static boolean touchesTerritory(Map<Long, Claim> byChunk, ChunkPos chunk, String name) {
        for (ChunkPos side : sides(chunk)) {
            Claim claim = byChunk.get(side.toLong());
            if (claim != null && claim.faction().equals(name)) return true;
        }
        return false;
    }

    private static List<ChunkPos> sides(ChunkPos chunk) {
        // Only the four sides count; a chunk that meets the territory at a corner does not touch
        // it.
        return List.of(new ChunkPos(chunk.x + 1, chunk.z), new ChunkPos(chunk.x - 1, chunk.z),
                new ChunkPos(chunk.x, chunk.z + 1), new ChunkPos(chunk.x, chunk.z - 1));
    }

    /** An officer or above gives up one of the faction's chunks; the headquarters goes with it. */
    public boolean unclaimChunk(ChunkPos chunk, ResourceKey<Level> dimension, UUID player) {
        String name = playerFactions.get(player);
        if (name == null) return false;
        // The faction exists as long as the player is indexed to it.
        FactionRank rank = factions.get(name).members.get(player);
        if (rank == null || !rank.isAtLeast(FactionRank.OFFICER)) return false;
        Map<Long, Claim> byChunk = claimsIn(dimension);
        Claim claim = byChunk.get(chunk.toLong());
        if (claim == null || !claim.faction().equals(name)) return false;
        byChunk.remove(chunk.toLong());
        Faction faction = factions.get(name);
        HeadquartersLocation hq = faction.headquarters;
        // The headquarters is cleared when its chunk and dimension are the ones given up.
        if (hq != null && hq.chunkX == chunk.x && hq.chunkZ == chunk.z && hq.dimension.equals(dimension)) {
            faction.headquarters = null;
        }
        setDirty();
        return true;
    }

    /** A chunk of the player's faction whose four sides all belong to it as well. */
    public boolean isInteriorChunk(ChunkPos chunk, ResourceKey<Level> dimension, UUID player) {
        String name = playerFactions.get(player);
        if (name == null || !name.equals(getChunkOwner(chunk, dimension))) return false;
        Map<Long, Claim> byChunk = claimsIn(dimension);
        for (ChunkPos side : sides(chunk)) {
            Claim claim = byChunk.get(side.toLong());
            if (claim == null || !claim.faction().equals(name)) return false;
        }
        return true;
    }

    /** Whether giving up the chunk would leave the faction's territory in that dimension in pieces. */
    public boolean wouldSplitTerritory(ChunkPos chunk, ResourceKey<Level> dimension, UUID player) {
        String name = playerFactions.get(player);
        if (name == null || !name.equals(getChunkOwner(chunk, dimension))) return false;
        Map<Long, Claim> byChunk = claimsIn(dimension);
        Set<Long> rest = new HashSet<>();
        for (Map.Entry<Long, Claim> entry : byChunk.entrySet()) {
            // The Long key is unboxed for !=, so values are compared, not objects.
            if (entry.getValue().faction().equals(name) && entry.getKey() != chunk.toLong()) rest.add(entry.getKey());
        }
        // With zero or one chunk left, the territory cannot be in pieces.
        if (rest.size() <= 1) return false;
        Deque<Long> queue = new ArrayDeque<>();
        Set<Long> reached = new HashSet<>();
        // A flood fill across the four sides, starting from any remaining chunk. The territory
        // splits exactly when the fill misses some chunk.
        Long start = rest.iterator().next();
        queue.add(start);
        reached.add(start);
        while (!queue.isEmpty()) {
            ChunkPos at = new ChunkPos(queue.poll());
            for (ChunkPos side : sides(at)) {
                long key = side.toLong();
                if (rest.contains(key) && reached.add(key)) queue.add(key);
            }
        }
        return reached.size() != rest.size();
    }

    /** Moves the headquarters to a chunk the faction owns. */
    public boolean setHeadquarters(String name, ChunkPos chunk, ResourceKey<Level> dimension) {
        Faction faction = factions.get(name);
        // The headquarters can only sit in a chunk the faction owns.
        if (faction == null || !name.equals(getChunkOwner(chunk, dimension))) return false;
        faction.headquarters = new HeadquartersLocation(chunk.x, chunk.z, dimension);
        setDirty();
        return true;
    }

    // ---- protection ----------------------------------------------------------------------------

    /**
     * Whether the position lies in protected territory the entity may not change: claimed by a
     * faction with active protection that the entity (or its creator) does not belong to, and the
     * entity holds no bypass. A null entity stands for a block's own work and is always kept out.
     */
    public static boolean isProtectedFrom(ServerLevel level, @Nullable LivingEntity entity, BlockPos pos) {
        // With factions switched off, nothing is protected.
        if (!Configs.COMMON.factionsEnabled.get()) return false;
        FactionData data = getInstance(level);
        String owner = data.getChunkOwner(new ChunkPos(pos), level.dimension());
        // Only active protection counts, so a faction whose treasury ran dry protects nothing.
        if (owner == null || !data.isProtectionActive(owner)) return false;
        if (entity == null) return true;
        UUID actor = entity.getUUID();
        // Mobs and summons act as their creator, so a summon may work on its creator's own land.
        if (!(entity instanceof Player)) {
            LivingEntity creator = BeyonderUtil.getCreator(entity);
            if (creator != null) actor = creator.getUUID();
        }
        // Members pass even without a bypass.
        if (owner.equals(data.playerFactions.get(actor))) return false;
        return !data.hasBypass(actor, data.gameTime);
    }

    /**
     * The name of a faction with protected territory between the two corners that the entity does
     * not belong to, or null when the area is free.
     */
    @Nullable
    public static String findBlockingClaim(ServerLevel level, LivingEntity entity, BlockPos from, BlockPos to) {
        if (!Configs.COMMON.factionsEnabled.get()) return null;
        FactionData data = getInstance(level);
        String own = data.playerFactions.get(entity.getUUID());
        // Shifting by 4 turns block coordinates into chunk coordinates, flooring negatives: x = -1
        // is chunk -1 and x = 17 is chunk 1.
        int minX = Math.min(from.getX(), to.getX()) >> 4;
        int maxX = Math.max(from.getX(), to.getX()) >> 4;
        int minZ = Math.min(from.getZ(), to.getZ()) >> 4;
        int maxZ = Math.max(from.getZ(), to.getZ()) >> 4;
        for (int x = minX; x <= maxX; x++) {
            for (int z = minZ; z <= maxZ; z++) {
                String owner = data.getChunkOwner(new ChunkPos(x, z), level.dimension());
                // The entity's own faction's land never blocks it, and a bypass opens every
                // faction's land.
                if (owner != null && !owner.equals(own) && data.isProtectionActive(owner)
                        && !data.hasBypass(entity.getUUID(), data.gameTime)) {
                    return owner;
                }
            }
        }
        return null;
    }

    /**
     * A faction chest opens for its owner, and for members of its faction whose sequence is at
     * least as strong as the chest's tier; anyone else is told why not.
     */
    public static boolean canOpenFactionChest(ServerPlayer player, FactionChestBlockEntity chest) {
        // The chest's owner can open it whatever their faction or sequence.
        if (player.getUUID().equals(chest.getOwner())) return true;
        String chestFaction = chest.getFactionName();
        FactionData data = getInstance(player.serverLevel());
        // A chest with no faction name opens only for its owner.
        if (chestFaction == null || chestFaction.isEmpty() || !chestFaction.equals(data.getPlayerFaction(player.getUUID()))) {
            // true shows the message on the action bar instead of in chat.
            player.displayClientMessage(Component.literal("This chest belongs to another faction.").withStyle(ChatFormatting.RED), true);
            return false;
        }
        int sequence = BeyonderUtil.getSequence(player);
        // Lower sequence numbers are stronger, so a tier 5 chest opens for Sequence 5 down to 0
        // and refuses 6 and above. A negative sequence is also refused.
        if (sequence < 0 || sequence > chest.getSequenceTier()) {
            player.displayClientMessage(Component.literal("Only Sequence " + chest.getSequenceTier() + " or stronger can open this chest.")
                    .withStyle(ChatFormatting.RED), true);
            return false;
        }
        return true;
    }

    // ---- events --------------------------------------------------------------------------------

    /** Upkeep is taken once a period; a faction whose treasury runs dry loses its protection. */
    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        MinecraftServer server = event.getServer();
        if (!Configs.COMMON.factionsEnabled.get()) return;
        FactionData data = getInstance(server.overworld());
        long now = server.overworld().getGameTime();
        // The first tick after a start or load with no stored time only starts the period; nothing
        // is charged.
        if (data.lastUpkeep < 0) {
            data.lastUpkeep = now;
            data.setDirty();
            return;
        }
        // Charges are UPKEEP_PERIOD ticks of overworld time apart.
        if (now - data.lastUpkeep < UPKEEP_PERIOD) return;
        // Resetting to now, rather than stepping by one period, means a long stop is charged one
        // period and not each one missed.
        data.lastUpkeep = now;
        for (Faction faction : data.factions.values()) {
            int upkeep = data.getHourlyUpkeep(faction.name);
            // Coins stop at zero. An empty treasury loses its protection through
            // isProtectionActive.
            if (upkeep > 0) faction.coins = Math.max(0, faction.coins - upkeep);
        }
        // Expired bypasses are pruned only here, once a period; hasBypass ignores them in between.
        data.protectionBypass.values().removeIf(until -> until <= now);
        data.setDirty();
    }

    /** Kills of outsiders earn kill points: one for a player, more for stronger Beyonders. */
    @SubscribeEvent
    public static void onDeath(LivingDeathEvent event) {
        LivingEntity dead = event.getEntity();
        if (!(dead.level() instanceof ServerLevel level) || !Configs.COMMON.factionsEnabled.get()) return;
        LivingEntity killer = BeyonderUtil.resolveAttacker(event.getSource().getEntity());
        // Only a player killer earns points.
        if (!(killer instanceof Player)) return;
        FactionData data = getInstance(level);
        String name = data.playerFactions.get(killer.getUUID());
        // A victim without a faction counts as an outsider. Killing a fellow member gives nothing.
        if (name == null || name.equals(data.playerFactions.get(dead.getUUID()))) return;
        long points = 0;
        if (dead instanceof Player) points += 1;
        // Sequence 4 gives 6, plus 1 if the victim is a player, for 7 in total. Sequence 9 and
        // weaker give 1.
        if (BeyonderUtil.isBeyonder(dead)) points += Math.max(1, 10 - BeyonderUtil.getSequence(dead));
        // A plain mob gives nothing.
        if (points == 0) return;
        data.factions.get(name).killPoints += points;
        data.setDirty();
    }

    /** Members take less damage inside their own protected territory. */
    @SubscribeEvent
    public static void onIncomingDamage(LivingIncomingDamageEvent event) {
        LivingEntity victim = event.getEntity();
        if (!(victim instanceof Player) || !(victim.level() instanceof ServerLevel level) || !Configs.COMMON.factionsEnabled.get()) return;
        FactionData data = getInstance(level);
        String name = data.playerFactions.get(victim.getUUID());
        if (name == null || !data.isProtectionActive(name)) return;
        // The cut applies only inside the member's own faction's chunks.
        if (!name.equals(data.getChunkOwner(new ChunkPos(victim.blockPosition()), level.dimension()))) return;
        // At level 4, 10 damage becomes 10 * 0.858 = 8.58.
        event.setAmount((float) (event.getAmount() * (1.0 - data.getTerritoryDamageReduction(name))));
    }

    /** With faction chat switched on, a player's lines go to the online members of their faction only. */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onChat(ServerChatEvent event) {
        ServerPlayer sender = event.getPlayer();
        // A message another handler already cancelled is left alone. HIGH priority runs this
        // before normal-priority listeners.
        if (event.isCanceled() || !Configs.COMMON.factionsEnabled.get()) return;
        if (!sender.getPersistentData().getBoolean("factionChatEnabled")) return;
        FactionData data = getInstance(sender.serverLevel());
        String name = data.getPlayerFaction(sender.getUUID());
        if (name == null) return;
        // Cancelling stops the public broadcast.
        event.setCanceled(true);
        Component line = Component.literal("[" + name + "] <" + sender.getName().getString() + "> " + event.getRawText())
                .withStyle(ChatFormatting.DARK_AQUA);
        // The sender is a member too, so they see their own line.
        for (UUID member : data.factions.get(name).members.keySet()) {
            ServerPlayer online = sender.getServer().getPlayerList().getPlayer(member);
            if (online != null) online.sendSystemMessage(line);
        }
    }

    // ---- saving --------------------------------------------------------------------------------

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider provider) {
        ListTag list = new ListTag();
        for (Faction faction : factions.values()) {
            CompoundTag entry = new CompoundTag();
            entry.putString("Name", faction.name);
            entry.putUUID("Leader", faction.leader);
            entry.putLong("Coins", faction.coins);
            entry.putInt("Level", faction.level);
            entry.putLong("KillPoints", faction.killPoints);
            entry.putInt("PowerSpent", faction.powerSpent);
            ListTag members = new ListTag();
            for (Map.Entry<UUID, FactionRank> member : faction.members.entrySet()) {
                CompoundTag memberTag = new CompoundTag();
                memberTag.putUUID("UUID", member.getKey());
                // Saved by constant name, which fromString reads back.
                memberTag.putString("Rank", member.getValue().name());
                members.add(memberTag);
            }
            entry.put("Members", members);
            if (faction.headquarters != null) {
                CompoundTag hq = new CompoundTag();
                hq.putInt("X", faction.headquarters.chunkX);
                hq.putInt("Z", faction.headquarters.chunkZ);
                // The dimension is stored as its id string and rebuilt by dimension() on load.
                hq.putString("Dimension", faction.headquarters.dimension.location().toString());
                entry.put("Headquarters", hq);
            }
            list.add(entry);
        }
        tag.put("Factions", list);
        ListTag claimList = new ListTag();
        for (Map.Entry<ResourceKey<Level>, Map<Long, Claim>> byDimension : claims.entrySet()) {
            for (Map.Entry<Long, Claim> claim : byDimension.getValue().entrySet()) {
                CompoundTag claimTag = new CompoundTag();
                claimTag.putString("Dimension", byDimension.getKey().location().toString());
                // The raw packed chunk key.
                claimTag.putLong("Chunk", claim.getKey());
                claimTag.putString("Faction", claim.getValue().faction());
                claimTag.putLong("Since", claim.getValue().claimedAt());
                claimList.add(claimTag);
            }
        }
        tag.put("Claims", claimList);
        ListTag bypasses = new ListTag();
        for (Map.Entry<UUID, Long> bypass : protectionBypass.entrySet()) {
            CompoundTag bypassTag = new CompoundTag();
            bypassTag.putUUID("UUID", bypass.getKey());
            bypassTag.putLong("Until", bypass.getValue());
            bypasses.add(bypassTag);
        }
        tag.put("Bypasses", bypasses);
        tag.putLong("LastUpkeep", lastUpkeep);
        return tag;
    }

    private static ResourceKey<Level> dimension(String id) {
        return ResourceKey.create(Registries.DIMENSION, ResourceLocation.parse(id));
    }

    public static FactionData load(CompoundTag tag) {
        FactionData data = new FactionData();
        ListTag list = tag.getList("Factions", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag entry = list.getCompound(i);
            // An entry without a leader is dropped together with its members.
            if (!entry.hasUUID("Leader")) continue;
            Faction faction = new Faction(entry.getString("Name"), entry.getUUID("Leader"));
            // The constructor's leader entry is cleared so the saved order applies. The leader is
            // put back as LEADER below, whatever rank was saved.
            faction.members.clear();
            faction.coins = entry.getLong("Coins");
            // A stored level below 1 loads as 1.
            faction.level = Math.max(1, entry.getInt("Level"));
            faction.killPoints = entry.getLong("KillPoints");
            faction.powerSpent = entry.getInt("PowerSpent");
            ListTag members = entry.getList("Members", Tag.TAG_COMPOUND);
            for (int m = 0; m < members.size(); m++) {
                CompoundTag memberTag = members.getCompound(m);
                FactionRank rank = FactionRank.fromString(memberTag.getString("Rank"));
                // Members without a UUID or with an unknown rank are dropped.
                if (!memberTag.hasUUID("UUID") || rank == null) continue;
                faction.members.put(memberTag.getUUID("UUID"), rank);
                data.playerFactions.put(memberTag.getUUID("UUID"), faction.name);
            }
            faction.members.put(faction.leader, FactionRank.LEADER);
            data.playerFactions.put(faction.leader, faction.name);
            if (entry.contains("Headquarters")) {
                CompoundTag hq = entry.getCompound("Headquarters");
                faction.headquarters = new HeadquartersLocation(hq.getInt("X"), hq.getInt("Z"), dimension(hq.getString("Dimension")));
            }
            data.factions.put(faction.name, faction);
        }
        ListTag claimList = tag.getList("Claims", Tag.TAG_COMPOUND);
        for (int i = 0; i < claimList.size(); i++) {
            CompoundTag claimTag = claimList.getCompound(i);
            String faction = claimTag.getString("Faction");
            // Claims of factions that did not load are dropped.
            if (!data.factions.containsKey(faction)) continue;
            data.claimsIn(dimension(claimTag.getString("Dimension")))
                    .put(claimTag.getLong("Chunk"), new Claim(faction, claimTag.getLong("Since")));
        }
        ListTag bypasses = tag.getList("Bypasses", Tag.TAG_COMPOUND);
        for (int i = 0; i < bypasses.size(); i++) {
            CompoundTag bypassTag = bypasses.getCompound(i);
            if (bypassTag.hasUUID("UUID")) data.protectionBypass.put(bypassTag.getUUID("UUID"), bypassTag.getLong("Until"));
        }
        // A save without the key starts the upkeep period afresh on the next tick.
        data.lastUpkeep = tag.contains("LastUpkeep") ? tag.getLong("LastUpkeep") : -1;
        return data;
    }
}
