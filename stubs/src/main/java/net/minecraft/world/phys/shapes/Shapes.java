// Stand-in for the host's net.minecraft.world.phys.shapes.Shapes: makes and joins box-list shapes.
package net.minecraft.world.phys.shapes;

import java.util.List;
import net.minecraft.world.phys.AABB;

/**
 * Builds single-box shapes in block units, returning the shared empty shape when any edge is
 * shorter than 1e-7.
 */
public final class Shapes {
    private static final VoxelShape EMPTY = new VoxelShape(List.of());
    private static final VoxelShape BLOCK = new VoxelShape(List.of(new AABB(0, 0, 0, 1, 1, 1)));

    private Shapes() {
    }

    public static VoxelShape empty() {
        return EMPTY;
    }

    public static VoxelShape block() {
        return BLOCK;
    }

    public static VoxelShape box(double x1, double y1, double z1, double x2, double y2, double z2) {
        return create(x1, y1, z1, x2, y2, z2);
    }

    public static VoxelShape create(double x1, double y1, double z1, double x2, double y2, double z2) {
        if (x2 - x1 < 1.0E-7 || y2 - y1 < 1.0E-7 || z2 - z1 < 1.0E-7) return EMPTY;
        return new VoxelShape(List.of(new AABB(x1, y1, z1, x2, y2, z2)));
    }
}
