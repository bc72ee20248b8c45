// Stand-in for NeoForge's net.neoforged.neoforge.client.model.generators.ItemModelProvider: collects item models from registerModels() and writes them to assets/<modid>/models/item/.
package net.neoforged.neoforge.client.model.generators;

import java.io.IOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import net.minecraft.data.PackOutput;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.common.data.ExistingFileHelper;

public abstract class ItemModelProvider {
    public static final String ITEM_FOLDER = "item";
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    protected final PackOutput output;
    protected final String modid;
    protected final ExistingFileHelper existingFileHelper;
    protected final Map<ResourceLocation, ItemModelBuilder> generatedModels = new LinkedHashMap<>();

    protected ItemModelProvider(PackOutput output, String modid, ExistingFileHelper existingFileHelper) {
        this.output = output;
        this.modid = modid;
        this.existingFileHelper = existingFileHelper;
    }

    protected abstract void registerModels();

    /** The builder for the model at the path (under models/item/ unless the path has a folder). */
    public ItemModelBuilder getBuilder(String path) {
        ResourceLocation location = path.contains(":")
                ? ResourceLocation.parse(path)
                : ResourceLocation.fromNamespaceAndPath(modid, path);
        if (!location.getPath().contains("/")) {
            location = ResourceLocation.fromNamespaceAndPath(location.getNamespace(), ITEM_FOLDER + "/" + location.getPath());
        }
        ResourceLocation key = location;
        existingFileHelper.trackGenerated(key, "assets", ".json", "models");
        return generatedModels.computeIfAbsent(key, ItemModelBuilder::new);
    }

    public Map<ResourceLocation, ItemModelBuilder> getGeneratedModels() {
        return Collections.unmodifiableMap(generatedModels);
    }

    /** Runs registerModels and writes each model as assets/<ns>/models/<path>.json under the output folder. */
    public void run() throws IOException {
        generatedModels.clear();
        registerModels();
        for (ItemModelBuilder model : generatedModels.values()) {
            ResourceLocation loc = model.getLocation();
            Path file = output.getOutputFolder().resolve("assets").resolve(loc.getNamespace()).resolve("models").resolve(loc.getPath() + ".json");
            Files.createDirectories(file.getParent());
            try (Writer w = Files.newBufferedWriter(file, StandardCharsets.UTF_8)) {
                GSON.toJson(model.toJson(), w);
            }
        }
    }

    public String getName() {
        return "Item Models: " + modid;
    }
}
