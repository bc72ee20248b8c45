// Stand-in for the host's net.minecraft.client.resources.model.ModelManager: the texture atlases by location.
package net.minecraft.client.resources.model;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.resources.ResourceLocation;

public class ModelManager {
    private final Map<ResourceLocation, TextureAtlas> atlases = new ConcurrentHashMap<>();

    public TextureAtlas getAtlas(ResourceLocation location) {
        // Any id without an atlas gets a new one here; the game's ModelManager throws for an id
        // that is not a loaded atlas.
        return atlases.computeIfAbsent(location, TextureAtlas::new);
    }
}
