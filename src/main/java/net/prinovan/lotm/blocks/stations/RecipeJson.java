package net.prinovan.lotm.blocks.stations;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.JsonOps;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.MapDecoder;
import com.mojang.serialization.MapEncoder;
import com.mojang.serialization.MapLike;
import com.mojang.serialization.RecordBuilder;

import java.util.function.Function;
import java.util.stream.Stream;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.util.GsonHelper;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;

/**
 * Reads the stations' recipe files, which are plain JSON objects, through a recipe's own fromJson.
 * Stacks are {"item": "ns:id", "count": n} (count 1 when left out) and ingredients are either
 * {"item": "ns:id"} or {"tag": "ns:tag"}.
 */
public final class RecipeJson {

    private RecipeJson() {
    }

    /**
     * A map codec that hands the whole recipe object, whatever format it came in, to fromJson as
     * JSON. A parse failure becomes the codec's error. Recipes are only ever read from files, so
     * encoding reports an error instead of writing anything.
     */
    public static <T> MapCodec<T> codec(Function<JsonObject, T> fromJson) {
        return MapCodec.of(new MapEncoder.Implementation<T>() {
            @Override
            public <O> Stream<O> keys(DynamicOps<O> ops) {
                // No declared keys: the decoder takes every entry of the map as it comes.
                return Stream.empty();
            }

            @Override
            public <O> RecordBuilder<O> encode(T input, DynamicOps<O> ops, RecordBuilder<O> prefix) {
                // Encoding always fails, so a station recipe can never be written out in any
                // format.
                return prefix.withErrorsFrom(DataResult.error(() -> "Station recipes are read from JSON only"));
            }
        }, new MapDecoder.Implementation<T>() {
            @Override
            public <O> Stream<O> keys(DynamicOps<O> ops) {
                return Stream.empty();
            }

            @Override
            public <O> DataResult<T> decode(DynamicOps<O> ops, MapLike<O> input) {
                // The keys are rebuilt as strings in the input's own ops, so the whole map
                // converts to JSON in one step whatever format it was read from.
                O map = ops.createMap(input.entries().map(p -> Pair.of(ops.createString(p.getFirst()), p.getSecond())));
                JsonElement json = ops.convertTo(JsonOps.INSTANCE, map);
                try {
                    // getAsJsonObject throws when the result is not an object; that is caught
                    // below like any other failure.
                    return DataResult.success(fromJson.apply(json.getAsJsonObject()));
                } catch (RuntimeException e) {
                    // Missing fields reported by GsonHelper, unknown items and malformed ids all
                    // become a decode error carrying the exception's message.
                    return DataResult.error(e::getMessage);
                }
            }
        });
    }

    /** The stack an {"item", "count"} object names; an unknown item id fails the recipe. */
    public static ItemStack stack(JsonObject json) {
        Item item = item(GsonHelper.getAsString(json, "item"));
        // The count is not range-checked here; a count of 0 or less gives an empty stack.
        int count = GsonHelper.getAsInt(json, "count", 1);
        return new ItemStack(item, count);
    }

    /** An ingredient of one item ({"item"}) or of every item in a tag ({"tag"}). */
    public static Ingredient ingredient(JsonObject json) {
        // "tag" wins when both keys are present. A tag is not checked here to hold any items.
        if (json.has("tag")) {
            ResourceLocation tag = ResourceLocation.parse(GsonHelper.getAsString(json, "tag"));
            return Ingredient.of(TagKey.create(Registries.ITEM, tag));
        }
        return Ingredient.of(item(GsonHelper.getAsString(json, "item")));
    }

    private static Item item(String id) {
        ResourceLocation key = ResourceLocation.parse(id);
        // Checked first because the item registry falls back to its default item for a missing key
        // instead of failing.
        if (!BuiltInRegistries.ITEM.containsKey(key)) {
            throw new IllegalStateException("Unknown item in recipe: " + id);
        }
        return BuiltInRegistries.ITEM.get(key);
    }
}
