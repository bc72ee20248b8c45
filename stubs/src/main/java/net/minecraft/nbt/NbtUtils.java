// Stand-in for the host's net.minecraft.nbt.NbtUtils: UUIDs, block positions and block states to and from tags.
package net.minecraft.nbt;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderGetter;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

import java.util.Map;
import java.util.Optional;
import java.util.UUID;

public final class NbtUtils {
    private NbtUtils() {
    }

    /** A UUID as four ints, most significant first. */
    public static IntArrayTag createUUID(UUID uuid) {
        long most = uuid.getMostSignificantBits(), least = uuid.getLeastSignificantBits();
        return new IntArrayTag(new int[]{(int) (most >> 32), (int) most, (int) (least >> 32), (int) least});
    }

    public static UUID loadUUID(Tag tag) {
        if (!(tag instanceof IntArrayTag array) || array.size() != 4) {
            throw new IllegalArgumentException("Expected UUID-Tag to be of type " + Tag.TAG_INT_ARRAY + " with 4 ints, but found " + tag);
        }
        int[] a = array.getAsIntArray();
        return new UUID((long) a[0] << 32 | (a[1] & 0xFFFFFFFFL), (long) a[2] << 32 | (a[3] & 0xFFFFFFFFL));
    }

    public static Tag writeBlockPos(BlockPos pos) {
        return new IntArrayTag(new int[]{pos.getX(), pos.getY(), pos.getZ()});
    }

    public static Optional<BlockPos> readBlockPos(CompoundTag tag, String key) {
        int[] a = tag.getIntArray(key);
        return a.length == 3 ? Optional.of(new BlockPos(a[0], a[1], a[2])) : Optional.empty();
    }

    /** The block's registry name under "Name", and each property's value by name under "Properties". */
    public static CompoundTag writeBlockState(BlockState state) {
        CompoundTag tag = new CompoundTag();
        tag.putString("Name", BuiltInRegistries.BLOCK.getKey(state.getBlock()).toString());
        Map<Property<?>, Comparable<?>> values = state.getValues();
        if (!values.isEmpty()) {
            CompoundTag properties = new CompoundTag();
            for (Map.Entry<Property<?>, Comparable<?>> e : values.entrySet()) {
                properties.putString(e.getKey().getName(), valueName(e.getKey(), e.getValue()));
            }
            tag.put("Properties", properties);
        }
        return tag;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Comparable<T>> String valueName(Property<T> property, Comparable<?> value) {
        return property.getName((T) value);
    }

    /**
     * The state of the block named under "Name" with the properties listed under "Properties" (names or values the
     * block does not have are passed over); air when the name is missing or unknown.
     */
    public static BlockState readBlockState(HolderGetter<Block> blocks, CompoundTag tag) {
        if (!tag.contains("Name", Tag.TAG_STRING)) return Blocks.AIR.defaultBlockState();
        ResourceLocation id = ResourceLocation.tryParse(tag.getString("Name"));
        // A name that cannot be parsed gives air here, while the game parses it strictly and
        // throws.
        if (id == null) return Blocks.AIR.defaultBlockState();
        Optional<? extends Holder<Block>> holder = blocks.get(ResourceKey.create(Registries.BLOCK, id));
        if (holder.isEmpty()) return Blocks.AIR.defaultBlockState();
        Block block = holder.get().value();
        BlockState state = block.defaultBlockState();
        if (tag.contains("Properties", Tag.TAG_COMPOUND)) {
            CompoundTag properties = tag.getCompound("Properties");
            for (String name : properties.getAllKeys()) {
                Property<?> property = block.getStateDefinition().getProperty(name);
                if (property != null) state = withValue(state, property, properties.getString(name));
            }
        }
        return state;
    }

    private static <T extends Comparable<T>> BlockState withValue(BlockState state, Property<T> property, String valueName) {
        Optional<T> value = property.getValue(valueName);
        // An unknown value leaves the state as it is, without the warning the game logs for it.
        return value.isPresent() ? state.setValue(property, value.get()) : state;
    }
}
