package net.prinovan.lotm.util.AllyInformation;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.saveddata.SavedData;
import net.neoforged.neoforge.server.ServerLifecycleHooks;
import net.prinovan.lotm.networking.LOTMNetworkHandler;
import net.prinovan.lotm.networking.packet.ClientAllyDataS2C;

/**
 * Who counts whom as an ally, for players and mobs alike, saved with the world. Listings are
 * one-sided: {@code addAlly(a, b)} puts b on a's list only. Two entities are allies
 * ({@link #areAllies}) only when each lists the other; a one-sided listing is a pending offer.
 * One record serves every dimension (it is kept with the overworld).
 */
public class PlayerAllyData extends SavedData {

    /**
     * The storage name of the saved record; changing it starts from an empty record.
     */
    private static final String DATA_NAME = "lotm_ally_data";

    private final Map<UUID, Set<UUID>> allies = new HashMap<>();

    public static PlayerAllyData get(ServerLevel level) {
        // Always the overworld when a server is known, so every dimension shares one record;
        // otherwise the given level.
        ServerLevel overworld = level.getServer() != null ? level.getServer().overworld() : level;
        return overworld.getDataStorage().computeIfAbsent(
                new SavedData.Factory<>(PlayerAllyData::new, (tag, registries) -> load(tag), null), DATA_NAME);
    }

    /** Puts {@code ally} on {@code owner}'s list. Listing oneself is ignored. */
    public void addAlly(UUID owner, UUID ally) {
        // Null ids and listing oneself are ignored.
        if (owner == null || ally == null || owner.equals(ally)) return;
        // add returns false for a duplicate, which then neither marks the record nor syncs anyone.
        if (allies.computeIfAbsent(owner, k -> new LinkedHashSet<>()).add(ally)) {
            // The ally is synced only when it lists the owner back, since only then do its mutual
            // allies change.
            changed(isListedAlly(ally, owner) ? List.of(owner, ally) : List.of(owner));
        }
    }

    /** Takes {@code ally} off {@code owner}'s list; the other direction is left alone. */
    public void removeAlly(UUID owner, UUID ally) {
        Set<UUID> list = allies.get(owner);
        if (list != null && list.remove(ally)) {
            // Owners are kept only with at least one ally; load skips empty lists as well.
            if (list.isEmpty()) allies.remove(owner);
            // isListedAlly checks the other direction, which this removal left untouched.
            changed(isListedAlly(ally, owner) ? List.of(owner, ally) : List.of(owner));
        }
    }

    /** Forgets the entity entirely: its own list and every listing of it by others. */
    public void removeAllyCompletely(UUID entity) {
        // Collects whoever's lists changed, so each is synced once.
        Set<UUID> touched = new HashSet<>();
        if (allies.remove(entity) != null) touched.add(entity);
        allies.forEach((owner, list) -> {
            if (list.remove(entity)) touched.add(owner);
        });
        // Empty lists are removed after forEach, since removing map entries inside forEach would
        // throw ConcurrentModificationException.
        allies.values().removeIf(Set::isEmpty);
        if (!touched.isEmpty()) changed(touched);
    }

    /**
     * Marks the record for saving and sends the lists of those entities that are online players
     * to their clients: a listing changes the lister's list, and the listed one's mutual allies
     * when it lists the lister.
     */
    private void changed(Collection<UUID> touched) {
        // Marked dirty even when no server runs, so the change is still saved.
        setDirty();
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        // With no running server the change is only saved, not sent.
        if (server == null) return;
        for (UUID uuid : touched) {
            ServerPlayer player = server.getPlayerList().getPlayer(uuid);
            // Offline entities and mobs get no packet; their lists just stay saved.
            if (player != null) sync(player);
        }
    }

    /** Sends the player whom it lists, and which of those list it back, to its client. */
    public void sync(ServerPlayer player) {
        // A copy, so the packet does not hold the live set.
        Set<UUID> listed = new LinkedHashSet<>(getAllies(player.getUUID()));
        Set<UUID> mutual = new LinkedHashSet<>();
        for (UUID ally : listed) {
            // Mutual is worked out fresh from the other side's list on every sync.
            if (isListedAlly(ally, player.getUUID())) mutual.add(ally);
        }
        LOTMNetworkHandler.sendToPlayer(new ClientAllyDataS2C(listed, mutual), player);
    }

    /** The entities {@code owner} lists, mutual or not (a read-only view). */
    public Set<UUID> getAllies(UUID owner) {
        Set<UUID> list = allies.get(owner);
        return list == null ? Collections.emptySet() : Collections.unmodifiableSet(list);
    }

    /** Whether {@code owner} lists {@code other} (one direction). */
    public boolean isListedAlly(UUID owner, UUID other) {
        Set<UUID> list = allies.get(owner);
        return list != null && list.contains(other);
    }

    /** True only when each of the two lists the other. */
    public boolean areAllies(UUID first, UUID second) {
        if (first == null || second == null) return false;
        return isListedAlly(first, second) && isListedAlly(second, first);
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider provider) {
        ListTag entries = new ListTag();
        for (Map.Entry<UUID, Set<UUID>> entry : allies.entrySet()) {
            CompoundTag owner = new CompoundTag();
            // Each owner is written with its allies as a list of UUID int arrays.
            owner.putUUID("Owner", entry.getKey());
            ListTag list = new ListTag();
            for (UUID ally : entry.getValue()) {
                list.add(NbtUtils.createUUID(ally));
            }
            owner.put("Allies", list);
            entries.add(owner);
        }
        tag.put("Entries", entries);
        return tag;
    }

    public static PlayerAllyData load(CompoundTag tag) {
        PlayerAllyData data = new PlayerAllyData();
        // getList returns an empty list when the key is absent or of another type, so an empty tag
        // loads an empty record.
        ListTag entries = tag.getList("Entries", Tag.TAG_COMPOUND);
        for (int i = 0; i < entries.size(); i++) {
            CompoundTag owner = entries.getCompound(i);
            // An entry without an owner UUID is skipped.
            if (!owner.hasUUID("Owner")) continue;
            Set<UUID> list = new LinkedHashSet<>();
            // The type matches the int arrays NbtUtils.createUUID writes; allies stored any other
            // way are not read.
            for (Tag allyTag : owner.getList("Allies", Tag.TAG_INT_ARRAY)) {
                list.add(NbtUtils.loadUUID(allyTag));
            }
            // Lists with no allies are not restored.
            if (!list.isEmpty()) data.allies.put(owner.getUUID("Owner"), list);
        }
        return data;
    }
}
