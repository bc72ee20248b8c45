package net.prinovan.lotm.world.worlddata;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;

/** Persistent registry of each player's Corpse Cathedral church. */
public class CorpseCathedralData extends SavedData {

    /**
     * Location of a player's cathedral.
     * @param dimension the dimension the cathedral lives in
     * @param arrival   the arrival block (within the cathedral)
     * @param id        non-zero id of this cathedral instance
     */
    public record Entry(ResourceKey<Level> dimension, BlockPos arrival, long id) {}

    /**
     * Storage key for the saved file; changing it makes existing cathedrals load as empty.
     */
    private static final String DATA_NAME = "lotm_corpse_cathedrals";

    private final Map<UUID, Entry> cathedrals = new HashMap<>();

    /**
     * Server-wide record of players who have ever been given a cathedral.
     * Kept even after their entry is forgotten.
     */
    private final Set<UUID> known = new HashSet<>();

    /**
     * Loads (or creates) the server-wide data instance.
     * @param server current server
     * @return live registry
     */
    public static CorpseCathedralData get(MinecraftServer server) {
        // Always stored on the overworld, so every dimension shares one instance. A null
        // data-fixer type means no datafixing runs.
        return server.overworld().getDataStorage()
            .computeIfAbsent(new SavedData.Factory<>(CorpseCathedralData::new, (tag, registries) -> load(tag), null), DATA_NAME);
    }

    /**
     * Deserialises from an NBT tag.
     * @param nbt saved tag
     * @return restored data
     */
    public static CorpseCathedralData load(CompoundTag nbt) {
        CorpseCathedralData data = new CorpseCathedralData();
        // 10 is the compound tag type; list entries of any other type are not returned.
        ListTag list = nbt.getList("cathedrals", 10); // 10 = compound
        for (int i = 0; i < list.size(); i++) {
            CompoundTag t = list.getCompound(i);
            // An entry with no owner or an unparsable dimension is dropped silently instead of
            // failing the whole load.
            if (!t.hasUUID("owner")) continue;
            ResourceLocation dimId = ResourceLocation.tryParse(t.getString("dimension"));
            if (dimId == null) continue;
            data.cathedrals.put(t.getUUID("owner"),
                new Entry(ResourceKey.create(Registries.DIMENSION, dimId), BlockPos.of(t.getLong("arrival")), t.getLong("id")));
            // Every owner with an entry is also known, even when the "known" list is missing.
            data.known.add(t.getUUID("owner"));
        }
        // 11 is the int-array tag type, the form NbtUtils.createUUID writes.
        ListTag knownList = nbt.getList("known", 11); // 11 = int-array
        for (Tag t : knownList) data.known.add(NbtUtils.loadUUID(t));
        return data;
    }

    /**
     * Serialises the registry to NBT.
     * @param nbt        tag to write into
     * @param registries provider (unused)
     * @return the populated tag
     */
    @Override
    public CompoundTag save(CompoundTag nbt, HolderLookup.Provider registries) {
        ListTag list = new ListTag();
        for (var e : cathedrals.entrySet()) {
            CompoundTag t = new CompoundTag();
            t.putUUID("owner", e.getKey());
            t.putString("dimension", e.getValue().dimension().location().toString());
            // Packed into one long with BlockPos.asLong; load reverses this with BlockPos.of.
            t.putLong("arrival", e.getValue().arrival().asLong());
            t.putLong("id", e.getValue().id());
            list.add(t);
        }
        nbt.put("cathedrals", list);
        ListTag knownList = new ListTag();
        // Written separately so players stay known after forget(), which only drops the cathedral
        // entry.
        for (UUID uuid : known) knownList.add(NbtUtils.createUUID(uuid));
        nbt.put("known", knownList);
        return nbt;
    }

    /** @return the cathedral owned by {@code owner}, or {@code null}. */
    @Nullable
    public Entry get(@Nullable UUID owner) {
        return owner == null ? null : cathedrals.get(owner);
    }

    /**
     * Registers/updates the cathedral owned by {@code owner}.
     * @return the created/updated entry
     */
    public Entry register(UUID owner, ResourceKey<Level> dimension, BlockPos arrival) {
        // Random non-zero id: distinguishes a current cathedral from old ones.
        long id;
        // Loops until the id is non-zero, keeping the record's non-zero rule; a repeat needs all
        // 64 low bits to be zero.
        do { id = UUID.randomUUID().getLeastSignificantBits(); } while (id == 0);
        // immutable() stops a mutable position passed in from changing the stored entry later.
        Entry e = new Entry(dimension, arrival.immutable(), id);
        // Replaces any earlier entry, so a forget(owner, oldId) holding the previous id becomes a
        // no-op.
        cathedrals.put(owner, e);
        known.add(owner);
        setDirty();
        return e;
    }

    /** @return {@code true} only if {@code owner} was ever given a cathedral. */
    public boolean isKnown(@Nullable UUID owner) {
        return owner != null && known.contains(owner);
    }

    /** Removes the cathedral owned by {@code owner}. */
    public void forget(UUID owner) {
        // Marks dirty only when something was removed; the owner stays in known.
        if (cathedrals.remove(owner) != null) setDirty();
    }

    /** Removes the cathedral owned by {@code owner} only if it still matches {@code id}. */
    public void forget(UUID owner, long id) {
        // The id check keeps a stale caller from removing a cathedral registered after its id was
        // captured.
        Entry existing = cathedrals.get(owner);
        if (existing != null && existing.id() == id) {
            cathedrals.remove(owner);
            setDirty();
        }
    }
}
