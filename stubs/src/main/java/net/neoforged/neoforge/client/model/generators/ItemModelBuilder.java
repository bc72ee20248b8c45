// Stand-in for NeoForge's net.neoforged.neoforge.client.model.generators.ItemModelBuilder: one item model being generated (parent and textures), written as JSON.
package net.neoforged.neoforge.client.model.generators;

import net.minecraft.resources.ResourceLocation;

public class ItemModelBuilder {
    private final ResourceLocation location;
    private ModelFile parent;

    public ItemModelBuilder(ResourceLocation location) {
        this.location = location;
    }

    public ItemModelBuilder parent(ModelFile parent) {
        this.parent = parent;
        return this;
    }
}
