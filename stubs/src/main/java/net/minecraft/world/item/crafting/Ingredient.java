// Stand-in for the host's net.minecraft.world.item.crafting.Ingredient: accepts stacks of listed items or of an item
// tag's members (an empty ingredient accepts only the empty stack).
package net.minecraft.world.item.crafting;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Stream;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

public final class Ingredient implements Predicate<ItemStack> {
    public static final Ingredient EMPTY = new Ingredient(new Value[0]);

    /** Network form: the matching stacks, read back as an ingredient of those stacks. */
    public static final StreamCodec<RegistryFriendlyByteBuf, Ingredient> CONTENTS_STREAM_CODEC = StreamCodec.of(
            (buf, ingredient) -> {
                ItemStack[] items = ingredient.getItems();
                buf.writeVarInt(items.length);
                for (ItemStack stack : items) {
                    ItemStack.STREAM_CODEC.encode(buf, stack);
                }
            },
            buf -> {
                int count = buf.readVarInt();
                List<ItemStack> stacks = new ArrayList<>(count);
                for (int i = 0; i < count; i++) {
                    stacks.add(ItemStack.STREAM_CODEC.decode(buf));
                }
                return of(stacks.stream());
            });

    private final Value[] values;
    private ItemStack[] itemStacks;

    private Ingredient(Value[] values) {
        this.values = values;
    }

    public static Ingredient fromValues(Stream<? extends Value> values) {
        Value[] array = values.toArray(Value[]::new);
        return array.length == 0 ? EMPTY : new Ingredient(array);
    }

    public static Ingredient of(ItemLike... items) {
        return of(Arrays.stream(items).map(ItemStack::new));
    }

    public static Ingredient of(Stream<ItemStack> stacks) {
        return fromValues(stacks.filter(stack -> !stack.isEmpty()).map(ItemValue::new));
    }

    public static Ingredient of(TagKey<Item> tag) {
        return fromValues(Stream.of(new TagValue(tag)));
    }

    /** The stacks this ingredient accepts, one per item (tags are read when first asked). */
    public ItemStack[] getItems() {
        if (itemStacks == null) {
            // Keeps the first stack of each item, so an item that is both listed and in a tag
            // appears once; the game drops only repeats of the same stack object.
            Set<Item> seen = new LinkedHashSet<>();
            List<ItemStack> stacks = new ArrayList<>();
            for (Value value : values) {
                for (ItemStack stack : value.getItems()) {
                    if (seen.add(stack.getItem())) {
                        stacks.add(stack);
                    }
                }
            }
            itemStacks = stacks.toArray(new ItemStack[0]);
        }
        return itemStacks;
    }

    @Override
    public boolean test(ItemStack stack) {
        if (stack == null) {
            return false;
        }
        if (isEmpty()) {
            return stack.isEmpty();
        }
        // Each value is tested against the stack directly, so tag membership is read at call time;
        // the game instead compares the stack's item with the cached getItems() stacks.
        for (Value value : values) {
            if (value.test(stack)) {
                return true;
            }
        }
        return false;
    }

    public boolean isEmpty() {
        return values.length == 0;
    }

    @Override
    public boolean equals(Object o) {
        return o == this || o instanceof Ingredient other && Arrays.equals(values, other.values);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(values);
    }

    public interface Value {
        List<ItemStack> getItems();

        boolean test(ItemStack stack);
    }

    public record ItemValue(ItemStack item) implements Value {
        @Override
        public List<ItemStack> getItems() {
            return List.of(item);
        }

        @Override
        public boolean test(ItemStack stack) {
            return stack.is(item.getItem());
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof ItemValue other && other.item.getItem() == item.getItem() && other.item.getCount() == item.getCount();
        }

        @Override
        public int hashCode() {
            return item.getItem().hashCode() * 31 + item.getCount();
        }
    }

    public record TagValue(TagKey<Item> tag) implements Value {
        @Override
        public List<ItemStack> getItems() {
            List<ItemStack> stacks = new ArrayList<>();
            BuiltInRegistries.ITEM.getTag(tag).ifPresent(set -> {
                for (Holder<Item> holder : set) {
                    stacks.add(new ItemStack(holder));
                }
            });
            return stacks;
        }

        @Override
        public boolean test(ItemStack stack) {
            return stack.is(tag);
        }
    }
}
