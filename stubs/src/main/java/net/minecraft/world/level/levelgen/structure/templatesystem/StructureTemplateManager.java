// Stand-in for the host's net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager: the server's structure templates by id.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import net.minecraft.resources.ResourceLocation;

public class StructureTemplateManager {
    private final Map<ResourceLocation, StructureTemplate> templates = new HashMap<>();

    /** The template saved under that id, if any. */
    public Optional<StructureTemplate> get(ResourceLocation id) {
        // Always empty here, since nothing fills the map; the game loads templates from data packs
        // and saved files.
        return Optional.ofNullable(templates.get(id));
    }
}
