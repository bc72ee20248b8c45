// Stand-in for the host's net.minecraft.client.model.geom.builders.CubeListBuilder: collects a part's boxes with their texture offsets.
package net.minecraft.client.model.geom.builders;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.core.Direction;

public class CubeListBuilder {
    /** One box as given. */
    record CubeDefinition(int texU, int texV, float x, float y, float z, float w, float h, float d, CubeDeformation grow,
                          boolean mirror, float texScaleU, float texScaleV, Set<Direction> faces) {
        ModelPart.Cube bake(int texWidth, int texHeight) {
            return new ModelPart.Cube(texU, texV, x, y, z, w, h, d, grow.growX, grow.growY, grow.growZ, mirror,
                    texWidth * texScaleU, texHeight * texScaleV, faces);
        }
    }

    /**
     * This stub has no addBox, so the list stays empty and every baked part has no cubes, unlike
     * the game's builder.
     */
    private final List<CubeDefinition> cubes = new ArrayList<>();

    public static CubeListBuilder create() {
        return new CubeListBuilder();
    }

    List<CubeDefinition> getCubes() {
        return List.copyOf(cubes);
    }
}
