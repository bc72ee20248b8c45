// Stand-in for the host's net.minecraft.client.model.geom.EntityModelSet: layer definitions by layer name,
// baked into fresh ModelPart trees on request. The game's humanoid layers are the humanoid part tree (the
// stand-in has no vanilla cube geometry); mods add theirs as they register layer definitions.
package net.minecraft.client.model.geom;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.LayerDefinition;

public class EntityModelSet {
    private final Map<ModelLayerLocation, LayerDefinition> roots = new HashMap<>();

    /**
     * Holds only these layers, without the game's boxes; any other layer makes bakeLayer throw.
     */
    public EntityModelSet() {
        LayerDefinition humanoid = LayerDefinition.create(HumanoidModel.createMesh(CubeDeformation.NONE, 0.0F), 64, 64);
        roots.put(ModelLayers.PLAYER_INNER_ARMOR, humanoid);
        roots.put(ModelLayers.PLAYER_OUTER_ARMOR, humanoid);
        roots.put(ModelLayers.ZOMBIE, humanoid);
        roots.put(ModelLayers.PLAYER, LayerDefinition.create(PlayerModel.createMesh(CubeDeformation.NONE, false), 64, 64));
        net.minecraft.client.model.geom.builders.MeshDefinition ravager = new net.minecraft.client.model.geom.builders.MeshDefinition();
        ravager.getRoot().addOrReplaceChild("head", net.minecraft.client.model.geom.builders.CubeListBuilder.create(), PartPose.ZERO);
        roots.put(ModelLayers.RAVAGER, LayerDefinition.create(ravager, 128, 128));
        roots.put(ModelLayers.PLAYER_SLIM, LayerDefinition.create(PlayerModel.createMesh(CubeDeformation.NONE, true), 64, 64));
    }

    public ModelPart bakeLayer(ModelLayerLocation location) {
        LayerDefinition definition = roots.get(location);
        if (definition == null) throw new IllegalArgumentException("No model for layer " + location);
        return definition.bakeRoot();
    }
}
