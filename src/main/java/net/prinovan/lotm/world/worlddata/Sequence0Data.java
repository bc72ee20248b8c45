/*
 * Keeps server-wide saved state, stored in the overworld's data storage, for two jobs: a
 * per-player timer of game time spent offline, and the sets of player UUIDs that hold each limited
 * (sequence, pathway) slot, capped at 1, 3 and 9 for sequences 0, 1 and 2. Every mutator calls
 * setDirty so the game writes the state back through save, and load rebuilds it. On login the
 * offline gap is added to the timer, a Sequence 0 holder past the threshold gets sequence 1 set,
 * the timer is reset and the slot reconciled; logout records the time the next login measures
 * from. The static entity counters ignore the recorded holders and scan loaded entities instead.
 */
package net.prinovan.lotm.world.worlddata;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.prinovan.lotm.beyonder.api.BeyonderClass;
import net.prinovan.lotm.entity.Mobs.MobTypes.LOTMob;
import net.prinovan.lotm.entity.Mobs.PlayerMobEntity;
import net.prinovan.lotm.util.BeyonderUtil;

public class Sequence0Data extends SavedData {
    /**
     * Storage key that computeIfAbsent looks up, so changing it leaves previously saved data
     * unreachable under the new name.
     */
    private static final String DATA_NAME = "sequence0_data";

    /**
     * Maximum number of holders per (sequence, pathway). Sequences not listed
     * here are unlimited.
     */
    private static final Map<Integer, Integer> SEQUENCE_CAPACITY = Map.of(
            0, 1,
            1, 3,
            2, 9
    );

    /**
     * Game-time ticks added at each login; login adds the gap since the last recorded time and
     * then resets the value to zero, so it covers one absence at a time.
     */
    private final Map<UUID, Long> playerTimers = new HashMap<>();
    /**
     * Despite its name, logout also overwrites this entry, so the next login measures the gap from
     * the logout.
     */
    private final Map<UUID, Long> lastLoginTime = new HashMap<>();

    /** Set of holders per (sequence, pathway), for limited sequences only. */
    private final Map<Integer, Map<String, Set<UUID>>> sequenceHolders = new HashMap<>();

    public Sequence0Data() {
    }

    public Sequence0Data(CompoundTag tag) {
        load(tag);
    }

    public static boolean isLimitedSequence(int sequence) {
        return SEQUENCE_CAPACITY.containsKey(sequence);
    }

    /**
     * Unlimited sequences report Integer.MAX_VALUE, so a count compared with it with >= is never
     * full.
     */
    public static int getSequenceCapacity(int sequence) {
        return SEQUENCE_CAPACITY.getOrDefault(sequence, Integer.MAX_VALUE);
    }

    /**
     * Slots are keyed by the pathway's simple class name, so every instance of one pathway class
     * shares the same holder sets.
     */
    private static String pathwayName(BeyonderClass pathway) {
        return pathway.getClass().getSimpleName();
    }

    @Nullable
    private Set<UUID> holdersFor(int sequence, String pathwayName, boolean create) {
        Map<String, Set<UUID>> byPathway = create
                ? sequenceHolders.computeIfAbsent(sequence, k -> new HashMap<>())
                : sequenceHolders.get(sequence);
        if (byPathway == null) {
            return null;
        }
        return create
                ? byPathway.computeIfAbsent(pathwayName, k -> new HashSet<>())
                : byPathway.get(pathwayName);
    }

