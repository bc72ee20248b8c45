// Stand-in for the host's net.minecraft.nbt.NbtOps: lets codecs read and write NBT tags (item components are saved
// with it). Lists of only bytes, ints or longs become the matching array tag, as in the game.
package net.minecraft.nbt;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

public final class NbtOps implements DynamicOps<Tag> {
    public static final NbtOps INSTANCE = new NbtOps();

    private NbtOps() {
    }

    @Override
    public Tag empty() {
        return EndTag.INSTANCE;
    }

    @Override
    public Tag createNumeric(Number n) {
        // Byte, short, long and double values from codecs land here too, since these ops override
        // no create method for them, so they become double tags; the game's ops keep each numeric
        // type.
        return DoubleTag.valueOf(n.doubleValue());
    }

    @Override
    public Tag createInt(int i) {
        return IntTag.valueOf(i);
    }

    @Override
    public Tag createFloat(float f) {
        return FloatTag.valueOf(f);
    }

    @Override
    public Tag createBoolean(boolean b) {
        return ByteTag.valueOf(b);
    }

    @Override
    public Tag createString(String s) {
        return StringTag.valueOf(s);
    }

    @Override
    public Tag createList(Stream<Tag> items) {
        List<Tag> list = items.toList();
        if (!list.isEmpty() && list.stream().allMatch(t -> t instanceof ByteTag)) {
            byte[] bytes = new byte[list.size()];
            for (int i = 0; i < bytes.length; i++) {
                bytes[i] = ((ByteTag) list.get(i)).getAsByte();
            }
            return new ByteArrayTag(bytes);
        }
        if (!list.isEmpty() && list.stream().allMatch(t -> t instanceof IntTag)) {
            return new IntArrayTag(list.stream().mapToInt(t -> ((IntTag) t).getAsInt()).toArray());
        }
        if (!list.isEmpty() && list.stream().allMatch(t -> t instanceof LongTag)) {
            return new LongArrayTag(list.stream().mapToLong(t -> ((LongTag) t).getAsLong()).toArray());
        }
        ListTag tag = new ListTag();
        tag.addAll(list);
        return tag;
    }

    @Override
    public Tag createMap(Stream<Pair<Tag, Tag>> entries) {
        CompoundTag tag = new CompoundTag();
        entries.forEach(p -> tag.put(p.getFirst().getAsString(), p.getSecond()));
        return tag;
    }

    @Override
    public DataResult<Number> getNumberValue(Tag input) {
        return input instanceof NumericTag n ? DataResult.success(n.getAsNumber()) : DataResult.error(() -> "Not a number: " + input);
    }

    @Override
    public DataResult<String> getStringValue(Tag input) {
        return input instanceof StringTag s ? DataResult.success(s.getAsString()) : DataResult.error(() -> "Not a string: " + input);
    }

    @Override
    public DataResult<Boolean> getBooleanValue(Tag input) {
        return input instanceof NumericTag n ? DataResult.success(n.getAsByte() != 0) : DataResult.error(() -> "Not a boolean: " + input);
    }

    @Override
    @SuppressWarnings("unchecked")
    public DataResult<Stream<Tag>> getStream(Tag input) {
        return input instanceof CollectionTag<?> c
                ? DataResult.success(((CollectionTag<Tag>) c).stream())
                : DataResult.error(() -> "Not a list: " + input);
    }

    @Override
    public DataResult<Stream<Pair<Tag, Tag>>> getMapValues(Tag input) {
        if (!(input instanceof CompoundTag c)) {
            return DataResult.error(() -> "Not a map: " + input);
        }
        return DataResult.success(c.getAllKeys().stream().map(k -> Pair.of((Tag) StringTag.valueOf(k), c.get(k))));
    }

    @Override
    public DataResult<Tag> mergeToMap(Tag map, Tag key, Tag value) {
        if (!(map instanceof CompoundTag) && map != EndTag.INSTANCE) {
            return DataResult.error(() -> "mergeToMap called with not a map: " + map);
        }
        if (!(key instanceof StringTag)) {
            return DataResult.error(() -> "key is not a string: " + key);
        }
        CompoundTag result = map instanceof CompoundTag c ? c.copy() : new CompoundTag();
        result.put(key.getAsString(), value);
        return DataResult.success(result);
    }

    @Override
    public DataResult<Tag> mergeToList(Tag list, Tag value) {
        if (!(list instanceof CollectionTag<?>) && list != EndTag.INSTANCE) {
            return DataResult.error(() -> "mergeToList called with not a list: " + list);
        }
        List<Tag> items = new ArrayList<>();
        if (list instanceof CollectionTag<?> c) {
            items.addAll(c);
        }
        items.add(value);
        return DataResult.success(createList(items.stream()));
    }

    /** Tags read with these same ops are handed over as they are, keeping their exact types. */
    @Override
    @SuppressWarnings("unchecked")
    public <U> U convertTo(DynamicOps<U> out, Tag input) {
        if (out == this) {
            return (U) input;
        }
        return DynamicOps.super.convertTo(out, input);
    }

    @Override
    public String toString() {
        return "NBT";
    }
}
