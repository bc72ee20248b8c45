// Stand-in for the host's net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate: a saved block pattern that can be placed in a level.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.BoundingBox;

public class StructureTemplate {
    private final List<StructureBlockInfo> blocks = new ArrayList<>();
    private Vec3i size = Vec3i.ZERO;

    public record StructureBlockInfo(BlockPos pos, BlockState state) {
    }

    /** Size after rotation: a quarter turn swaps x and z. */
    public Vec3i getSize(Rotation rotation) {
        return rotation == Rotation.CLOCKWISE_90 || rotation == Rotation.COUNTERCLOCKWISE_90
                ? new Vec3i(size.getZ(), size.getY(), size.getX()) : size;
    }

    /** Places the blocks (rotated, mirrored, processed) with the origin at pos; true when anything was placed. */
    public boolean placeInWorld(ServerLevelAccessor level, BlockPos pos, BlockPos pivot, StructurePlaceSettings settings, RandomSource random, int flags) {
        boolean any = false;
        for (StructureBlockInfo info : blocks) {
            BlockState state = info.state();
            for (StructureProcessor p : settings.getProcessors()) {
                if (state == null) break;
                state = p.process(state);
            }
            if (state == null) continue;
            // The pivot is ignored, so blocks turn about the origin; the game turns them about the
            // pivot.
            BlockPos local = transform(info.pos(), settings);
            state = state.mirror(settings.getMirror()).rotate(settings.getRotation());
            any |= level.setBlock(pos.offset(local), state, flags);
        }
        return any;
    }

    /** The box the placed blocks fill when placed with the origin at pos. */
    public BoundingBox getBoundingBox(StructurePlaceSettings settings, BlockPos pos) {
        BlockPos far = transform(new BlockPos(size.getX() - 1, size.getY() - 1, size.getZ() - 1), settings);
        return new BoundingBox(pos.getX(), pos.getY(), pos.getZ(), pos.getX() + far.getX(), pos.getY() + far.getY(), pos.getZ() + far.getZ());
    }

    private static BlockPos transform(BlockPos p, StructurePlaceSettings s) {
        int x = p.getX(), z = p.getZ();
        switch (s.getMirror()) {
            case LEFT_RIGHT -> z = -z;
            case FRONT_BACK -> x = -x;
            default -> { }
        }
        return switch (s.getRotation()) {
            case CLOCKWISE_90 -> new BlockPos(-z, p.getY(), x);
            case CLOCKWISE_180 -> new BlockPos(-x, p.getY(), -z);
            case COUNTERCLOCKWISE_90 -> new BlockPos(z, p.getY(), -x);
            default -> new BlockPos(x, p.getY(), z);
        };
    }
}
