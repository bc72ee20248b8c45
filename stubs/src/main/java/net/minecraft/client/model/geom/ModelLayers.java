// Stand-in for the host's net.minecraft.client.model.geom.ModelLayers: the names of the game's model layers the stand-ins use.
package net.minecraft.client.model.geom;

import net.minecraft.resources.ResourceLocation;

public class ModelLayers {
    public static final ModelLayerLocation PLAYER = create("player", "main");
    public static final ModelLayerLocation PLAYER_SLIM = create("player_slim", "main");
    public static final ModelLayerLocation PLAYER_INNER_ARMOR = create("player", "inner_armor");
    public static final ModelLayerLocation PLAYER_OUTER_ARMOR = create("player", "outer_armor");
    public static final ModelLayerLocation ZOMBIE = create("zombie", "main");
    public static final ModelLayerLocation RAVAGER = create("ravager", "main");

    private ModelLayers() {
    }

    /**
     * Unlike the game, which records each layer in a set and throws on a duplicate, this stub only
     * builds the location.
     */
    private static ModelLayerLocation create(String model, String layer) {
        return new ModelLayerLocation(ResourceLocation.withDefaultNamespace(model), layer);
    }
}
