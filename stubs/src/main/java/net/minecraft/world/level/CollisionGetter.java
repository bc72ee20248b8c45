// Stand-in for the host's net.minecraft.world.level.CollisionGetter: whether a box is free of block collision shapes (and inside the border).
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

public interface CollisionGetter extends BlockGetter {
    WorldBorder getWorldBorder();

    default boolean noCollision(AABB box) {
        return noCollision(null, box);
    }

    default boolean noCollision(Entity entity) {
        return noCollision(entity, entity.getBoundingBox());
    }

    default boolean noCollision(Entity entity, AABB box) {
        // This stub checks no entity collision shapes and checks the border even with no entity;
        // the game's noCollision also rejects entity collisions and checks the border only when an
        // entity is given.
        if (!getWorldBorder().isWithinBounds(box)) return false;
        return getBlockCollisions(entity, box).isEmpty();
    }

    /** The block collision shapes (moved to world space) that overlap the box. */
    default List<VoxelShape> getBlockCollisions(Entity entity, AABB box) {
        List<VoxelShape> out = new ArrayList<>();
        CollisionContext ctx = entity == null ? CollisionContext.empty() : CollisionContext.of(entity);
        int x0 = Mth.floor(box.minX - 1.0E-7), x1 = Mth.floor(box.maxX + 1.0E-7);
        int y0 = Mth.floor(box.minY - 1.0E-7), y1 = Mth.floor(box.maxY + 1.0E-7);
        int z0 = Mth.floor(box.minZ - 1.0E-7), z1 = Mth.floor(box.maxZ + 1.0E-7);
        for (int x = x0; x <= x1; x++) {
            for (int y = Math.max(y0, getMinBuildHeight()); y <= Math.min(y1, getMaxBuildHeight() - 1); y++) {
                for (int z = z0; z <= z1; z++) {
                    BlockPos pos = new BlockPos(x, y, z);
                    BlockState state = getBlockState(pos);
                    if (state.isAir()) continue;
                    VoxelShape shape = state.getCollisionShape(this, pos, ctx);
                    for (AABB b : shape.toAabbs()) {
                        if (b.move(pos).intersects(box)) {
                            out.add(shape.move(x, y, z));
                            break;
                        }
                    }
                }
            }
        }
        return out;
    }

    default boolean containsAnyLiquid(AABB box) {
        int x0 = Mth.floor(box.minX), x1 = Mth.ceil(box.maxX);
        int y0 = Mth.floor(box.minY), y1 = Mth.ceil(box.maxY);
        int z0 = Mth.floor(box.minZ), z1 = Mth.ceil(box.maxZ);
        for (int x = x0; x < x1; x++) {
            for (int y = y0; y < y1; y++) {
                for (int z = z0; z < z1; z++) {
                    if (!getBlockState(new BlockPos(x, y, z)).getFluidState().isEmpty()) return true;
                }
            }
        }
        return false;
    }
}