    public static Sequence0Data load(CompoundTag tag) {
        Sequence0Data data = new Sequence0Data();

        // List element type 10 is the NBT compound tag; entries missing Timer or LastLogin read as
        // 0.
        ListTag timerList = tag.getList("PlayerTimers", 10);
        for (int i = 0; i < timerList.size(); i++) {
            CompoundTag timerTag = timerList.getCompound(i);
            UUID uuid = timerTag.getUUID("UUID");
            long timer = timerTag.getLong("Timer");
            long lastLogin = timerTag.getLong("LastLogin");
            data.playerTimers.put(uuid, timer);
            data.lastLoginTime.put(uuid, lastLogin);
        }

        // Older format with one Sequence 0 holder per entry; read only, never written.
        ListTag holderList = tag.getList("Sequence0Holders", 10);
        for (int i = 0; i < holderList.size(); i++) {
            CompoundTag holderTag = holderList.getCompound(i);
            String pathwayName = holderTag.getString("Pathway");
            UUID holderUUID = holderTag.getUUID("Holder");
            data.holdersFor(0, pathwayName, true).add(holderUUID);
        }

        ListTag sequenceList = tag.getList("SequenceHolders", 10);
        for (int i = 0; i < sequenceList.size(); i++) {
            CompoundTag entryTag = sequenceList.getCompound(i);
            int sequence = entryTag.getInt("Sequence");
            String pathwayName = entryTag.getString("Pathway");
            ListTag uuidList = entryTag.getList("Holders", 10);
            for (int j = 0; j < uuidList.size(); j++) {
                // Each UUID sits in its own compound because the list is read with compound
                // element type.
                data.holdersFor(sequence, pathwayName, true).add(uuidList.getCompound(j).getUUID("UUID"));
            }
        }

        return data;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        ListTag timerList = new ListTag();
        for (Map.Entry<UUID, Long> entry : playerTimers.entrySet()) {
            CompoundTag timerTag = new CompoundTag();
            timerTag.putUUID("UUID", entry.getKey());
            timerTag.putLong("Timer", entry.getValue());
            timerTag.putLong("LastLogin", lastLoginTime.getOrDefault(entry.getKey(), 0L));
            timerList.add(timerTag);
        }
        tag.put("PlayerTimers", timerList);

        ListTag sequenceList = new ListTag();
        for (Map.Entry<Integer, Map<String, Set<UUID>>> sequenceEntry : sequenceHolders.entrySet()) {
            for (Map.Entry<String, Set<UUID>> pathwayEntry : sequenceEntry.getValue().entrySet()) {
                // Skips sets that holdersFor created or that emptied, so they do not reappear on
                // load.
                if (pathwayEntry.getValue().isEmpty()) {
                    continue;
                }
                CompoundTag entryTag = new CompoundTag();
                entryTag.putInt("Sequence", sequenceEntry.getKey());
                entryTag.putString("Pathway", pathwayEntry.getKey());
                ListTag uuidList = new ListTag();
                for (UUID holder : pathwayEntry.getValue()) {
                    CompoundTag holderTag = new CompoundTag();
                    holderTag.putUUID("UUID", holder);
                    uuidList.add(holderTag);
                }
                entryTag.put("Holders", uuidList);
                sequenceList.add(entryTag);
            }
        }
        tag.put("SequenceHolders", sequenceList);

        return tag;
    }

    public static Sequence0Data get(MinecraftServer server) {
        DimensionDataStorage storage = server.overworld().getDataStorage();
        // Lives on the overworld, so every dimension shares one instance; the null third factory
        // argument means no data fixer type is applied on load.
        return storage.computeIfAbsent(
                new SavedData.Factory<>(
                        Sequence0Data::new,
                        (tag, registries) -> Sequence0Data.load(tag),
                        null
                ),
                DATA_NAME
        );
    }

    public long getTimer(UUID playerUUID) {
        return playerTimers.getOrDefault(playerUUID, 0L);
    }

    public void resetTimer(UUID playerUUID) {
        playerTimers.put(playerUUID, 0L);
        setDirty();
    }

    public void updateTimerOnLogin(UUID playerUUID, long currentTime) {
        // Example: logout recorded 1000 and login happens at 25000, so 24000 is added to the
        // timer. With no recorded time the default is currentTime, so a first login adds 0.
        long lastLogin = lastLoginTime.getOrDefault(playerUUID, currentTime);
        long offlineTime = currentTime - lastLogin;
        long currentTimer = getTimer(playerUUID);
        playerTimers.put(playerUUID, currentTimer + offlineTime);
        lastLoginTime.put(playerUUID, currentTime);
        setDirty();
    }

    public void updateLastLoginTime(UUID playerUUID, long currentTime) {
        lastLoginTime.put(playerUUID, currentTime);
        setDirty();
    }

    public boolean shouldSetTag(UUID playerUUID) {
        // Threshold is in the same game-time ticks that updateTimerOnLogin accumulates.
        return getTimer(playerUUID) >= 12000000L;
    }

