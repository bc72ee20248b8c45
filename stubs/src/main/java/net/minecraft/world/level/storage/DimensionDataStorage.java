// Stand-in for the host's net.minecraft.world.level.storage.DimensionDataStorage: a level's SavedData by name, read from and written to <dir>/<name>.dat as NBT.
package net.minecraft.world.level.storage;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.world.level.saveddata.SavedData;

public class DimensionDataStorage {
    private final Map<String, SavedData> cache = new LinkedHashMap<>();
    private final Path dataFolder;
    private final HolderLookup.Provider registries;

    public DimensionDataStorage(Path dataFolder, HolderLookup.Provider registries) {
        this.dataFolder = dataFolder;
        this.registries = registries;
    }

    private Path getDataFile(String name) {
        return dataFolder.resolve(name + ".dat");
    }

    /** The data by that name: kept, or read from its file, or made fresh (and kept). */
    @SuppressWarnings("unchecked")
    public <T extends SavedData> T computeIfAbsent(SavedData.Factory<T> factory, String name) {
        T data = get(factory, name);
        if (data != null) return data;
        T fresh = factory.constructor().get();
        set(name, fresh);
        return fresh;
    }

    /** The data by that name if kept or on disk, else null. */
    @SuppressWarnings("unchecked")
    public <T extends SavedData> T get(SavedData.Factory<T> factory, String name) {
        SavedData kept = cache.get(name);
        if (kept != null) return (T) kept;
        T loaded = readSavedData(factory, name);
        if (loaded != null) cache.put(name, loaded);
        return loaded;
    }

    private <T extends SavedData> T readSavedData(SavedData.Factory<T> factory, String name) {
        Path file = getDataFile(name);
        if (!Files.exists(file)) return null;
        try {
            CompoundTag root = NbtIo.readCompressed(file, NbtAccounter.unlimitedHeap());
            return factory.deserializer().apply(root.getCompound("data"), registries);
        } catch (IOException e) {
            // A failed read throws here; the game logs it and gives null.
            throw new java.io.UncheckedIOException("Could not load data " + file, e);
        }
    }

    public void set(String name, SavedData data) {
        // Kept in memory only; this stub never writes a file.
        cache.put(name, data);
    }
}
