// Stand-in for the host's net.minecraft.world.item.crafting.RecipeManager: reads every data/<namespace>/recipe/*.json
// on the classpath, decodes each with the codec of the serializer its "type" names, and finds recipes by type and input.
package net.minecraft.world.item.crafting;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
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
        apply(readRecipeFiles(RecipeManager.class.getClassLoader()));
    }

    /** Replaces the recipes with those decoded from the given files; a file that fails to decode is skipped. */
    public void apply(Map<ResourceLocation, JsonElement> files) {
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
        Recipe<?> recipe = serializer.codec().codec()
                .parse(JsonOps.INSTANCE, json)
                .getOrThrow(message -> new IllegalArgumentException("Recipe " + id + ": " + message));
        return new RecipeHolder<>(id, recipe);
    }

    /** Every data/<namespace>/recipe/<path>.json under the class loader's roots, by namespace:path. */
    static Map<ResourceLocation, JsonElement> readRecipeFiles(ClassLoader loader) {
        Map<ResourceLocation, JsonElement> files = new TreeMap<>();
        try {
            Enumeration<URL> roots = loader.getResources("data");
            while (roots.hasMoreElements()) {
                URL root = roots.nextElement();
                if ("file".equals(root.getProtocol())) {
                    readDirectory(Paths.get(root.toURI()), files);
                } else if ("jar".equals(root.getProtocol())) {
                    readJar(((JarURLConnection) root.openConnection()).getJarFile(), files);
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
        return files;
    }

    private static void readDirectory(Path dataDir, Map<ResourceLocation, JsonElement> files) throws IOException {
        try (Stream<Path> namespaces = Files.list(dataDir)) {
            for (Path namespaceDir : namespaces.filter(Files::isDirectory).toList()) {
                Path recipeDir = namespaceDir.resolve(RECIPE_DIR);
                if (!Files.isDirectory(recipeDir)) {
                    continue;
                }
                String namespace = namespaceDir.getFileName().toString();
                try (Stream<Path> paths = Files.walk(recipeDir)) {
                    for (Path file : paths.filter(p -> p.toString().endsWith(".json")).toList()) {
                        String path = recipeDir.relativize(file).toString().replace('\\', '/');
                        try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
                            files.put(id(namespace, path), JsonParser.parseReader(reader));
                        }
                    }
                }
            }
        }
    }

    private static void readJar(JarFile jar, Map<ResourceLocation, JsonElement> files) throws IOException {
        Enumeration<JarEntry> entries = jar.entries();
        while (entries.hasMoreElements()) {
            JarEntry entry = entries.nextElement();
            String[] parts = entry.getName().split("/", 4);
            if (parts.length == 4 && parts[0].equals("data") && parts[2].equals(RECIPE_DIR) && parts[3].endsWith(".json")) {
                try (InputStream in = jar.getInputStream(entry); Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                    files.put(id(parts[1], parts[3]), JsonParser.parseReader(reader));
                }
            }
        }
    }

    private static ResourceLocation id(String namespace, String fileName) {
        return ResourceLocation.fromNamespaceAndPath(namespace, fileName.substring(0, fileName.length() - ".json".length()));
    }
}
