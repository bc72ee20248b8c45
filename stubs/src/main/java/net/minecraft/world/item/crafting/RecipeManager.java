// Stand-in for the host's net.minecraft.world.item.crafting.RecipeManager: reads every data/<namespace>/recipe/*.json
// on the classpath, decodes each with the codec of the serializer its "type" names, and finds recipes by type and input.
package net.minecraft.world.item.crafting;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.logging.LogUtils;
import com.mojang.serialization.JsonOps;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import org.slf4j.Logger;

public class RecipeManager {
    private static final Logger LOGGER = LogUtils.getLogger();
    private static final String RECIPE_DIR = "recipe";

    private final HolderLookup.Provider registries;
    private Map<RecipeType<?>, List<RecipeHolder<?>>> byType = Map.of();
    private Map<ResourceLocation, RecipeHolder<?>> byName = Map.of();
    private boolean loaded;

    public RecipeManager(HolderLookup.Provider registries) {
        this.registries = registries;
    }

    /** Reads the recipe files of the classpath (done on first use when nobody called it before). */
    public void loadFromClasspath() {
        apply(net.minecraft.server.MinecraftServer.readDataFiles(RECIPE_DIR));
    }

    /** Replaces the recipes with those decoded from the given files; a file that fails to decode is skipped. */
    public void apply(Map<ResourceLocation, ? extends JsonElement> files) {
        List<RecipeHolder<?>> holders = new ArrayList<>();
        files.forEach((id, json) -> {
            try {
                holders.add(fromJson(id, json.getAsJsonObject(), registries));
            } catch (RuntimeException e) {
                LOGGER.error("Parsing error loading recipe {}", id, e);
            }
        });
        replaceRecipes(holders);
        LOGGER.info("Loaded {} recipes", byName.size());
    }

    public void replaceRecipes(Iterable<RecipeHolder<?>> recipes) {
        Map<RecipeType<?>, List<RecipeHolder<?>>> types = new LinkedHashMap<>();
        Map<ResourceLocation, RecipeHolder<?>> names = new LinkedHashMap<>();
        for (RecipeHolder<?> holder : recipes) {
            types.computeIfAbsent(holder.value().getType(), type -> new ArrayList<>()).add(holder);
            names.put(holder.id(), holder);
        }
        this.byType = types;
        this.byName = names;
        this.loaded = true;
    }

    private void ensureLoaded() {
        if (!loaded) {
            // The game fills recipes only on a data reload; this stub reads the classpath on the
            // first query when nothing was set.
            loadFromClasspath();
        }
    }

    public <I extends RecipeInput, T extends Recipe<I>> Optional<RecipeHolder<T>> getRecipeFor(RecipeType<T> type, I input, Level level) {
        return getRecipeFor(type, input, level, (RecipeHolder<T>) null);
    }

    /** The last recipe found is tried first, as the game does to keep a station's current recipe. */
    public <I extends RecipeInput, T extends Recipe<I>> Optional<RecipeHolder<T>> getRecipeFor(RecipeType<T> type, I input, Level level, RecipeHolder<T> last) {
        if (input.isEmpty()) {
            return Optional.empty();
        }
        if (last != null && last.value().matches(input, level)) {
            return Optional.of(last);
        }
        for (RecipeHolder<T> holder : getAllRecipesFor(type)) {
            if (holder.value().matches(input, level)) {
                return Optional.of(holder);
            }
        }
        return Optional.empty();
    }

    @SuppressWarnings("unchecked")
    public <I extends RecipeInput, T extends Recipe<I>> List<RecipeHolder<T>> getAllRecipesFor(RecipeType<T> type) {
        ensureLoaded();
        List<RecipeHolder<?>> list = byType.getOrDefault(type, List.of());
        return Collections.unmodifiableList((List<RecipeHolder<T>>) (List<?>) list);
    }

    /** Decodes one recipe file: its "type" names the serializer whose codec reads the rest. */
    public static RecipeHolder<?> fromJson(ResourceLocation id, JsonObject json, HolderLookup.Provider registries) {
        if (!json.has("type")) {
            throw new IllegalArgumentException("Recipe " + id + " has no type");
        }
        ResourceLocation typeId = ResourceLocation.parse(json.get("type").getAsString());
        RecipeSerializer<?> serializer = BuiltInRegistries.RECIPE_SERIALIZER.get(typeId);
        if (serializer == null) {
            throw new IllegalArgumentException("Unknown recipe serializer " + typeId + " for recipe " + id);
        }
        // Parses with plain JsonOps; the game parses with registry-aware ops from its registries,
        // which codecs of data-driven entries need.
        Recipe<?> recipe = serializer.codec().codec()
                .parse(JsonOps.INSTANCE, json)
                .getOrThrow(message -> new IllegalArgumentException("Recipe " + id + ": " + message));
        return new RecipeHolder<>(id, recipe);
    }
}
