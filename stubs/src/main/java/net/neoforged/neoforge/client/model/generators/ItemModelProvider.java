// Stand-in for NeoForge's net.neoforged.neoforge.client.model.generators.ItemModelProvider: collects item models from registerModels() and writes them to assets/<modid>/models/item/.
package net.neoforged.neoforge.client.model.generators;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.data.PackOutput;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.common.data.ExistingFileHelper;

/**
 * The stub only collects builders; unlike NeoForge's provider, which is a DataProvider that saves
 * each generated model, it has no run method and writes no JSON.
 */
public abstract class ItemModelProvider {
    public static final String ITEM_FOLDER = "item";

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
}