    public int countSequenceHolders(BeyonderClass pathway, int sequence) {
        Set<UUID> holders = holdersFor(sequence, pathwayName(pathway), false);
        return holders == null ? 0 : holders.size();
    }

    public boolean isSequenceFull(BeyonderClass pathway, int sequence) {
        if (!isLimitedSequence(sequence)) {
            return false;
        }
        return countSequenceHolders(pathway, sequence) >= getSequenceCapacity(sequence);
    }

    public boolean isSequenceHolder(UUID uuid, BeyonderClass pathway, int sequence) {
        Set<UUID> holders = holdersFor(sequence, pathwayName(pathway), false);
        return holders != null && holders.contains(uuid);
    }

    /**
     * Attempt to claim a (sequence, pathway) slot. Unlimited sequences always
     * succeed. Limited sequences require capacity to hold this UUID.
     */
    public boolean claimSequence(UUID uuid, BeyonderClass pathway, int sequence) {
        if (!isLimitedSequence(sequence)) {
            return true;
        }
        Set<UUID> holders = holdersFor(sequence, pathwayName(pathway), true);
        if (holders.contains(uuid)) {
            return true;
        }
        if (holders.size() >= getSequenceCapacity(sequence)) {
            return false;
        }
        holders.add(uuid);
        setDirty();
        return true;
    }

    /**
     * Claim a slot without checking capacity. Unlimited sequences are not
     * tracked.
     */
    public void forceClaimSequence(UUID uuid, BeyonderClass pathway, int sequence) {
        if (!isLimitedSequence(sequence)) {
            return;
        }
        if (holdersFor(sequence, pathwayName(pathway), true).add(uuid)) {
            setDirty();
        }
    }

