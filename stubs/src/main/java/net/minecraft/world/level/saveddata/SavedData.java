// Stand-in for the host's net.minecraft.world.level.saveddata.SavedData: named data kept per level, written as NBT when dirty.
package net.minecraft.world.level.saveddata;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.BiFunction;
import java.util.function.Supplier;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;

public abstract class SavedData {
    private boolean dirty;

    public abstract CompoundTag save(CompoundTag tag, HolderLookup.Provider registries);

    public void setDirty() {
        setDirty(true);
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    public boolean isDirty() {
        return dirty;
    }

    /** The full tag written to disk: the data under "data", and the data version. */
    public CompoundTag saveToTag(HolderLookup.Provider registries) {
        CompoundTag root = new CompoundTag();
        root.put("data", save(new CompoundTag(), registries));
        root.putInt("DataVersion", 3955);
        return root;
    }

    public void save(Path file, HolderLookup.Provider registries) {
        if (!isDirty()) return;
        try {
            Files.createDirectories(file.getParent());
            NbtIo.writeCompressed(saveToTag(registries), file);
            setDirty(false);
        } catch (IOException e) {
            throw new java.io.UncheckedIOException("Could not save data " + file, e);
        }
    }

    /** How to make the data fresh and how to read it back from its saved tag. */
    public record Factory<T extends SavedData>(Supplier<T> constructor, BiFunction<CompoundTag, HolderLookup.Provider, T> deserializer, Object type) {
    }
}
