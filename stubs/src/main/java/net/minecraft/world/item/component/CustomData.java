// Stand-in for the host's net.minecraft.world.item.component.CustomData: the CUSTOM_DATA component, a CompoundTag
// copied in by of() and copied out by copyTag(); getUnsafe() hands out the held tag itself.
package net.minecraft.world.item.component;

import java.util.function.Consumer;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.Dynamic;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.world.item.ItemStack;

public final class CustomData {
    public static final CustomData EMPTY = new CustomData(new CompoundTag());
    /** Saved as the compound tag itself. */
    public static final Codec<CustomData> CODEC = Codec.PASSTHROUGH.comapFlatMap(dynamic -> {
        Tag tag = dynamic.convert(NbtOps.INSTANCE).getValue();
        return tag instanceof CompoundTag compound ? DataResult.success(of(compound)) : DataResult.error(() -> "Not a compound tag: " + tag);
    }, data -> new Dynamic<>(NbtOps.INSTANCE, data.copyTag()));

    private final CompoundTag tag;

    private CustomData(CompoundTag tag) {
        this.tag = tag;
    }

    // Always a new component with its own copy, even for an empty tag: handing out the shared EMPTY
    // would let a caller's getUnsafe() writes reach every stack without custom data.
    public static CustomData of(CompoundTag tag) {
        // A null tag gives the shared EMPTY in this stub; the game's of() copies the tag with no
        // null check, so null throws there.
        return tag == null ? EMPTY : new CustomData(tag.copy());
    }

    /** Runs the updater on a copy of the stack's data and stores the result (removing it when empty). */
    public static void update(DataComponentType<CustomData> type, ItemStack stack, Consumer<CompoundTag> updater) {
        CompoundTag copy = stack.getOrDefault(type, EMPTY).copyTag();
        updater.accept(copy);
        set(type, stack, copy);
    }

    public static void set(DataComponentType<CustomData> type, ItemStack stack, CompoundTag tag) {
        if (tag.isEmpty()) {
            stack.remove(type);
        } else {
            stack.set(type, of(tag));
        }
    }

    public boolean contains(String key) {
        return tag.contains(key);
    }

    public boolean isEmpty() {
        return tag.isEmpty();
    }

    public CompoundTag copyTag() {
        return tag.copy();
    }

    /** The held tag itself: writes to it change this component. */
    public CompoundTag getUnsafe() {
        return tag;
    }

    @Override
    public boolean equals(Object o) {
        return o == this || o instanceof CustomData other && tag.equals(other.tag);
    }

    @Override
    public int hashCode() {
        return tag.hashCode();
    }

    @Override
    public String toString() {
        return tag.toString();
    }
}