    /**
     * Release every slot the player holds except the given (sequence,
     * pathway). Pass a null pathway to release every tracked slot. Releasing
     * a Sequence 0 slot also clears the player's timers.
     */
    public void releaseAllExcept(UUID uuid, @Nullable BeyonderClass pathway, int sequence) {
        // A null pathway gives a null keep, which never equals a key, so every slot is released.
        // Example: a player holds (0, A) and (1, A); calling with (1, A) releases only (0, A) and
        // clears the player's timers.
        String keep = pathway == null ? null : pathwayName(pathway);
        boolean changed = false;
        for (Map.Entry<Integer, Map<String, Set<UUID>>> sequenceEntry : sequenceHolders.entrySet()) {
            int heldSequence = sequenceEntry.getKey();
            Iterator<Map.Entry<String, Set<UUID>>> iterator = sequenceEntry.getValue().entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, Set<UUID>> pathwayEntry = iterator.next();
                // The kept slot is matched before remove runs, thanks to short-circuiting, so the
                // UUID stays in it; entries that do not hold the UUID are skipped.
                if ((heldSequence == sequence && pathwayEntry.getKey().equals(keep))
                        || !pathwayEntry.getValue().remove(uuid)) {
                    continue;
                }
                changed = true;
                if (pathwayEntry.getValue().isEmpty()) {
                    // Empty pathway entries are removed through the iterator to avoid concurrent
                    // modification; emptied sequence-level maps are left in place.
                    iterator.remove();
                }
                if (heldSequence == 0) {
                    playerTimers.remove(uuid);
                    lastLoginTime.remove(uuid);
                }
            }
        }
        if (changed) {
            setDirty();
        }
    }

    /**
     * No-op for unlimited sequences or a UUID that does not hold the slot; only an actual removal
     * marks the data dirty.
     */
    public void releaseSequence(UUID uuid, BeyonderClass pathway, int sequence) {
        if (!isLimitedSequence(sequence)) {
            return;
        }
        String name = pathwayName(pathway);
        Set<UUID> holders = holdersFor(sequence, name, false);
        if (holders != null && holders.remove(uuid)) {
            if (holders.isEmpty()) {
                Map<String, Set<UUID>> byPathway = sequenceHolders.get(sequence);
                if (byPathway != null) {
                    byPathway.remove(name);
                }
            }
            if (sequence == 0) {
                playerTimers.remove(uuid);
                lastLoginTime.remove(uuid);
            }
            setDirty();
        }
    }

    /**
     * Count the loaded players and beyonder mobs at the given (sequence,
     * pathway), skipping the excluded entity and virtual personas.
     */
    public static int countLoadedBeyonders(MinecraftServer server, BeyonderClass pathway, int sequence, @Nullable Entity exclude) {
        // Scans every entity in every loaded level on each call, so the cost grows with the entity
        // count. Unloaded holders are not counted, which can differ from countSequenceHolders.
        if (server == null || pathway == null) {
            return 0;
        }
        String target = pathwayName(pathway);
        int count = 0;
        for (ServerLevel level : server.getAllLevels()) {
            for (Entity entity : level.getAllEntities()) {
                if (entity == exclude) continue;
                if (!(entity instanceof LivingEntity living)) continue;
                if (!(living instanceof Player || living instanceof PlayerMobEntity || living instanceof LOTMob)) continue;
                // Entities carrying a virtualPersonaOwnerUUID in persistent data are skipped, so
                // personas do not take a slot.
                if (living.getPersistentData().hasUUID("virtualPersonaOwnerUUID")) continue;
                var entityPathway = BeyonderUtil.getPathway(living);
                if (entityPathway == null) continue;
                if (!pathwayName(entityPathway).equals(target)) continue;
                if (BeyonderUtil.getSequence(living) != sequence) continue;
                count++;
            }
        }
        return count;
    }

    /**
     * True if the given (sequence, pathway) can accept another beyonder spawn
     * without tripping the limit, judged by the currently-loaded beyonders at
     * the slot.
     */
    public static boolean canSpawnAtSequence(MinecraftServer server, BeyonderClass pathway, int sequence, @Nullable Entity joining) {
        // Passing the joining entity keeps it from counting itself. Example: sequence 1 has
        // capacity 3 and two others of that pathway are loaded, so 2 < 3 allows the spawn.
        if (!isLimitedSequence(sequence)) {
            return true;
        }
        return countLoadedBeyonders(server, pathway, sequence, joining) < getSequenceCapacity(sequence);
    }

    public boolean hasSequence0Holder(BeyonderClass pathway) {
        return countSequenceHolders(pathway, 0) > 0;
    }

    @Nullable
    public UUID getSequence0Holder(BeyonderClass pathway) {
        // With more than one holder, which is returned follows HashSet iteration order.
        Set<UUID> holders = holdersFor(0, pathwayName(pathway), false);
        if (holders == null || holders.isEmpty()) {
            return null;
        }
        return holders.iterator().next();
    }

    public boolean claimSequence0(UUID playerUUID, BeyonderClass pathway) {
        return claimSequence(playerUUID, pathway, 0);
    }

    public void releaseSequence0(UUID playerUUID, BeyonderClass pathway) {
        releaseSequence(playerUUID, pathway, 0);
    }

    @Nullable
    public String getPlayerSequence0Pathway(UUID playerUUID) {
        Map<String, Set<UUID>> byPathway = sequenceHolders.get(0);
        if (byPathway == null) {
            return null;
        }
        for (Map.Entry<String, Set<UUID>> entry : byPathway.entrySet()) {
            if (entry.getValue().contains(playerUUID)) {
                return entry.getKey();
            }
        }
        return null;
    }

    /**
     * Order matters: the offline gap is added before shouldSetTag is checked, the timer is then
     * reset so the next absence starts from zero, and the limited slot is reconciled last, after
     * any sequence change.
     */
    public static void sequence0DataLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            Sequence0Data data = get(player.server);
            long currentTime = player.server.overworld().getGameTime();
            data.updateTimerOnLogin(player.getUUID(), currentTime);
            if (data.getPlayerSequence0Pathway(player.getUUID()) != null && data.shouldSetTag(player.getUUID())) {
                BeyonderUtil.setSequence(player, 1);
            }
            data.resetTimer(player.getUUID());
            BeyonderUtil.reconcileLimitedSequenceSlot(player);
        }
    }

    public static void sequence0DataLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            Sequence0Data data = get(player.server);
            long currentTime = player.server.overworld().getGameTime();
            // Written into lastLoginTime so the next login's offline gap is measured from this
            // logout.
            data.updateLastLoginTime(player.getUUID(), currentTime);
        }
    }
}
